/*
 * Drives the customer's order screens end to end under Robolectric. Each test first seeds a
 * signed-in customer and orders through the HTTP helpers and moves them through statuses with the
 * server hooks. It then clicks and drags through the order list and detail screens and checks
 * rows, toasts, dialogs, started intents and the status the server reads back. The helpers at the
 * bottom build customers and orders, read a status back, find a row by its order-number text and
 * synthesise finger drags. Each test signs in its own phone number and looks its orders up by id,
 * and replies arrive asynchronously, so checks wait through waitUntil.
 */
package com.bralemex.canteen.canteenuser.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.AppTestCase;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.LoginActivity;
import com.bralemex.canteen.canteenuser.activity.MainActivity;
import com.bralemex.canteen.canteenuser.activity.SeleterPayMode;
import com.bralemex.canteen.canteenuser.activity.ShopHomeActivity;
import com.bralemex.canteen.canteenuser.activity.UserOrderActivity;
import com.bralemex.canteen.canteenuser.activity.UserOrderDetailActivity;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order jobs (36-45), from the app's start, and the rules of the order list; on a phone-sized screen. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OrderJobsTest extends AppTestCase {

    /**
     * Eleven orders give a first page of ten and a second page of one. The user starts logged out,
     * so the order button must pass through login first.
     */
    @Test
    public void viewMyOrdersTenAPage() throws Exception {
        String user = customer("13800080036");
        List<Long> ids = new ArrayList<>();
        // Ids are kept in creation order. ids.get(10), the newest, is expected on the first page,
        // and ids.get(0) is expected only after the second page loads.
        for (int i = 0; i < 11; i++) ids.add(order(user, 2, 201, 1));
        // With the login flag cleared, the order button opens LoginActivity instead of the order
        // list.
        UserInfoStorageManager.instance().saveIs_Login(app(), "0");
        MainActivity main = startApp();
        main.findViewById(R.id.main_btn_order).performClick();
        // The login intent is only peeked, so follow can still take it, and it is kept so the
        // login result can be handed back to main.
        Intent asked = shadowOf(app()).peekNextStartedActivity();
        LoginActivity login = follow(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_telephone)).setText("13800080036");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        clickText(login, "登录");
        // Login closes its own screen when done, so waiting on isFinishing ensures its result code
        // and intent are set before they are read.
        waitUntil("the login", login::isFinishing);
        // The result is delivered to main by hand, and the order list is expected to open only
        // after main gets it.
        shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        UserOrderActivity orders = follow(UserOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.xr_order_under);
        waitUntil("the first page", () -> row(orders, ids.get(10)) != null);
        // Ten rows after the first load, which is one page of ten out of eleven orders.
        assertEquals(10, list.getAdapter().getItemCount());
        List<String> first = visibleTexts(row(orders, ids.get(10)));
        // Entries 0 to 3 are shop, status, item count and price; entry 4 is not checked, and
        // entries 5 to 7 are the order number and the two buttons of an unpaid order.
        assertEquals(Arrays.asList("浙大路面包小卖部", "待付款", "共1件", "¥0.00"), first.subList(0, 4));
        assertEquals(Arrays.asList("订单编号：" + ids.get(10), "取消订单", "付款"), first.subList(5, 8));

        // The first drag to the end starts a load-more, and the second page holds the single
        // oldest order.
        dragToEnd(list);
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == 11);
        dragToEnd(list);
        // A further drag at the end finds no more pages, which shows only as a toast, so the wait
        // is on the toast and the count must stay at 11.
        waitUntil("the end of the list", () -> "沒有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, list.getAdapter().getItemCount());
        assertTrue(visibleTexts(list).contains("订单编号：" + ids.get(0)));

        while (list.canScrollVertically(-1)) drag(list, 0.2f, 0.9f);
        // A drag that starts at the top is a pull-to-refresh; it reloads page one, cutting the
        // count from 11 back to 10.
        drag(list, 0.2f, 0.9f); // pull down at the top
        waitUntil("the refreshed first page", () -> list.getAdapter().getItemCount() == 10);

        // This user has no finished orders, so the completed tab shows the empty image and hides
        // the list.
        orders.findViewById(R.id.rb_completed).performClick();
        waitUntil("the empty completed tab", () -> orders.findViewById(R.id.iv_empty).isShown());
        assertFalse(list.isShown());
    }

    @Test
    public void payAPendingOrder() throws Exception {
        // Shop 2 with one of goods 202; the total 8.00 is expected in both the pay intent and the
        // pay screen.
        long id = order(customer("13800080037"), 2, 202, 1);
        UserOrderActivity orders = myOrders();
        waitUntil("the order", () -> row(orders, id) != null);
        // On an unpaid row, bt_state is the pay button.
        row(orders, id).findViewById(R.id.bt_state).performClick();
        Intent pay = shadowOf(app()).peekNextStartedActivity();
        // Both extras are strings, so the id is compared as "" + id.
        assertEquals(Arrays.asList("" + id, "8.00"), Arrays.asList(pay.getStringExtra("orderId"), pay.getStringExtra("orderPrice")));
        SeleterPayMode mode = follow(SeleterPayMode.class);
        assertTrue(visibleTexts(mode.getWindow().getDecorView()).contains("支付金额：8.00元"));
    }

    @Test
    public void cancelAnUnpaidOrder() throws Exception {
        // Shop 1 with two of goods 106.
        long id = order(customer("13800080038"), 1, 106, 2);
        UserOrderActivity orders = myOrders();
        waitUntil("the order", () -> row(orders, id) != null);
        row(orders, id).findViewById(R.id.bt_cancel_order).performClick();
        // The cancel button only opens a confirmation dialog; the order changes only after the
        // positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定要取消此订单吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The only order leaving empties the in-progress tab, so both the missing row and the
        // empty image are awaited.
        waitUntil("the order to go", () -> row(orders, id) == null && orders.findViewById(R.id.iv_empty).isShown());
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // The status is read from the server, not the screen; a cancelled order is expected at
        // -10.
        assertEquals(-10, status(id));
    }

    @Test
    public void confirmReceipt() throws Exception {
        long id = order(customer("13800080039"), 2, 203, 1);
        // Paid and then shipped puts the order in the delivering state, where its row offers
        // confirm-receipt.
        server.markPaid(id);
        server.markShipped(id);
        UserOrderActivity orders = myOrders();
        waitUntil("the order", () -> row(orders, id) != null);
        assertEquals(Arrays.asList("配送中", "确认收货"), texts(row(orders, id), R.id.tv_orderstate, R.id.bt_state));
        row(orders, id).findViewById(R.id.bt_state).performClick();
        // A confirmed order leaves the in-progress tab.
        waitUntil("the order to go", () -> row(orders, id) == null);
        assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
        assertEquals(40, status(id));
    }

    @Test
    public void deleteAFinishedOrder() throws Exception {
        String user = customer("13800080040");
        long id = order(user, 2, 203, 1);
        // received brings the order to status 40, so it appears under the completed tab.
        received(user, id);
        UserOrderActivity orders = myOrders();
        // The list opens on the in-progress tab, so the finished order shows only after switching
        // tabs.
        orders.findViewById(R.id.rb_completed).performClick();
        waitUntil("the order", () -> row(orders, id) != null);
        assertEquals(Arrays.asList("已完成", "删除订单"), texts(row(orders, id), R.id.tv_orderstate, R.id.bt_state));
        row(orders, id).findViewById(R.id.bt_state).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定要删除此订单吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the order to go", () -> row(orders, id) == null);
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
        // The deleted order can still be read from the server, now with status 60.
        assertEquals(60, status(id));
    }

    @Test
    public void applyForARefundFromTheDetail() throws Exception {
        String user = customer("13800080041");
        // Goods 201 make a 0.00 order, as the first test shows, and goods 203 a priced one; both
        // are paid so the detail offers a refund.
        long free = order(user, 2, 201, 1), paid = order(user, 2, 203, 1);
        server.markPaid(free);
        server.markPaid(paid);
        UserOrderActivity orders = myOrders();
        UserOrderDetailActivity zero = openDetail(orders, free);
        detailTab(zero);
        // The latest popup is taken before the click, so assertSame proves no refund popup opened
        // for the zero-price order.
        PopupWindow before = shadowOf(app()).getLatestPopupWindow();
        zero.findViewById(R.id.bt_refund_apply).performClick();
        assertEquals("0元订单不能退款", ShadowToast.getTextOfLatestToast());
        assertSame(before, shadowOf(app()).getLatestPopupWindow());

        UserOrderDetailActivity detail = openDetail(orders, paid);
        detailTab(detail);
        Button refund = detail.findViewById(R.id.bt_refund_apply);
        refund.performClick();
        PopupWindow window = shadowOf(app()).getLatestPopupWindow();
        // Cancelling the popup closes it, and the status stays at 20, the paid status.
        window.getContentView().findViewById(R.id.bt_cancel).performClick();
        assertFalse(window.isShowing());
        assertEquals(20, status(paid));

        refund.performClick();
        window = shadowOf(app()).getLatestPopupWindow();
        // Picking a reason and applying sends status -15 with that reason's text as the remark, as
        // the form check below expects.
        window.getContentView().findViewById(R.id.rb_delivery).performClick();
        window.getContentView().findViewById(R.id.bt_apply).performClick();
        assertFalse(window.isShowing());
        // The button label changes only after the detail reloads from the reply.
        waitUntil("the detail to reload", () -> "取消退款".equals(refund.getText().toString()));
        assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals(-15, status(paid));
        // The logged body is form-encoded, so the reason is encoded as UTF-8 before being matched
        // against it.
        assertTrue(sent("order_status=-15&remark=" + URLEncoder.encode("配送时间太长", "UTF-8")));

        // The same button now withdraws the request, and the order goes back to 20.
        refund.performClick();
        waitUntil("the detail to reload", () -> "申请退款".equals(refund.getText().toString()));
        assertEquals("已取消退款", ShadowToast.getTextOfLatestToast());
        assertEquals(20, status(paid));
    }

    @Test
    public void cancelRefundRequestsFromTheList() throws Exception {
        String user = customer("13800080042");
        long waiting = order(user, 2, 203, 1), delivering = order(user, 2, 203, 1);
        server.markPaid(waiting);
        server.markPaid(delivering);
        server.markShipped(delivering);
        // Refund requests are made directly through the API, -15 for a waiting order and -25 for a
        // delivering one, so only the list's cancel is under test.
        post("/api/updateOrderRefused", "order_id", "" + waiting, "order_status", "-15", "apply_for_refund", "1", "colum", "updates", "remark", "商家缺货", "user_id", user);
        post("/api/updateOrderRefused", "order_id", "" + delivering, "order_status", "-25", "apply_for_refund", "1", "colum", "updates", "remark", "商家缺货", "user_id", user);
        UserOrderActivity orders = myOrders();
        orders.findViewById(R.id.rb_refund).performClick();
        waitUntil("the refunds", () -> row(orders, waiting) != null && row(orders, delivering) != null);
        // Both rows keep their delivery label and add a refunding tag, and bt_state becomes
        // cancel-refund.
        assertEquals(Arrays.asList("待配送", "退款中", "取消退款"), texts(row(orders, waiting), R.id.tv_orderstate, R.id.tv_refund_state, R.id.bt_state));
        assertEquals(Arrays.asList("配送中", "退款中", "取消退款"), texts(row(orders, delivering), R.id.tv_orderstate, R.id.tv_refund_state, R.id.bt_state));
        row(orders, delivering).findViewById(R.id.bt_state).performClick();
        waitUntil("the refund to go", () -> row(orders, delivering) == null);
        assertEquals("已取消退款", ShadowToast.getTextOfLatestToast());
        row(orders, waiting).findViewById(R.id.bt_state).performClick();
        waitUntil("the list to empty", () -> orders.findViewById(R.id.iv_empty).isShown());
        // Each order returns to its status before the request: 30 for the delivering one and 20
        // for the waiting one.
        assertEquals(Arrays.asList(30, 20), Arrays.asList(status(delivering), status(waiting)));
    }

    @Test
    public void viewAnOrdersStatusAndDetail() throws Exception {
        // Two of goods 101 and one of 106; the detail below expects line totals 13.00 and 7.50, a
        // subtotal of 20.50, plus 5.00 and less 3.00, giving 22.50.
        long id = order(customer("13800080043"), 1, 101, 2, 106, 1);
        // A second between steps gives each history entry its own time, so the four entries sort
        // in a fixed order.
        Thread.sleep(1000); // the history keeps time to the second
        server.markPaid(id);
        Thread.sleep(1000);
        server.markShipped(id);
        UserOrderDetailActivity detail = openDetail(myOrders(), id);
        ListView states = detail.findViewById(R.id.lv_order_state);
        // Four entries are expected, from order submitted to shipped, with the newest first.
        waitUntil("the status history", () -> states.getChildCount() == 4);
        List<String> timeline = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            List<String> row = visibleTexts(states.getChildAt(i));
            timeline.add(row.get(0));
            // The time column must read month, day, hour and minute with a full-width colon; the
            // row text is passed as the failure message.
            assertTrue(row.get(1), row.get(1).matches("\\d\\d月\\d\\d日 \\d\\d：\\d\\d"));
        }
        assertEquals(Arrays.asList("商品配送中", "支付成功，待配送", "订单已生成，等待付款", "订单已提交"), timeline);
        // Only the newest entry has two more lines, at entries 2 and 3.
        assertEquals(Arrays.asList("由商家配送，预计10分钟内送达", "配送员：王师傅，电话：13900000001"),
                visibleTexts(states.getChildAt(0)).subList(2, 4));

        detailTab(detail);
        View page = detail.findViewById(R.id.ll_order_detail);
        // The page can show before its goods arrive, so the wait is on one product name.
        waitUntil("the goods", () -> visibleTexts(page).contains("鲜榨橙汁"));
        List<String> shown = visibleTexts(page);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("武林广场小卖部", "配送中", "鲜榨橙汁", "x2", "¥13.00",
                "原味薯片", "x1", "¥7.50", "¥20.50", "5.00", "新客满15立减3(平台)", "-¥3.00", "22.50", "少放冰", "" + id, "申请退款")));
        // Name and phone are joined by two spaces and followed by the address on a new line, all
        // taken from the address set in customer.
        assertTrue(shown.contains("张三  13800080043\n浙江省杭州市下城区武林广场1号"));
    }

    @Test
    public void callTheShopFromAnOrder() throws Exception {
        long id = order(customer("13800080044"), 2, 202, 1);
        UserOrderDetailActivity detail = openDetail(myOrders(), id);
        ArrayList<View> call = new ArrayList<>();
        // The call control is found by its content description rather than by an id.
        detail.getWindow().getDecorView().findViewsWithText(call, "联系商家", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        call.get(0).performClick();
        // getNextStartedActivity takes the next started intent off the queue, and that intent must
        // be the call to the shop's number.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0571-87000002", dial.getDataString());
    }

    @Test
    public void goBackToTheShopFromAnOrder() throws Exception {
        long id = order(customer("13800080045"), 2, 202, 1);
        UserOrderActivity orders = myOrders();
        waitUntil("the order", () -> row(orders, id) != null);
        // Tapping the shop name must open the shop home with the canteen id as the int extra
        // cantentId and no isbus extra.
        row(orders, id).findViewById(R.id.tv_canteenname).performClick();
        Intent shop = shadowOf(app()).getNextStartedActivity();
        assertEquals(ShopHomeActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2, shop.getIntExtra("cantentId", 0));
        assertFalse(shop.hasExtra("isbus"));
    }

    /** Each tab asks for its statuses; a row's label, refund tag and buttons follow its status. */
    @Test
    public void eachTabListsItsStatuses() throws Exception {
        // Six orders, one per state. In-progress should list unpaid, waiting and delivering;
        // completed only done; refund only refunding; and the cancelled order none.
        String user = customer("13800080046");
        long unpaid = order(user, 2, 203, 1), waiting = order(user, 2, 203, 1), delivering = order(user, 2, 203, 1);
        long done = order(user, 2, 203, 1), refunding = order(user, 2, 203, 1), cancelled = order(user, 2, 203, 1);
        for (long id : new long[]{waiting, delivering, refunding}) server.markPaid(id);
        server.markShipped(delivering);
        received(user, done);
        post("/api/updateOrderRefused", "order_id", "" + refunding, "order_status", "-15", "apply_for_refund", "1", "colum", "updates", "remark", "", "user_id", user);
        // The cancellation is made through the API with colum "deletes" and no refund flag.
        post("/api/updateOrderRefused", "order_id", "" + cancelled, "order_status", "-10", "apply_for_refund", "", "colum", "deletes", "remark", "", "user_id", user);
        // Opened directly rather than through the map, so no login or main screen is involved.
        UserOrderActivity orders = launch(UserOrderActivity.class, new Intent(app(), UserOrderActivity.class));
        RecyclerView list = orders.findViewById(R.id.xr_order_under);

        // The adapter can still be null before the first load, so it is checked before its count
        // is read.
        waitUntil("进行中", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && row(orders, unpaid) != null);
        // texts drops hidden views, so a single label shows the waiting row has no buttons and no
        // refund tag.
        assertEquals(Arrays.asList("待配送"), texts(row(orders, waiting), R.id.tv_orderstate, R.id.bt_state, R.id.bt_cancel_order, R.id.tv_refund_state));
        assertEquals(Arrays.asList("配送中", "确认收货"), texts(row(orders, delivering), R.id.tv_orderstate, R.id.bt_state, R.id.bt_cancel_order));
        // An unpaid row shows both pay and cancel.
        assertEquals(Arrays.asList("待付款", "付款", "取消订单"), texts(row(orders, unpaid), R.id.tv_orderstate, R.id.bt_state, R.id.bt_cancel_order));

        orders.findViewById(R.id.rb_completed).performClick();
        waitUntil("已完成", () -> list.getAdapter().getItemCount() == 1 && row(orders, done) != null);
        orders.findViewById(R.id.rb_refund).performClick();
        waitUntil("退款", () -> list.getAdapter().getItemCount() == 1 && row(orders, refunding) != null);
        orders.findViewById(R.id.rb_under_way).performClick();
        // Coming back reloads the tab, and the count returns to 3.
        waitUntil("进行中 again", () -> list.getAdapter().getItemCount() == 3 && row(orders, waiting) != null);
    }

    /** A reply for the tab left behind, come late, does not fill the tab shown. */
    @Test
    public void aLateReplyForAnotherTabIsDropped() throws Exception {
        String user = customer("13800080047");
        long unpaid = order(user, 2, 203, 1), done = order(user, 2, 203, 1);
        received(user, done);
        UserOrderActivity orders = launch(UserOrderActivity.class, new Intent(app(), UserOrderActivity.class));
        waitUntil("进行中", () -> row(orders, unpaid) != null);
        // The completed-tab request is held for 1.5 s, and the tab is left after 300 ms while its
        // reply is still pending.
        server.delay("/api/selectOrderUser", 1500);
        orders.findViewById(R.id.rb_completed).performClick();
        runFor(300);
        // The in-progress request that follows is answered without delay.
        server.delay("/api/selectOrderUser", 0);
        orders.findViewById(R.id.rb_under_way).performClick();
        // 2500 ms is long enough for the held reply to land; after it, only in-progress rows may
        // show.
        runFor(2500);
        assertTrue(row(orders, unpaid) != null && row(orders, done) == null);
    }

    /** A load-more that failed asks for the same page again. */
    @Test
    public void aFailedLoadMoreLosesNoPage() throws Exception {
        String user = customer("13800080048");
        for (int i = 0; i < 11; i++) order(user, 2, 201, 1);
        UserOrderActivity orders = launch(UserOrderActivity.class, new Intent(app(), UserOrderActivity.class));
        RecyclerView list = orders.findViewById(R.id.xr_order_under);
        waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // List requests are set to answer "500", so the load-more fails; null afterwards restores
        // normal replies.
        server.answer("/api/selectOrderUser", "500");
        dragToEnd(list);
        // The failed request is let finish before normal replies are restored.
        waitForQuiet();
        server.answer("/api/selectOrderUser", null);
        // One more upward drag at the end retries, and it must fetch page two again to reach 11
        // rows.
        drag(list, 0.9f, 0.2f);
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == 11);
    }

    /** Two receipts confirmed one after the other, before the first reply: both rows go. */
    @Test
    public void confirmTwoReceiptsInQuickSuccession() throws Exception {
        String user = customer("13800080049");
        long first = order(user, 2, 203, 1), second = order(user, 2, 203, 1);
        for (long id : new long[]{first, second}) {
            server.markPaid(id);
            server.markShipped(id);
        }
        UserOrderActivity orders = launch(UserOrderActivity.class, new Intent(app(), UserOrderActivity.class));
        waitUntil("the orders", () -> row(orders, first) != null && row(orders, second) != null);
        // The status update is held for 1 s, so the second click goes out while the first reply is
        // still pending.
        server.delay("/api/updateOrderRefused", 1000);
        row(orders, first).findViewById(R.id.bt_state).performClick();
        row(orders, second).findViewById(R.id.bt_state).performClick();
        // The empty image shows only once both rows are gone.
        waitUntil("both orders to go", () -> orders.findViewById(R.id.iv_empty).isShown());
        assertEquals(Arrays.asList(40, 40), Arrays.asList(status(first), status(second)));
    }

    /** Back on the status tab after the detail failed to load, only the status list shows. */
    @Test
    public void theStatusTabHidesTheDetailPage() throws Exception {
        long id = order(customer("13800080050"), 2, 202, 1);
        UserOrderDetailActivity detail = openDetail(launch(UserOrderActivity.class, new Intent(app(), UserOrderActivity.class)), id);
        // Only the detail request fails; the status tab is already loaded.
        server.answer("/api/selectOrderFirst", "500");
        detail.findViewById(R.id.rb_order_detail).performClick();
        waitUntil("the failed detail", () -> detail.findViewById(R.id.iv_empty).isShown());
        // After switching back, the empty image left by the failed detail must be hidden.
        detail.findViewById(R.id.rb_order_state).performClick();
        waitForQuiet();
        assertFalse(detail.findViewById(R.id.iv_empty).isShown());
    }

    /** A signed-in user with an address at the device's fix; answers the user id. */
    private static String customer(String phone) throws Exception {
        // The same password that the first test types into the login screen.
        String user = signIn(phone, "secret1");
        // The address is placed at the test case's LAT and LNG.
        post("/api/setAddress", "user_id", user, "consignee", "张三", "sex", "男", "mobile", phone, "province", "浙江省",
                "city", "杭州市", "zone", "下城区", "address", "武林广场", "house_number", "1号", "lat", "" + LAT, "lng", "" + LNG);
        return user;
    }

    /** An order made as the app makes one: the goods (id, count pairs) put in the cart, then committed; answers its id. */
    private static long order(String user, int canteen, int... goods) throws Exception {
        // lines holds id and count pairs for the cart, while ids holds only ids for the commit.
        StringBuilder lines = new StringBuilder(), ids = new StringBuilder();
        // Goods come in pairs, so the length must be even, or goods[i + 1] throws.
        for (int i = 0; i < goods.length; i += 2) {
            // For example, goods 101, 2, 106, 1 give
            // {"goods_id":101,"count":2},{"goods_id":106,"count":1}.
            lines.append(i == 0 ? "" : ",").append("{\"goods_id\":").append(goods[i]).append(",\"count\":").append(goods[i + 1]).append('}');
            ids.append(i == 0 ? "" : ",").append("{\"goods_id\":").append(goods[i]).append('}');
        }
        // head is left open, so each request adds its own fields and the closing brace.
        String head = "{\"canteen_id\":" + canteen + ",\"user_id\":" + user;
        // The commit names only goods ids with no counts, so the counts are sent here first.
        post("/api/cart", "cart_info", head + ",\"cart\":[" + lines + "]}");
        JsonObject reply = JsonParser.parseString(post("/api/commitOrder", "cart_info",
                head + ",\"remarks\":\"少放冰\",\"address_id\":0,\"cart\":[" + ids + "]}")).getAsJsonObject();
        // The id is read from data.order_id, and a reply without it throws.
        return reply.getAsJsonObject("data").get("order_id").getAsLong();
    }

    /** Paid, delivered and received (status 40). */
    private static void received(String user, long id) throws Exception {
        server.markPaid(id);
        server.markShipped(id);
        // Status 40 is set directly through the API with colum "deletes".
        post("/api/updateOrderRefused", "order_id", "" + id, "order_status", "40", "apply_for_refund", "", "colum", "deletes", "remark", "", "user_id", user);
    }

    /**
     * Reads data.order_status from the server's single-order query, independently of the app's
     * screens.
     */
    private static int status(long id) throws Exception {
        return JsonParser.parseString(post("/api/selectOrderFirst", "order_id", "" + id)).getAsJsonObject()
                .getAsJsonObject("data").get("order_status").getAsInt();
    }

    /** My orders, opened from the map's order button. */
    private static UserOrderActivity myOrders() {
        // The order button leads straight to the list only while the signed-in state set by
        // customer holds.
        MainActivity main = startApp();
        main.findViewById(R.id.main_btn_order).performClick();
        return follow(UserOrderActivity.class);
    }

    private static UserOrderDetailActivity openDetail(UserOrderActivity orders, long id) {
        waitUntil("the order", () -> row(orders, id) != null);
        // ll_item is the row's body, which opens the detail screen.
        row(orders, id).findViewById(R.id.ll_item).performClick();
        return follow(UserOrderDetailActivity.class);
    }

    /** The detail tab of the order's screen, once loaded. */
    private static void detailTab(UserOrderDetailActivity detail) {
        detail.findViewById(R.id.rb_order_detail).performClick();
        waitUntil("the detail", () -> detail.findViewById(R.id.ll_order_detail).isShown());
    }

    /** The shown order row with this id, or null. */
    private static View row(UserOrderActivity orders, long id) {
        // Returns null while the list is hidden, such as on an empty tab, so waits treat that as
        // the row being absent.
        RecyclerView list = orders.findViewById(R.id.xr_order_under);
        if (!list.isShown()) return null;
        // Only attached children are scanned, so a row scrolled off screen also gives null.
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleTexts(list.getChildAt(i)).contains("订单编号：" + id)) return list.getChildAt(i);
        return null;
    }

    /** Whether the app sent a request whose form holds this text (Retrofit logs each body). */
    private static boolean sent(String form) {
        // Scans the logs Robolectric captured for entries tagged Retrofit.
        for (ShadowLog.LogItem log : ShadowLog.getLogs())
            if ("Retrofit".equals(log.tag) && log.msg.contains(form)) return true;
        return false;
    }

    /** The texts of those of the views that are shown. */
    private static List<String> texts(View root, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            // Each id must exist in the root and be a TextView, or the cast or the null throws.
            View view = root.findViewById(id);
            // Hidden views are dropped, so the list's length shows which controls are visible.
            if (view.isShown()) out.add(((TextView) view).getText().toString());
        }
        return out;
    }

    /** The app runs on for this long, as a user waits. */
    private static void runFor(long millis) {
        // Uses the wall clock, so the app keeps running under waitUntil until the time has passed.
        long end = System.currentTimeMillis() + millis;
        waitUntil("the time to pass", () -> System.currentTimeMillis() > end);
    }

    /** Drags up until the last row shows. */
    private static void dragToEnd(RecyclerView list) {
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Capped at 20 drags, so a list that never reaches its last row cannot loop forever.
        for (int i = 0; i < 20 && layout.findLastCompletelyVisibleItemPosition() < layout.getItemCount() - 1; i++)
            drag(list, 0.9f, 0.2f);
    }

    /** A finger dragged over the view between two heights (fractions of it), held still before lifting so it does not fling. */
    private static void drag(View view, float from, float to) {
        // All events share down time t, which makes them one gesture.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y0 = view.getHeight() * from, y1 = view.getHeight() * to;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Ten moves 50 ms apart, each covering a tenth of the distance; a drag from 0.9 to 0.2
        // moves up 0.07 of the height per step.
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        // The lift comes 1000 ms after the last move at t + 500, so the finger appears still and
        // no fling starts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y1, 0));
        // Runs the main looper for 100 ms, so the scroll and any load it triggers are processed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
