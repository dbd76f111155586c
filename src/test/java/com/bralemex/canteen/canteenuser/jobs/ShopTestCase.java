/*
 * Drives the app through Robolectric the way a user would: each step taps a real view or list row,
 * then moves activity controllers through their lifecycle the way a device would. openShop, region
 * and fillAddress chain next and back, which carry the started intent forward and the finished
 * screen's result back. A caller must therefore hold the controller of the screen on top and hand
 * it on in order. Taps always idle the main looper first, and the row, text, toast and finish
 * waits all poll through waitUntil with a description naming what was awaited.
 */
package com.bralemex.canteen.canteenuser.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.bralemex.canteen.canteenuser.AppTestCase;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.MainActivity;
import com.bralemex.canteen.canteenuser.activity.NewUserAddress;
import com.bralemex.canteen.canteenuser.activity.SearchAddressActivity;
import com.bralemex.canteen.canteenuser.activity.ShopHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the shop and order jobs as a user takes them; a tall screen, so every row of a list is laid out. */
@Config(qualifiers = "w400dp-h2400dp")
public abstract class ShopTestCase extends AppTestCase {

    /**
     * Reads a field declared on the owner's own runtime class by reflection, so an inherited field
     * is not found and getDeclaredField throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Taps the shop's marker on the map, then the info window's button into the shop. */
    static ActivityController<ShopHomeActivity> openShop(MainActivity main, String title) {
        ViewGroup map = (ViewGroup) main.findViewById(R.id.map);
        // Every marker icon whose content description equals the title is tapped; getChildCount is
        // read on each pass, so the info window a tap adds is counted too.
        for (int i = 0; i < map.getChildCount(); i++)
            if (map.getChildAt(i) instanceof ImageView && title.equals(map.getChildAt(i).getContentDescription()))
                tap(map.getChildAt(i));
        // An info window is a child that is not an ImageView yet carries a Marker tag; its
        // main_pop_btn1 is the button that opens the shop.
        for (int i = 0; i < map.getChildCount(); i++)
            if (!(map.getChildAt(i) instanceof ImageView) && map.getChildAt(i).getTag() instanceof Marker)
                tap(map.getChildAt(i).findViewById(R.id.main_pop_btn1));
        // Passing null as from means the main screen is not paused here.
        return next(null, ShopHomeActivity.class);
    }

    /** The user goes on to the screen the app started: the current one pauses, the next one starts. */
    static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
        waitForActivity(type);
        // getNextStartedActivity takes the oldest started intent not yet read, so successive calls
        // to next get screens in the order the app started them.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (from != null) from.pause();
        // a device lays the screen out (making its pages' fragments) before a reply to what onResume asks can come
        ActivityController<T> c = Robolectric.buildActivity(type, intent).create().start().postCreate(null).visible();
        // Runs 100 ms of main-looper time between becoming visible and resuming, so work posted
        // while the screen was built and laid out has run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return c.resume();
    }

    /** The screen has finished: its result goes back when one was asked for, and the screen below resumes. */
    static void back(final ActivityController<?> from, ActivityController<?> to, boolean forResult) {
        // Polls isFinishing, so a screen that finishes only after queued work is still seen before
        // its result is read.
        waitUntil(from.get().getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
            public Boolean call() {
                return from.get().isFinishing();
            }
        });
        // receiveResult matches the finished screen's own starting intent to its request code and
        // calls onActivityResult on the screen below with the code and data from setResult.
        if (forResult)
            shadowOf(to.get()).receiveResult(from.getIntent(), shadowOf(from.get()).getResultCode(),
                    shadowOf(from.get()).getResultIntent());
        from.pause().stop().destroy();
        to.resume();
    }

    /** Fills the address form: name, phone, the region found in the place search, the house number; saves. */
    static void fillAddress(ActivityController<NewUserAddress> form, String name, String mobile, String place, String house) {
        type(form.get(), R.id.newuser_address_edit_name, name);
        type(form.get(), R.id.newuser_address_edit_mobile, mobile);
        region(form, place);
        type(form.get(), R.id.newuser_address_edit_address, house);
        save(form.get(), "添加地址成功");
    }

    /** Picks the address form's region: the place found in the place search of the first open city. */
    static void region(ActivityController<NewUserAddress> form, String place) {
        tap(form.get(), R.id.newuser_address_seleter_address);
        ActivityController<SearchAddressActivity> search = next(form, SearchAddressActivity.class);
        waitText(search.get().getWindow().getDecorView(), "杭州市");
        type(search.get(), R.id.search_address_etaddress, place);
        tapRow((ListView) search.get().findViewById(R.id.search_address_listview), place);
        // true because the picked place comes back to the form as the search screen's result.
        back(search, form, true);
    }

    /** Taps the address form's save; waits for the toast it answers with. */
    static void save(NewUserAddress form, String toast) {
        // Clearing the toast record first keeps a toast from an earlier save from satisfying the
        // wait.
        ShadowToast.reset();
        tap(form, R.id.newuser_address_commit);
        waitToast(toast);
    }

    /** A tap a second after the last one (the app drops double taps), on a view the user can see and tap; waits for its replies. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Fails when the view or an ancestor is hidden or the view takes no clicks, since
        // performClick alone would still run its listener.
        assertTrue(view + " can be tapped", view.isShown() && view.isClickable());
        view.performClick();
        waitForQuiet();
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Taps a view in the row of a list that shows the text. */
    static void tap(AbsListView list, String text, int id) {
        tap(row(list, text).findViewById(id));
    }

    /** The laid-out row of a list that shows the text. */
    static View row(final AbsListView list, final String text) {
        // A one-slot array lets the anonymous Callable hand back the row, since it can capture
        // only effectively final locals.
        final View[] found = new View[1];
        waitUntil("a row \"" + text + "\"", new Callable<Boolean>() {
            public Boolean call() {
                // Only children the list has laid out are searched, so a row outside the laid-out
                // area is never found.
                for (int i = 0; i < list.getChildCount(); i++) {
                    ArrayList<View> views = new ArrayList<>();
                    // FIND_VIEWS_WITH_TEXT matches text that contains the search text, ignoring
                    // case, so the equals check below keeps only exact matches; the cast assumes
                    // every hit is a TextView.
                    list.getChildAt(i).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
                    for (View v : views)
                        if (((TextView) v).getText().toString().equals(text)) found[0] = list.getChildAt(i);
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Goes through performItemClick rather than clicking the row view, so the list's item listener
     * gets the position and id. Unlike tap, it neither checks that the row can be seen nor waits
     * for quiet afterwards.
     */
    static void tapRow(AbsListView list, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = row(list, text);
        // The adapter position is the child index plus the first visible position; for example,
        // child 2 with first visible 0 gives 2.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static void waitText(final View root, final String text) {
        waitUntil("\"" + text + "\" on screen", new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(root).contains(text);
            }
        });
    }

    /** Waits for the toast, shown after the last ShadowToast.reset(). */
    static void waitToast(final String text) {
        waitUntil("the toast \"" + text + "\"", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }
}
