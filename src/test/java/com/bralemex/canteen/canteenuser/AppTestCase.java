/*
 * Base class for the app's Robolectric tests. It starts one CanteenServer per JVM and points the
 * app's three base URLs at it through system properties, then offers helpers that drive the app as
 * a user would. startApp walks the splash guide into MainActivity. waitUntil pumps the main looper
 * in real time, so replies from background threads get handled. follow turns the app's next
 * started intent into a live activity, and signIn and post set up server state directly over HTTP.
 * Tests begin with startApp or launch, then call follow and the wait helpers in the order the
 * screens appear.
 */
package com.bralemex.canteen.canteenuser;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import android.support.v4.view.ViewPager;

import canteenserver.CanteenServer;
import com.bralemex.canteen.canteenuser.activity.MainActivity;
import com.bralemex.canteen.canteenuser.activity.SplashActivity;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server stand-in, started once per JVM on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Coordinates of the GPS fix handed to the location manager in grantPermissionsAndLocate.
     */
    public static final double LAT = 30.2741, LNG = 120.1551;
    /**
     * Static, so every test class in the JVM shares one server; resetServer puts it back after
     * each test.
     */
    protected static CanteenServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The null check keeps each later @BeforeClass from starting a second server, so the
        // properties are set once and every class sees the same URL.
        if (server == null) {
            server = CanteenServer.start(0);
            System.setProperty("canteen.api", server.url());
            System.setProperty("canteen.file", server.url());
            System.setProperty("canteen.pay", server.url());
        }
    }

    /** Each test starts with every endpoint answering from the server's state. */
    @After
    public void resetServer() {
        server.reset();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What a user does on the first start: grant every permission the app asks for, and have a GPS fix. */
    protected static void grantPermissionsAndLocate() {
        // Granting everything up front means the app's runtime permission checks pass without any
        // dialog.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // Both providers are enabled, but only GPS gets a last known location, stamped with the
        // current time.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The app's start as a user goes through it: the guide, the permissions, then the map of the shops near the fix. */
    protected static MainActivity startApp() {
        // Permissions and the fix are set before the splash is built, so they are in place from
        // its first lifecycle call.
        grantPermissionsAndLocate();
        SplashActivity splash = launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
        // the first start shows the guide; its last page's button asks for the permissions
        ViewPager guide = (ViewPager) splash.findViewById(R.id.splash_vp);
        // Index 2 is taken as the last guide page; passing false switches pages at once, and
        // idling the looper lets the pager lay that page out before it is searched.
        guide.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The start button is looked up in the pager's last child view.
        guide.getChildAt(guide.getChildCount() - 1).findViewById(R.id.start_activity_image).performClick();
        // The splash starts MainActivity later, so its intent is awaited before follow launches
        // it.
        waitForActivity(MainActivity.class);
        final MainActivity main = follow(MainActivity.class);
        // the shops come twice, after the fix and after their logos: wait until the map holds still
        final View[] newest = {null};
        final long[] since = {0};
        waitUntil("the shops on the map", new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup map = (ViewGroup) main.findViewById(R.id.map);
                // More than one child is required, so a map holding only one child counts as
                // empty; the last child is taken as the newest marker.
                View last = map.getChildCount() > 1 ? map.getChildAt(map.getChildCount() - 1) : null;
                if (last != newest[0]) {
                    newest[0] = last;
                    since[0] = System.currentTimeMillis();
                }
                // Ready only once the last child has been the same object for over 500 ms of wall
                // time; a second batch of markers replaces that child and restarts the timer.
                return last != null && System.currentTimeMillis() - since[0] > 500;
            }
        });
        return main;
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds (replies arrive on background threads). */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        // The budget is 15 s of wall time. Each pass advances the looper clock by 20 ms, then
        // sleeps 20 ms so background threads can post their replies.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                // Boolean.TRUE.equals treats a null result as false.
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition ends the wait at once, as an AssertionError that
            // names what was awaited.
            throw new AssertionError(what, e);
        }
        // On timeout, the last 40 log lines are printed to show what the app did, then the test
        // fails, quoting the newest toast.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem log : logs.subList(Math.max(0, logs.size() - 40), logs.size()))
            System.out.println(log.tag + ": " + log.msg + (log.throwable == null ? "" : " " + log.throwable));
        fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper until the app's requests are answered and handled: no new log line for 300 ms. */
    protected static void waitForQuiet() {
        // Starting at -1 makes the first poll always see a change and start the quiet timer.
        final int[] lines = {-1};
        final long[] since = {0};
        waitUntil("the app's requests to settle", new Callable<Boolean>() {
            public Boolean call() {
                if (ShadowLog.getLogs().size() != lines[0]) {
                    lines[0] = ShadowLog.getLogs().size();
                    since[0] = System.currentTimeMillis();
                }
                // Quiet means 300 ms without a new log line, so an app that logs nothing more
                // settles 300 ms after the first poll.
                return System.currentTimeMillis() - since[0] > 300;
            }
        });
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() runs create, start, postCreate, resume and visible, so the returned activity has
        // its views attached.
        return controller.setup().get();
    }

    /** The next activity the app started, launched for real. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be followed once; a different class fails the test instead of being skipped.
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        return launch(type, next);
    }

    protected static void waitForActivity(final Class<?> type) {
        waitUntil(type.getSimpleName() + " to start", new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued for the follow call that comes next.
                Intent next = shadowOf(app()).peekNextStartedActivity();
                return next != null && type.getName().equals(next.getComponent().getClassName());
            }
        });
    }

    /** Clicks the visible view that shows this text, as a user taps a labelled button. */
    protected static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (view.isShown() && view.hasOnClickListeners() && ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        throw new AssertionError("no visible \"" + text + "\" in " + visibleTexts(activity.getWindow().getDecorView()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of a view tree's visible TextViews, in order. */
    protected static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view skips its whole subtree; children are visited depth-first in
        // index order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** A user registered on the server and logged in on this device, as a login leaves it; answers the user id. */
    protected static String signIn(String phone, String password) throws Exception {
        // Goes through the same code check a user would, reading the code the server last issued
        // for this number.
        post("/api/sendMessage", "phone", phone);
        post("/api/checkCode", "phone", phone, "code", server.lastCode(phone));
        post("/api/userRegister", "telephone", phone, "password", password);
        JsonObject user = JsonParser.parseString(post("/api/checkLogin", "user_name", phone, "password", password))
                .getAsJsonObject().getAsJsonObject("data");
        // Writes the login flags straight into the app's storage, so the next activity finds a
        // logged-in user without any login screen; the password is not stored.
        UserInfoStorageManager storage = UserInfoStorageManager.instance();
        storage.saveUser_id(app(), user.get("user_id").getAsString());
        storage.saveTelephone(app(), phone);
        storage.saveIs_Login(app(), "1");
        return user.get("user_id").getAsString();
    }

    /** A form POST to the server stand-in, as the app would send it; answers the JSON text. */
    protected static String post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // keyValues alternates key and value; values are URL-encoded but keys are not, and an odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2)
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole body one token, and an empty body gives "".
        // getInputStream throws IOException for HTTP error statuses, which ends the caller.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
