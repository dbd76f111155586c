/*
 * Drives checkout end to end under Robolectric. The static helpers first seed the test server with
 * a signed-in user, addresses and a cart. They then open the shop from the app's start and tap
 * through to the order preview. From there the tests go on to choosing a payment, the payment
 * results and address editing. State lives in two places: on the server, where order and addresses
 * read it back, and in the chain of started activities, each picked up with next. checkout needs
 * the cart and an address on the server beforehand, because it waits for the shop's menu to have
 * loaded both before tapping checkout.
 */
package com.bralemex.canteen.canteenuser.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.MainActivity;
import com.bralemex.canteen.canteenuser.activity.NewUserAddress;
import com.bralemex.canteen.canteenuser.activity.PaySuccess;
import com.bralemex.canteen.canteenuser.activity.SeleterPayMode;
import com.bralemex.canteen.canteenuser.activity.ShopHomeActivity;
import com.bralemex.canteen.canteenuser.activity.SubmitOrderActivity;
import com.bralemex.canteen.canteenuser.activity.UserOrderDetailActivity;
import com.bralemex.canteen.canteenuser.bean.UserAddressListBean;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;
import com.bralemex.canteen.canteenuser.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order submission, payment and address jobs (jobs.md §E-§F), from the app's start. */
public class OrderSubmitJobsTest extends ShopTestCase {

    /** An address of the user, saved on the server. */
    static void address(String user, String name, String city, String place, String lat, String lng) throws Exception {
        // The province is the city itself only for 上海市, otherwise 浙江省. The mobile, zone and house
        // number are fixed, so every seeded address renders as "…中心区-<place>1-101" with
        // 13900000000, which the preview assertions expect.
        post("/api/setAddress", "user_id", user, "address_id", "", "consignee", name, "sex", "男", "mobile", "13900000000",
                "province", city.equals("上海市") ? city : "浙江省", "city", city, "zone", "中心区", "address", place, "lat", lat,
                "lng", lng, "house_number", "1-101");
    }

    /** A signed-in user with an address in reach of shops 1 and 2. */
    static String user(String phone) throws Exception {
        String user = signIn(phone, "secret7");
        // This first address is the one the preview shows at first, as submitAnOrder's screen text
        // and anAddressOutOfRangeIsRefused's final check both show.
        address(user, "张三", "杭州市", "体育场路公寓", "30.276", "120.16");
        return user;
    }

    /**
     * Reads the stored addresses straight from the server for canteen 1. The tests compare its
     * size to tell an edit (still one) from an addition (two).
     */
    static JsonArray addresses(String user) throws Exception {
        return JsonParser.parseString(post("/api/addressList", "user_id", user, "canteen_id", "1")).getAsJsonObject()
                .getAsJsonArray("data");
    }

    /** With the cart ("goods:count,...") on the server, from the app's start into the shop and on to the order's preview. */
    static ActivityController<SubmitOrderActivity> checkout(String user, String shop, String cart) throws Exception {
        // Builds the cart JSON by turning each colon into the count key. For example "101:2,102:1"
        // becomes {"goods_id":101,"count":2},{"goods_id":102,"count":1}, with a comma written only
        // before lines after the first.
        StringBuilder lines = new StringBuilder();
        for (String line : cart.split(","))
            lines.append(lines.length() == 0 ? "" : ",").append("{\"goods_id\":").append(line.replace(":", ",\"count\":")).append("}");
        // The canteen id is the shop name's last character, so 武林广场小卖部1 gives 1. The cart is
        // stored on the server before the shop opens, so the app reads it while loading.
        post("/api/cart", "cart_info", "{\"canteen_id\":" + shop.charAt(shop.length() - 1) + ",\"user_id\":" + user
                + ",\"cart\":[" + lines + "]}");
        ActivityController<ShopHomeActivity> c = openShop(startApp(), shop);
        final Object menu = field(c.get(), "homeFragment");
        // Checkout is tapped only once the menu fragment has useHaveAdress set and a
        // cartGoodsadapter built. Tapping sooner would act on a shop that has not yet loaded the
        // address or the cart.
        waitUntil("the cart and the addresses", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Boolean) field(menu, "useHaveAdress") && field(menu, "cartGoodsadapter") != null;
            }
        });
        tap(c.get(), R.id.tv_jiesuan);
        ActivityController<SubmitOrderActivity> submit = next(c, SubmitOrderActivity.class);
        waitPreview(submit.get());
        return submit;
    }

    static void waitPreview(final SubmitOrderActivity submit) {
        // Both signals are required, a hidden loading layout and a filled canteen name. A preview
        // whose request has not yet started also has the loading layout hidden, so the name alone
        // shows that data arrived.
        waitUntil("the order's preview", new Callable<Boolean>() {
            public Boolean call() {
                return !submit.findViewById(R.id.submitorder_loading_layout).isShown()
                        && text(submit, R.id.submit_order_cantentname).length() > 0;
            }
        });
    }

    /** A new user's order at shop 1 submitted, on to choosing how to pay. */
    static ActivityController<SeleterPayMode> toPay(String phone, String cart) throws Exception {
        // Each call signs in a new user with the default address, always at shop 1.
        ActivityController<SubmitOrderActivity> c = checkout(user(phone), "武林广场小卖部1", cart);
        tap(c.get(), R.id.submit_order_submitbtn);
        return next(c, SeleterPayMode.class);
    }

    /** The order as the server holds it. */
    static JsonObject order(String id) throws Exception {
        // Reads the order from the server by id, not through the app, so status, remark, consignee
        // and fee are checked as stored.
        return JsonParser.parseString(post("/api/selectOrderFirst", "order_id", id)).getAsJsonObject().getAsJsonObject("data");
    }

    static void orderDetailStarted(String id) {
        // Consumes the next started intent, so this must run right after the tap that launches the
        // detail screen. Class and order id are joined in one string so that a failure shows both.
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(UserOrderDetailActivity.class.getName() + " " + id, detail.getComponent().getClassName() + " "
                + detail.getStringExtra("order_id"));
    }

    /** WeChat (absent here) hands its answer to the app's WXPayEntryActivity through the SDK's message channel. */
    static WXPayEntryActivity weChatAnswers(int errCode) {
        // Builds the answer WeChat would send: a PayResp carrying only the given error code.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The message is addressed to the app's own package and its WXPayEntryActivity, as a real
        // WeChat answer would be.
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = new Bundle();
        // The response is written into the bundle in the SDK's own format, and the token entry
        // marks the bundle as a message.
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(app(), args);
        // The SDK starts the entry activity through the app context. next, given no parent
        // controller, builds it from that started intent.
        return next(null, WXPayEntryActivity.class).get();
    }

    @Test
    public void submitAnOrder() throws Exception {
        String user = user("13800007011");
        // A second address is added so the test can switch to it after the preview has opened on
        // the first one.
        address(user, "李四", "杭州市", "凤起路学生宿舍", "30.268", "120.156");
        ActivityController<SubmitOrderActivity> c = checkout(user, "武林广场小卖部1", "101:2,102:1");
        SubmitOrderActivity submit = c.get();
        // Worked totals: two 101 at 6.50 make 13.00 and one 102 is 5.00, so the goods total 18.00.
        // Adding 5.00 shipping and taking the 3.00 new-customer discount gives 18 + 5 − 3 = 20.00
        // to pay. The item count is 3 at 1.00 kg.
        assertEquals("[提交订单, 张三, 先生, 13900000000, 杭州市中心区-体育场路公寓1-101, 武林广场小卖部, *鲜榨橙汁, x2, ¥13.00, *苹果汁, x1, "
                + "¥5.00, 配送费, ¥ 5.00, 新客满15立减3  (平台活动), -¥ 3.00, 总计 , ¥18.00, 实付 , ¥ 20.00, (已选 3 件,共 1.00 kg), "
                + "待支付 , ¥ 20.00, 提交订单]", visibleTexts(submit.getWindow().getDecorView()).toString());
        tap(submit, R.id.submit_order_seleteruseradress);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking a row in the address dialog changes the delivery address, which makes the app
        // fetch a new preview before cancel closes the dialog.
        tapRow((ListView) dialog.findViewById(R.id.submitorder_dialog_address), "李四");
        tap(dialog.findViewById(R.id.submitorder_dialog_cancel));
        waitPreview(submit); // settled again for 李四
        assertEquals("李四 杭州市中心区-凤起路学生宿舍1-101", text(submit, R.id.submit_order_username) + " "
                + text(submit, R.id.submit_order_useraddress));
        type(submit, R.id.submit_order_remarks, "少放冰");
        tap(submit, R.id.submit_order_submitbtn);
        ActivityController<SeleterPayMode> pay = next(c, SeleterPayMode.class);
        // The payable arrives both as the orderPrice extra and on the pay-mode screen, and both
        // must match the preview's 20.00.
        assertEquals("20.00 支付金额：20.00元", pay.getIntent().getStringExtra("orderPrice") + " " + text(pay.get(), R.id.seleter_pay_price));
        JsonObject order = order(pay.getIntent().getStringExtra("orderId"));
        // A newly submitted order is held at status 0. It carries the typed remark and the
        // consignee picked after the switch, not the first address.
        assertEquals("0 \"少放冰\" \"李四\" \"20.00\"", order.get("order_status") + " " + order.get("remark") + " "
                + order.get("consignee") + " " + order.get("pay_fee"));
    }

    @Test
    public void payAZeroAmountOrderAndSeeItsSuccess() throws Exception {
        // One 201 at shop 2 makes the payable 0.00, as the success text below shows. Submitting
        // therefore skips the pay-mode screen and goes straight to PaySuccess.
        ActivityController<SubmitOrderActivity> c = checkout(user("13800007012"), "浙大路面包小卖部2", "201:1");
        tap(c.get(), R.id.submit_order_submitbtn);
        ActivityController<PaySuccess> paid = next(c, PaySuccess.class);
        assertEquals("您已成功支付0.00元", text(paid.get(), R.id.paysuccess_payprice));
        String id = paid.getIntent().getStringExtra("orderId");
        // Without any payment call, the server already holds this order at status 20.
        assertEquals(20, order(id).get("order_status").getAsInt());
        // Each button starts its own screen. The return-main check reads the next intent only
        // after orderDetailStarted has consumed the detail one.
        tap(paid.get(), R.id.paysuccess_return_order);
        orderDetailStarted(id);
        tap(paid.get(), R.id.paysuccess_return_main);
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payByWeChatAndSeeWeChatsResult() throws Exception {
        ActivityController<SeleterPayMode> pay = toPay("13800007013", "101:3");
        String id = pay.getIntent().getStringExtra("orderId");
        // Three 101 at 6.50 make 19.50, plus 5.00 shipping, less 3.00 discount, giving 21.50.
        assertEquals("支付金额：21.50元", text(pay.get(), R.id.seleter_pay_price));
        // Clearing earlier toasts lets waitToast match only the one raised by this tap.
        ShadowToast.reset();
        tap(pay.get(), R.id.seleter_pay_wechat);
        waitToast("无法打开微信支付"); // the WeChat SDK finds no WeChat
        // Before trying to open WeChat, the app keeps the order id and price in shared preferences
        // under the wxpay_ keys. The success screen later shows the same 21.50.
        assertEquals(id + " 21.50", Utils.getSpUtils().getString("wxpay_orderid") + " " + Utils.getSpUtils().getString("wxpay_orderprice"));
        // The code −2 must show the cancel text and −1 the failure text. Each opens a fresh result
        // screen whose order button is not clickable and whose back button finishes it.
        for (int code : new int[]{-2, -1}) {
            WXPayEntryActivity result = weChatAnswers(code);
            assertEquals(code == -2 ? "取消支付" : "支付失败", text(result, R.id.wx_paysuccess_payprice));
            assertFalse(result.findViewById(R.id.wx_paysuccess_return_order).isClickable());
            tap(result, R.id.wxentry_return);
            assertTrue(result.isFinishing());
        }
        // Neither a cancel nor a failure touched the order on the server.
        assertEquals(0, order(id).get("order_status").getAsInt());
        server.markPaid(Long.parseLong(id)); // WeChat's notice to the server
        // Code 0 shows success with the kept amount. The order is marked paid on the server first,
        // so the detail screen opened next finds a paid order.
        WXPayEntryActivity result = weChatAnswers(0);
        assertEquals("您已成功支付21.50元", text(result, R.id.wx_paysuccess_payprice));
        tap(result, R.id.wx_paysuccess_return_order);
        orderDetailStarted(id);
    }

    @Test
    public void payByAlipay() throws Exception {
        // Three 102 at 5.00 make 15.00 of goods, enough to pass checkout at shop 1.
        ActivityController<SeleterPayMode> pay = toPay("13800007014", "102:3");
        ShadowToast.reset();
        tap(pay.get(), R.id.seleter_pay_alipay);
        // Any toast counts as the Alipay SDK's answer; its text is not checked.
        waitUntil("Alipay's answer", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertNull(shadowOf(app()).getNextStartedActivity()); // no PaySuccess: the Alipay SDK answers unpaid
        assertEquals(0, order(pay.getIntent().getStringExtra("orderId")).get("order_status").getAsInt());
        // Besides the unchanged status, the server received no payment report.
        assertTrue(server.payReports().isEmpty());
    }

    @Test
    public void addAnAddress() throws Exception {
        String user = user("13800007015");
        final ActivityController<SubmitOrderActivity> c = checkout(user, "武林广场小卖部1", "101:3");
        tap(c.get(), R.id.submit_order_seleteruseradress);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.submitOrder_dialog_addaddress));
        ActivityController<NewUserAddress> form = next(c, NewUserAddress.class);
        NewUserAddress a = form.get();
        // Each save must raise the next toast in turn: a missing name, a missing mobile, a badly
        // formed mobile, a missing region, then missing detail. Only then does it report success.
        save(a, "请填写收货人姓名");
        type(a, R.id.newuser_address_edit_name, "李四");
        save(a, "请填写手机号码");
        // Seven digits fail the mobile check that the eleven-digit number below passes.
        type(a, R.id.newuser_address_edit_mobile, "1390000");
        save(a, "手机号码格式错误");
        type(a, R.id.newuser_address_edit_mobile, "13900007015");
        save(a, "请选择收货区域");
        // The region is picked by place name, and the chosen place is echoed into the address
        // field.
        region(form, "凤起路学生宿舍");
        assertEquals("凤起路学生宿舍", text(a, R.id.newuser_address_useraddress));
        save(a, "请填写详细地址");
        type(a, R.id.newuser_address_edit_address, "5-501");
        save(a, "添加地址成功");
        back(form, c, false);
        // After returning, the preview screen holds two entries in addressBean once its reload has
        // arrived.
        waitUntil("the new address in the list", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((UserAddressListBean) field(c.get(), "addressBean")).getData().size() == 2;
            }
        });
        tap(c.get(), R.id.submit_order_seleteruseradress);
        // The new row joins the region parts that came with the picked place to the typed detail
        // 5-501, and shows 先生 for the ticked man box.
        assertEquals("[李四, 先生, 13900007015, 杭州市拱墅区凤起路35号凤起路学生宿舍5-501]", visibleTexts(row((ListView)
                ShadowDialog.getLatestDialog().findViewById(R.id.submitorder_dialog_address), "李四")).toString());
        // The server also holds two addresses, so the save added one rather than editing.
        assertEquals(2, addresses(user).size());
    }

    @Test
    public void editAnAddress() throws Exception {
        String user = user("13800007016");
        ActivityController<SubmitOrderActivity> c = checkout(user, "武林广场小卖部1", "101:3");
        tap(c.get(), R.id.submit_order_seleteruseradress);
        // Tapping the change control inside the row opens the edit form for that address instead
        // of selecting it.
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.submitorder_dialog_address), "张三",
                R.id.submitorder_dialog_change);
        ActivityController<NewUserAddress> form = next(c, NewUserAddress.class);
        NewUserAddress a = form.get();
        // The form is filled from the stored address, and the man box is ticked for its 先生.
        assertEquals("张三 13900000000 1-101 体育场路公寓 true", text(a, R.id.newuser_address_edit_name) + " "
                + text(a, R.id.newuser_address_edit_mobile) + " " + text(a, R.id.newuser_address_edit_address) + " "
                + text(a, R.id.newuser_address_useraddress) + " " + ((CheckBox) a.findViewById(R.id.newuser_address_mancb)).isChecked());
        type(a, R.id.newuser_address_edit_address, "2-202");
        save(a, "添加地址成功");
        back(form, c, false);
        // On return, the preview shows the edited detail 2-202 in place.
        waitText(c.get().findViewById(R.id.submit_order_useraddress), "杭州市中心区-体育场路公寓2-202");
        // Still a single stored address, so saving from the change form edited it.
        assertEquals(1, addresses(user).size());
    }

    @Test
    public void anAddressOutOfRangeIsRefused() throws Exception {
        String user = user("13800007017");
        // This Shanghai address is added so the dialog offers a row out of shop 1's reach.
        address(user, "王五", "上海市", "人民广场公寓", "31.2304", "121.4737");
        SubmitOrderActivity submit = checkout(user, "武林广场小卖部1", "101:3").get();
        tap(submit, R.id.submit_order_seleteruseradress);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.submitorder_dialog_address);
        TextView name = (TextView) row(list, "王五").findViewById(R.id.submitorder_dialog_itemname);
        // The out-of-range row's name is drawn in gray_lite.
        assertEquals(submit.getResources().getColor(R.color.gray_lite), name.getCurrentTextColor());
        ShadowToast.reset();
        tapRow(list, "王五");
        waitToast("当前地址不在配送范围内,请重新选择");
        // The refused pick leaves the first address selected on the preview.
        assertEquals("张三", text(submit, R.id.submit_order_username));
    }

    @Test
    public void theSettlementShowsTotalsShippingAndTheFourActivityKinds() throws Exception {
        // Worked totals: goods 66.00 at 7.80 kg. Shipping is 5.00 plus 10.00 over 3.0 kg. The
        // discounts are 10.00 for 满50减10, 15.00 free shipping (5 + 10) and 3.00 new customer, so
        // the payable is 66 + 15 − 10 − 15 − 3 = 53.00.
        SubmitOrderActivity submit = checkout(user("13800007018"), "武林广场小卖部1", "105:1,107:4").get();
        String screen = visibleTexts(submit.getWindow().getDecorView()).toString();
        assertTrue(screen, screen.contains("配送费, ¥ 5.00, 超出3.0kg加运费, ¥ 10.00, 满50减10, -¥ 10.00, 满40元包邮, -¥ 15.00, "
                + "新客满15立减3  (平台活动), -¥ 3.00, 满60元赠送纸巾一包, 纸巾一包, 总计 , ¥66.00, 实付 , ¥ 53.00, (已选 5 件,共 7.80 kg)"));
        ViewGroup rows = (ViewGroup) submit.findViewById(R.id.submit_order_cantentactive_layout);
        // Each activity row's icon is checked by its resource id, in the same order as the texts
        // above: minus, exempt, new, give.
        int[] icons = {R.mipmap.activitys_minus, R.mipmap.activitys_exempt, R.mipmap.activitys_new, R.mipmap.activitys_give};
        for (int i = 0; i < 4; i++)
            assertEquals(icons[i], shadowOf(((ImageView) rows.getChildAt(i).findViewById(R.id.submitorder_activeitem_img))
                    .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editAnAddressWhoseSexIsKeptAsTheFormSendsIt() throws Exception {
        String user = user("13800007019");
        // The server's list answer is replaced by its own current answer with 男 in place of 先生, so
        // the app sees that wording.
        server.answer("/api/addressList", post("/api/addressList", "user_id", user, "canteen_id", "1").replace("先生", "男"));
        ActivityController<SubmitOrderActivity> c = checkout(user, "武林广场小卖部1", "101:3");
        tap(c.get(), R.id.submit_order_seleteruseradress);
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.submitorder_dialog_address), "张三",
                R.id.submitorder_dialog_change);
        NewUserAddress a = next(c, NewUserAddress.class).get();
        // The form still ticks the man box for 男.
        assertTrue(((CheckBox) a.findViewById(R.id.newuser_address_mancb)).isChecked());
        save(a, "添加地址成功");
        // Removing the canned answer lets addresses read the value the server actually stored
        // after the save.
        server.answer("/api/addressList", null);
        assertEquals("先生", addresses(user).get(0).getAsJsonObject().get("sex").getAsString());
    }

    @Test
    public void aFailedPreviewLeavesNoLoadingOnScreen() throws Exception {
        String user = user("13800007020");
        address(user, "李四", "杭州市", "凤起路学生宿舍", "30.268", "120.156");
        SubmitOrderActivity submit = checkout(user, "武林广场小卖部1", "101:3").get();
        // The preview has already loaded. Only the next settlement request fails, and it is
        // triggered by picking the second address.
        server.answer("/api/settlement", "500");
        tap(submit, R.id.submit_order_seleteruseradress);
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.submitorder_dialog_address), "李四");
        waitForQuiet();
        // After the failed request, the loading layout must not stay on screen.
        assertFalse(submit.findViewById(R.id.submitorder_loading_layout).isShown());
    }
}
