/*
 * Drives the shop screen from the app's start. It covers the menu by category, shop details, the
 * goods page, the cart's count controls and panel, stock limits, a guest cart carried over at
 * login, and the checks before checkout. Cart state is compared in two places: the server's stored
 * cart, and the copy kept in shared preferences under shop1user plus the user id. Both are
 * normalised by lines into a sorted goods-to-count map, and waitCart polls until both equal the
 * expected one. In these tests, waitCart is called after opening or closing the cart panel or
 * after a change made inside it.
 */
package com.bralemex.canteen.canteenuser.jobs;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.GoodsDetails;
import com.bralemex.canteen.canteenuser.activity.LoginActivity;
import com.bralemex.canteen.canteenuser.activity.MainActivity;
import com.bralemex.canteen.canteenuser.activity.NewUserAddress;
import com.bralemex.canteen.canteenuser.activity.ShopHomeActivity;
import com.bralemex.canteen.canteenuser.activity.SubmitOrderActivity;
import com.bralemex.canteen.canteenuser.bean.UserAddressListBean;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop, menu, cart and checkout jobs (jobs.md §D), from the app's start. */
public class ShopJobsTest extends ShopTestCase {

    /** Goods id to count of a cart as the server answers it and the app keeps it. */
    static String lines(String cartJson) {
        // A TreeMap sorts by goods id, so {101=1, 102=2} compares equal whatever order the JSON
        // lists its lines in. A repeated goods id would keep only its last count.
        Map<Integer, Integer> cart = new TreeMap<>();
        for (JsonElement line : JsonParser.parseString(cartJson).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("cart"))
            cart.put(line.getAsJsonObject().get("goods_id").getAsInt(), line.getAsJsonObject().get("count").getAsInt());
        return cart.toString();
    }

    /** Waits until the server holds the user's cart at shop 1 and the app has its reply. */
    static void waitCart(final String user, final String cart) {
        waitUntil("the cart " + cart, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // An empty kept string means the app has not stored a reply yet. It is checked
                // before lines parses it.
                String kept = Utils.getSpUtils().getString("shop1user" + user);
                // The cart posted with no cart field is answered with the user's stored cart at
                // canteen 1, which lines reads like the kept copy.
                return cart.equals(lines(post("/api/cart", "cart_info", "{\"canteen_id\":1,\"user_id\":" + user + "}")))
                        && !kept.isEmpty() && cart.equals(lines(kept));
            }
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void openAShopsMenuByCategory() throws Exception {
        // shop 1's owner sets hours that start later today, so it is closed now
        List<Map<String, String>> hours = (List<Map<String, String>>) field(((Map<Integer, ?>) field(field(server, "store"),
                "canteens")).get(1), "time"), before = new ArrayList<>(hours);
        // Times are in Shanghai time with seconds cleared, so the shop opens two hours from now
        // and closes an hour after that. For example, at 10:15 the window is 12:15 to 13:15, so
        // the shop is closed now.
        LocalTime now = LocalTime.now(ZoneId.of("Asia/Shanghai")).withSecond(0).withNano(0);
        Map<String, String> later = new HashMap<>();
        later.put("start_time", now.plusHours(2).toString());
        later.put("end_time", now.plusHours(3).toString());
        hours.clear();
        hours.add(later);
        // The finally block puts the old hours back so later tests see shop 1 open.
        try {
            MainActivity main = startApp();
            ShopHomeActivity shop = openShop(main, "武林广场小卖部1").get();
            ExpandableListView cats = (ExpandableListView) shop.findViewById(R.id.shop_goods_categorylist);
            ListView goods = (ListView) shop.findViewById(R.id.shop_goods_list);
            row(goods, "苹果汁"); // the first category's first sub-category, 果汁
            waitText(shop.findViewById(R.id.shop_home_name), "武林广场小卖部");
            tapRow(cats, "茶饮");
            row(goods, "茉莉绿茶");
            assertFalse(visibleTexts(goods).contains("苹果汁"));
            tapRow(cats, "零食");
            tap(goods, "黑巧克力", R.id.shop_goods_listitem_add);
            // The minus, count and plus controls appear only after the first add, showing 1.
            assertEquals("[零食, 原味薯片, ¥7.5, 黑巧克力, ¥12.0, -, 1, +]", visibleTexts(goods).toString());
            assertEquals("1 休息中 false", text(shop, R.id.shoppingcart_goodsnums_bottom) + " " + text(shop, R.id.tv_jiesuan)
                    + " " + shop.findViewById(R.id.tv_jiesuan).isClickable()); // closed: no checkout
            tap(shop, R.id.shophome_return);
            ShadowToast.reset();
            // Shop 3 has no goods, so it raises a toast and shows the empty view.
            ShopHomeActivity empty = openShop(main, "吴山小卖部3").get();
            waitToast("暂无商品,商家整理中~~");
            assertTrue(empty.findViewById(R.id.shop_goods_empty).isShown());
        } finally {
            hours.clear();
            hours.addAll(before);
        }
    }

    @Test
    public void viewAShopsDetails() throws Exception {
        ShopHomeActivity shop = openShop(startApp(), "浙大路面包小卖部2").get();
        tap(shop, R.id.tv_details);
        // The goods count appearing shows the details page has loaded.
        waitText(shop.findViewById(R.id.vp_shop), "全部商品: 4");
        assertTrue(visibleTexts(shop.findViewById(R.id.vp_shop)).containsAll(java.util.Arrays.asList("浙大路面包小卖部",
                "门店地址: 杭州市浙大路38号", "客服电话: 0571-87000002", "营业时间: 24小时营业\n                  周一至周日",
                "免运费，新品试吃装免费领取。")));
    }

    @Test
    public void viewAGoodsDetailPage() throws Exception {
        ActivityController<ShopHomeActivity> c = openShop(startApp(), "武林广场小卖部1");
        tapRow((ListView) c.get().findViewById(R.id.shop_goods_list), "鲜榨橙汁");
        final WebView page = (WebView) next(c, GoodsDetails.class).get().findViewById(R.id.goodsdetails_webview);
        waitUntil("the goods page", new Callable<Boolean>() {
            public Boolean call() {
                // The goods page loads from the fake server's /goods/<id>.html, here 101.
                return (server.url() + "/goods/101.html").equals(shadowOf(page).getLastLoadedUrl());
            }
        });
    }

    @Test
    public void addAndRemoveGoodsInTheCart() throws Exception {
        String user = signIn("13800007001", "secret7");
        ShopHomeActivity shop = openShop(startApp(), "武林广场小卖部1").get();
        ListView goods = (ListView) shop.findViewById(R.id.shop_goods_list), panel = (ListView) shop.findViewById(R.id.desc);
        // The taps sum to: 102 added, 2, then 101 added, then 102 to 3, then back to 2. That gives
        // 3 in all.
        tap(goods, "苹果汁", R.id.shop_goods_listitem_add);
        tap(goods, "苹果汁", R.id.shop_goods_listitem_addnum);
        tap(goods, "鲜榨橙汁", R.id.shop_goods_listitem_add);
        tap(goods, "苹果汁", R.id.shop_goods_listitem_addnum);
        tap(goods, "苹果汁", R.id.shop_goods_listitem_deletenum);
        assertEquals("[苹果汁, ¥5.0, -, 2, +]", visibleTexts(row(goods, "苹果汁")).toString());
        assertEquals("3", text(shop, R.id.shoppingcart_goodsnums_bottom));
        tap(shop, R.id.rl_car); // opens the panel, sends the changes
        // Opening the panel sends the local counts: 101 once, 102 twice.
        waitCart(user, "{101=1, 102=2}");
        tap(panel, "鲜榨橙汁", R.id.shoppingcart_goodsadd);
        tap(panel, "苹果汁", R.id.shoppingcart_goodsreduce);
        // In the panel, 101 goes up to 2 and 102 down to 1, so the total is 2 × 6.5 + 5.0 = 18.00
        // at 1.00 kg.
        assertEquals("[苹果汁, ¥ 5.0, -, 1, +, 鲜榨橙汁, ¥ 6.5, -, 2, +]", visibleTexts(panel).toString());
        assertEquals("(已选 3 件,共 1.00 KG) ¥18.00 15.00元起送，基础运费5.00元", text(shop, R.id.shop_cart_title) + " "
                + text(shop, R.id.shoppingcart_allprice) + " " + text(shop, R.id.shoppingcart_freight));
        tap(shop, R.id.iv_car); // closes the panel, sends the changes
        waitCart(user, "{101=2, 102=1}");
    }

    @Test
    public void theCartStopsAtTheStock() throws Exception {
        String user = signIn("13800007005", "secret7");
        ShopHomeActivity shop = openShop(startApp(), "武林广场小卖部1").get();
        ListView goods = (ListView) shop.findViewById(R.id.shop_goods_list);
        tapRow((ExpandableListView) shop.findViewById(R.id.shop_goods_categorylist), "茶饮");
        // The first add sets the count to 1, and two increments reach the stock of 3.
        tap(goods, "茉莉绿茶", R.id.shop_goods_listitem_add); // 3 in stock
        tap(goods, "茉莉绿茶", R.id.shop_goods_listitem_addnum);
        tap(goods, "茉莉绿茶", R.id.shop_goods_listitem_addnum);
        ShadowToast.reset();
        // A fourth add is refused with a toast and the count stays at 3.
        tap(goods, "茉莉绿茶", R.id.shop_goods_listitem_addnum);
        waitToast("超出库存");
        assertEquals("[茉莉绿茶, ¥3.0, -, 3, +]", visibleTexts(row(goods, "茉莉绿茶")).toString());
        tap(shop, R.id.rl_car);
        waitCart(user, "{104=3}");
        ShadowToast.reset();
        // The panel's add is held to the same stock.
        tap((ListView) shop.findViewById(R.id.desc), "茉莉绿茶", R.id.shoppingcart_goodsadd);
        waitToast("超出库存");
        assertEquals("3", text(shop, R.id.shoppingcart_goodsnums));
    }

    @Test
    public void aGuestsCartIsCarriedIntoTheUsersCartAtALoginFromCheckout() throws Exception {
        String user = signIn("13800007002", "secret7");
        // Signing in first makes the account exist. Marking the app logged out then makes the shop
        // treat the visitor as a guest.
        UserInfoStorageManager.instance().saveIs_Login(app(), "0");
        ActivityController<ShopHomeActivity> c = openShop(startApp(), "武林广场小卖部1");
        ListView goods = (ListView) c.get().findViewById(R.id.shop_goods_list);
        tap(goods, "鲜榨橙汁", R.id.shop_goods_listitem_add);
        tap(goods, "鲜榨橙汁", R.id.shop_goods_listitem_addnum);
        tap(c.get(), R.id.rl_car); // kept on the device only
        tap(c.get(), R.id.tv_jiesuan);
        ActivityController<LoginActivity> login = next(c, LoginActivity.class);
        // The login screen is told it was opened from the shop.
        assertEquals("shophome", login.getIntent().getStringExtra("from"));
        type(login.get(), R.id.et_telephone, "13800007002");
        type(login.get(), R.id.et_pwd, "secret7");
        clickText(login.get(), "登录");
        // After login, going back to the shop carries the device cart into the user's server cart,
        // which ends as 101 twice.
        back(login, c, true);
        waitCart(user, "{101=2}");
        waitText(c.get().findViewById(R.id.rl_car), "2");
        // With the cart carried over and no address stored, checkout now opens NewUserAddress.
        tap(c.get(), R.id.tv_jiesuan); // the next check: an address
        waitForActivity(NewUserAddress.class);
    }

    @Test
    public void selectCartLinesAndClearTheCart() throws Exception {
        String user = signIn("13800007003", "secret7");
        // The cart is seeded on the server, so the shop shows 3 before any tap.
        post("/api/cart", "cart_info", "{\"canteen_id\":1,\"user_id\":" + user + ",\"cart\":[{\"goods_id\":101,\"count\":2},"
                + "{\"goods_id\":102,\"count\":1}]}");
        ShopHomeActivity shop = openShop(startApp(), "武林广场小卖部1").get();
        waitText(shop.findViewById(R.id.rl_car), "3");
        tap(shop, R.id.rl_car);
        tap(shop, R.id.cb_all); // the box starts unticked with every line ticked
        // The second tap unticks every line, leaving 0 selected at 0.00.
        tap(shop, R.id.cb_all);
        assertEquals("¥0.00 (已选 0 件,共 0.00 KG)", text(shop, R.id.shoppingcart_allprice) + " " + text(shop, R.id.shop_cart_title));
        // Ticking 102 alone selects 5.00 at 0.30 kg.
        tap((ListView) shop.findViewById(R.id.desc), "苹果汁", R.id.cb_ys);
        assertEquals("¥5.00 (已选 1 件,共 0.30 KG)", text(shop, R.id.shoppingcart_allprice) + " " + text(shop, R.id.shop_cart_title));
        tap(shop, R.id.deleter_all_cartgoods);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否要清空购物车?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Declining the clear leaves the server's cart as seeded.
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        waitCart(user, "{101=2, 102=1}");
        tap(shop, R.id.deleter_all_cartgoods);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming empties the cart on the server and in the kept copy, and the cart count drops
        // to 0.
        waitCart(user, "{}");
        waitText(shop.findViewById(R.id.rl_car), "0");
    }

    @Test
    public void goToCheckoutThroughItsChecksInOrder() throws Exception {
        String user = signIn("13800007004", "secret7");
        ActivityController<ShopHomeActivity> c = openShop(startApp(), "武林广场小卖部1");
        ShopHomeActivity shop = c.get();
        ListView goods = (ListView) shop.findViewById(R.id.shop_goods_list);
        tap(goods, "苹果汁", R.id.shop_goods_listitem_add);
        tap(shop, R.id.tv_jiesuan); // 5.00 is below the start price, but there is no address yet
        ActivityController<NewUserAddress> address = next(c, NewUserAddress.class);
        fillAddress(address, "张三", "13800007004", "体育场路公寓", "3-101");
        back(address, c, true);
        final Object menu = field(shop, "homeFragment");
        // The shop's menu must hold the new address before checkout is tapped again, or the
        // address check would fire instead of the price check.
        waitUntil("the new address in the shop", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                UserAddressListBean addresses = (UserAddressListBean) field(menu, "addressListBean");
                return addresses != null && !addresses.getData().isEmpty();
            }
        });
        ShadowToast.reset();
        tap(shop, R.id.tv_jiesuan);
        // With an address stored, the start-price check is the one that stops 5.00 against 15.00.
        waitToast("还没有满足起送价格哟~~~");
        tap(shop, R.id.rl_car);
        tap(shop, R.id.cb_all);
        tap(shop, R.id.cb_all); // with no line ticked checkout greys out
        // With nothing ticked, checkout is not clickable.
        assertFalse(shop.findViewById(R.id.tv_jiesuan).isClickable());
        tap((ListView) shop.findViewById(R.id.desc), "苹果汁", R.id.cb_ys);
        waitCart(user, "{102=1}"); // the cart's reply lands before more goods are added
        tap(shop, R.id.iv_car);
        tap(goods, "苹果汁", R.id.shop_goods_listitem_addnum);
        tap(goods, "苹果汁", R.id.shop_goods_listitem_addnum); // 15.00, the start price
        tap(shop, R.id.tv_jiesuan);
        Intent submit = next(c, SubmitOrderActivity.class).getIntent();
        assertEquals("{\"canteen_id\":1,\"user_id\":" + user + ",\"remarks\":\"\",\"address_id\":0,\"cart\":[{\"goods_id\":102}]}",
                new Gson().toJson(submit.getSerializableExtra("userOrderInfo")));
        assertEquals("张三", ((UserAddressListBean) submit.getSerializableExtra("addressBean")).getData().get(0).getConsignee());
    }

    /** The shop's title and the cart do not come: the screen is not left covered, and adding goods keeps the shop open. */
    @Test
    public void aShopWhoseTitleAndCartFailed() throws Exception {
        // The shop's title request (showActivy) and the cart request both get a 500.
        server.answer("/api/showActivy", "500");
        server.answer("/api/cart", "500");
        ShopHomeActivity shop = openShop(startApp(), "武林广场小卖部1").get();
        ListView goods = (ListView) shop.findViewById(R.id.shop_goods_list);
        row(goods, "苹果汁");
        waitForQuiet();
        // The loading cover is not left showing after both requests fail.
        assertFalse(shop.findViewById(R.id.loading_layout).isShown());
        tap(goods, "苹果汁", R.id.shop_goods_listitem_add);
        // Adding goods after the failed cart reply leaves the shop screen open.
        assertFalse(shop.isFinishing());
    }

    /** The open cart's last line taken out. */
    @Test
    public void takeTheLastLineOutOfTheOpenCart() throws Exception {
        String user = signIn("13800007006", "secret7");
        ShopHomeActivity shop = openShop(startApp(), "武林广场小卖部1").get();
        tap((ListView) shop.findViewById(R.id.shop_goods_list), "苹果汁", R.id.shop_goods_listitem_add);
        tap(shop, R.id.rl_car);
        waitCart(user, "{102=1}");
        ListView panel = (ListView) shop.findViewById(R.id.desc);
        tap(panel, "苹果汁", R.id.shoppingcart_goodsreduce); // the panel closes on the empty cart
        // Both the bottom count and the panel's row count drop to 0.
        assertEquals("0 0", text(shop, R.id.shoppingcart_goodsnums_bottom) + " " + panel.getCount());
    }
}
