/*
 * Exercises search from the main screen: the hot-term strip and the history list in
 * SearchActivity, the result list in SearchResultListActivity, and the jumps into
 * ShopHomeActivity. It also covers the ordering rules of DBTool's history table. SearchActivity is
 * kept under a controller so the test can stop and restart it, and the history shown below is read
 * only after each restart. History rows store a time string to the second, so searches whose order
 * matters are spaced by a one-second sleep. The fixed phone-sized screen gives the views real
 * sizes for taps that depend on layout, such as the clear icon.
 */
package com.bralemex.canteen.canteenuser.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.bralemex.canteen.canteenuser.AppTestCase;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.MainActivity;
import com.bralemex.canteen.canteenuser.activity.SearchActivity;
import com.bralemex.canteen.canteenuser.activity.SearchResultListActivity;
import com.bralemex.canteen.canteenuser.activity.ShopHomeActivity;
import com.bralemex.canteen.canteenuser.bean.HistoryBean;
import com.bralemex.canteen.canteenuser.utils.DBTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search jobs (34, 35), from the app's start, and the search history's rules; on a phone-sized screen. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SearchJobsTest extends AppTestCase {

    @Test
    public void searchShopsAndGoodsWithHistoryAndHotTerms() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.main_search_layout).performClick();
        ActivityController<SearchActivity> searching = followController(SearchActivity.class);
        SearchActivity search = searching.get();
        ViewGroup hot = search.findViewById(R.id.hotsearch);
        // The hot terms for 杭州市 fill the strip with five children.
        waitUntil("the hot terms of 杭州市", () -> hot.getChildCount() == 5);
        assertEquals(Arrays.asList("橙汁", "面包", "薯片", "纯净水", "牛奶"), visibleTexts(hot));

        // An empty box is refused with a toast and starts no activity.
        clickText(search, "搜索");
        assertEquals("搜索词不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        EditText box = search.findViewById(R.id.et_search);
        box.setText("笔记本");
        box.requestFocus();
        // The tap lands 5 px inside the right padding edge, where the clear icon is drawn. It
        // empties the box instead of searching.
        tap(box, box.getWidth() - box.getPaddingRight() - 5); // the clear icon
        assertEquals("", box.getText().toString());
        // The padded term is searched as 薯片, the form the history list shows later.
        box.setText(" 薯片 ");
        clickText(search, "搜索");
        // The search screen is paused and stopped as the results open, so that restart and resume
        // later bring it back the way a user returning would.
        searching.pause().stop();
        SearchResultListActivity results = follow(SearchResultListActivity.class);
        ListView list = results.findViewById(R.id.lv_search_list);
        waitUntil("the shops with 薯片", () -> visibleTexts(list).contains("原味薯片"));
        assertEquals("搜索成功", ShadowToast.getTextOfLatestToast());
        List<String> row = visibleTexts(list.getChildAt(0));
        // The first shop's iv_isbusiness is selected in this result.
        assertTrue(list.getChildAt(0).findViewById(R.id.iv_isbusiness).isSelected());
        assertEquals(Arrays.asList("武林广场小卖部", "1件商品", "起送¥15.00", "基础运费¥5.00"), row.subList(0, 4));
        // The distance depends on computed location, so only its form is checked.
        assertTrue(row.get(4), row.get(4).matches("距离\\d+m"));
        assertEquals(Arrays.asList("满30减5; 满50减10", "满40元,包邮", "新客满15立减3", "满60元,赠送纸巾一包", "原味薯片", "¥7.50"),
                row.subList(5, row.size()));

        Thread.sleep(1000); // the history keeps time to the second
        EditText bar = results.findViewById(R.id.et_search);
        bar.setText("小卖部");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 小卖部 matches nine goods in the first shop. Five show until the more text expands the list
        // to nine, then the same control, now 收起, collapses it back to five.
        waitUntil("the shops named 小卖部", () -> visibleTexts(list).contains("查看更多(9)"));
        View shop = list.getChildAt(0);
        ListView goods = shop.findViewById(R.id.mlv_goods);
        assertEquals(5, goods.getAdapter().getCount());
        shop.findViewById(R.id.searchresult_listitem_moretext).performClick();
        assertEquals(9, goods.getAdapter().getCount());
        assertTrue(visibleTexts(shop).contains("收起"));
        shop.findViewById(R.id.searchresult_listitem_moretext).performClick();
        assertEquals(5, goods.getAdapter().getCount());

        // Letting the looper run lays out the goods rows so getChildAt finds them.
        settle();
        goods.getChildAt(2).performClick(); // 冰红茶: 饮料 / 茶饮
        Intent shown = shadowOf(app()).getNextStartedActivity();
        assertEquals(ShopHomeActivity.class.getName(), shown.getComponent().getClassName());
        // The goods tap opens the shop with these four int extras, all read with 0 as the default.
        assertEquals(Arrays.asList(1, 1, 12, 1), Arrays.asList(shown.getIntExtra("cantentId", 0),
                shown.getIntExtra("cate_id", 0), shown.getIntExtra("category_id", 0), shown.getIntExtra("isbus", 0)));
        // Tapping the shop's header row opens the shop without extra category ids and finishes the
        // results screen.
        shop.findViewById(R.id.ll_item1).performClick();
        assertTrue(results.isFinishing());
        shown = shadowOf(app()).getNextStartedActivity();
        assertEquals(ShopHomeActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(Arrays.asList(1, 1), Arrays.asList(shown.getIntExtra("cantentId", 0), shown.getIntExtra("isbus", 0)));

        searching.restart().resume();
        ListView history = search.findViewById(R.id.lv_hotsearch);
        settle();
        // After the restart, the history shows the newest term first: 小卖部, searched after 薯片.
        assertEquals(Arrays.asList("小卖部", "薯片"), visibleTexts(history));
        // The iv on the second row deletes 薯片 from the history.
        history.getChildAt(1).findViewById(R.id.iv).performClick();
        settle();
        assertEquals(Arrays.asList("小卖部"), visibleTexts(history));

        // Tapping a history row searches it again, and the table still holds it once.
        history.getChildAt(0).performClick();
        assertEquals("小卖部", shadowOf(app()).getNextStartedActivity().getStringExtra("shop_name"));
        assertEquals(Arrays.asList("小卖部"), names(DBTool.query(app())));
        // The sleep keeps the next search's time strictly later than 小卖部's.
        Thread.sleep(1000);
        // A hot term also searches and enters the history, here as the newest.
        hot.getChildAt(1).performClick();
        assertEquals("面包", shadowOf(app()).getNextStartedActivity().getStringExtra("shop_name"));
        searching.pause().stop(); // the results open, and the user comes back
        searching.restart().resume();
        settle();
        assertEquals(Arrays.asList("面包", "小卖部"), visibleTexts(history));
        // Clearing hides the list and empties the table.
        clickText(search, "清空历史记录");
        assertFalse(history.isShown());
        assertTrue(DBTool.query(app()).isEmpty());
    }

    @Test
    public void searchGoodsInOneShop() throws Exception {
        MainActivity main = startApp();
        ViewGroup map = main.findViewById(R.id.map);
        // Shop 1's map marker is found by its content description. The popup's first button then
        // opens the shop.
        for (int i = 0; i < map.getChildCount(); i++)
            if ("武林广场小卖部1".equals(map.getChildAt(i).getContentDescription())) map.getChildAt(i).performClick();
        map.findViewById(R.id.main_pop_btn1).performClick();
        ShopHomeActivity home = follow(ShopHomeActivity.class);
        home.findViewById(R.id.shop_home_search).performClick();
        SearchActivity search = follow(SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("茶");
        clickText(search, "搜索");
        // peek leaves the intent in place for follow to consume.
        Intent next = shadowOf(app()).peekNextStartedActivity();
        // An in-shop search carries the search_inshop flag, canteen id 1 and the term.
        assertEquals(Arrays.asList("search_inshop", "1", "茶"), Arrays.asList(next.getStringExtra("search_inshop"),
                next.getStringExtra("canteen_id"), next.getStringExtra("shop_name")));
        SearchResultListActivity results = follow(SearchResultListActivity.class);
        ListView list = results.findViewById(R.id.lv_search_list);
        waitUntil("the shop's teas", () -> visibleTexts(list).contains("冰红茶"));
        // An in-shop search lists one shop row only, holding just that shop's matching goods.
        assertEquals(1, list.getAdapter().getCount());
        List<String> row = visibleTexts(list.getChildAt(0));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("武林广场小卖部", "2件商品", "冰红茶", "¥3.50", "茉莉绿茶", "¥3.00")));
        assertFalse(row.contains("鲜榨橙汁"));

        Thread.sleep(1000); // the history keeps time to the second
        EditText bar = results.findViewById(R.id.et_search);
        // A term with no match in this shop gives a toast and hides the list. Both terms still
        // enter the history, newest first.
        bar.setText("可乐"); // sold in 上海市 only
        clickText(results, "搜索");
        waitUntil("the shop's answer", () -> "本店没有找到\"可乐\"".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.isShown());
        assertEquals(Arrays.asList("可乐", "茶"), names(DBTool.query(app())));
    }

    /** The history is newest first, and searching a kept term again keeps it once, as the newest. */
    @Test
    public void historyIsNewestFirstAndKeepsEachTermOnce() {
        // Rows go in out of time order; query returns them sorted by time, newest first.
        DBTool.insert(app(), history("面包", "20240101080000"));
        DBTool.insert(app(), history("薯片", "20240102080000"));
        DBTool.insert(app(), history("牛奶", "20231231230000"));
        assertEquals(Arrays.asList("薯片", "面包", "牛奶"), names(DBTool.query(app())));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app(), SearchActivity.class).putExtra("city_name", "杭州市")).setup().get();
        // setSearch on a kept term moves it to the top instead of adding a second row.
        search.setSearch("面包");
        assertEquals(Arrays.asList("面包", "薯片", "牛奶"), names(DBTool.query(app())));
    }

    private static HistoryBean history(String name, String time) {
        HistoryBean bean = new HistoryBean();
        bean.history_name = name;
        bean.history_time = time;
        return bean;
    }

    private static List<String> names(List<HistoryBean> rows) {
        List<String> out = new ArrayList<>();
        for (HistoryBean row : rows) out.add(row.history_name);
        return out;
    }

    /**
     * A down and an up at the same x, vertically centred, 50 ms apart, so the view's touch
     * handling sees a tap at that spot.
     */
    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    /** Lets the main looper's clock run on a little, so a frame lays the views out. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The next started activity, launched for real, with its controller to take it through the back stack. */
    private static <T extends Activity> ActivityController<T> followController(Class<T> type) {
        // Consumes the next started intent and checks its class before building from it.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs create through resume. The returned controller can later pause, stop, restart
        // and resume the same instance.
        return Robolectric.buildActivity(type, next).setup();
    }
}
