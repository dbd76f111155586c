/*
 * Drives the account flows end to end through the real activities: logging in, registering,
 * resetting and changing a password, and logging out. It also covers the profile page and its
 * edits, sharing, about, calling support, clearing the image cache, and the input rules behind
 * these flows. Each test begins from startApp or openMine and moves between screens with follow.
 * It checks both the UI and the server's own answers, fetched with post. freshStart resets Glide
 * by reflection before each test, and toastsSeen lets waitToast accept only toasts newer than
 * those it has already matched.
 */
package com.bralemex.canteen.canteenuser.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.AppTestCase;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.AboutUsActivity;
import com.bralemex.canteen.canteenuser.activity.ApplicationShareActivity;
import com.bralemex.canteen.canteenuser.activity.ForgetPasswordActivity;
import com.bralemex.canteen.canteenuser.activity.LoginActivity;
import com.bralemex.canteen.canteenuser.activity.LoginDealActivity;
import com.bralemex.canteen.canteenuser.activity.MainActivity;
import com.bralemex.canteen.canteenuser.activity.MineActivity;
import com.bralemex.canteen.canteenuser.activity.ModifyPassWordActivity;
import com.bralemex.canteen.canteenuser.activity.MoreSetActivity;
import com.bralemex.canteen.canteenuser.activity.MyDataActivity;
import com.bralemex.canteen.canteenuser.activity.RegisterActivity;
import com.bralemex.canteen.canteenuser.activity.SplashActivity;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs, from the app's start. */
public class AccountJobsTest extends AppTestCase {
    /**
     * Count of toasts already matched by waitToast; it is reset per test so a toast from an
     * earlier wait cannot satisfy a later one with the same text.
     */
    private static int toastsSeen;

    /** Each test is a new start of the app, so Glide and its disk cache start anew too, in this test's cache dir. */
    @Before
    public void freshStart() throws Exception {
        toastsSeen = 0;
        // Glide is a process-wide singleton; tearing it down makes the next use build a new
        // instance instead of reusing the previous test's.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // Clearing the static wrapper makes Glide open a new disk cache, in this test's cache
        // directory.
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
    }

    @Test
    public void logInFromMyPage() throws Exception {
        // The user exists on the server, but Is_Login is set back to 0 so the me button leads to
        // the login screen.
        signIn("13800000001", "secret1");
        UserInfoStorageManager.instance().saveIs_Login(app(), "0");
        MainActivity main = startApp();
        main.findViewById(R.id.main_btn_me).performClick();
        final LoginActivity login = follow(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_telephone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("wrong1");
        clickText(login, "登录");
        // The wrong password must come back with the server's message before the right one is
        // typed.
        waitUntil("the server's message", new Callable<Boolean>() {
            public Boolean call() {
                return "密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        // Toggling the show-password box must switch the field to plain text.
        login.findViewById(R.id.cb_isshow).performClick();
        assertShownAsText((EditText) login.findViewById(R.id.et_pwd));
        clickText(login, "登录");
        waitUntil("the login", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("1", UserInfoStorageManager.instance().getIs_Login(app()));
        assertEquals("13800000001", UserInfoStorageManager.instance().getTelephone(app()));
        // No stored preference value may equal the password.
        assertFalse(UserInfoStorageManager.instance().getSP(app()).getAll().containsValue("secret1"));
    }

    @Test
    public void register() throws Exception {
        // Registering this number first makes step one report it as taken.
        registered("13755500001", "secret1");
        RegisterActivity reg = openRegister(startApp());
        type(reg, R.id.et_telephone, "13755500001");
        reg.findViewById(R.id.bt_firstnext).performClick();
        PopupWindow popup = waitPopup(R.id.tv_getpass);
        assertTrue(visibleTexts(popup.getContentView()).contains("该手机号已注册"));
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());

        type(reg, R.id.et_telephone, "13755500002");
        reg.findViewById(R.id.bt_firstnext).performClick();
        waitShown(reg.findViewById(R.id.view2));
        assertEquals("已发送一条带验证码的短信至13755500002", text(reg, R.id.tv_sendmessage));
        final TextView resend = (TextView) reg.findViewById(R.id.bt_sendcode);
        assertFalse(resend.isEnabled());
        // Right after the code is sent, the resend button is disabled and shows a seconds count
        // such as "60s".
        assertTrue(resend.getText().toString().matches("\\d+s"));
        // Advancing the looper clock by 61 s runs the whole countdown without real waiting, after
        // which the button offers a resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", resend.getText().toString());
        resend.performClick();
        waitUntil("the countdown again", new Callable<Boolean>() {
            public Boolean call() {
                return !resend.isEnabled();
            }
        });

        // The code is read from the server, as no SMS is sent here.
        type(reg, R.id.et_code, server.lastCode("13755500002"));
        reg.findViewById(R.id.bt_secondnext).performClick();
        waitShown(reg.findViewById(R.id.view3));
        assertEquals("你注册的手机号为：13755500002", text(reg, R.id.tv_message));
        type(reg, R.id.et_password, "secret2");
        reg.findViewById(R.id.cb_isshow).performClick();
        assertShownAsText((EditText) reg.findViewById(R.id.et_password));
        reg.findViewById(R.id.bt_finish).performClick();
        waitToast("注册成功");
        // A successful registration starts LoginActivity, which is followed here.
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.et_telephone, "13755500002");
        type(login, R.id.et_pwd, "secret2");
        clickText(login, "登录");
        waitForActivity(MainActivity.class);
        assertEquals("13755500002", UserInfoStorageManager.instance().getTelephone(app()));
    }

    @Test
    public void readTheAgreement() throws Exception {
        RegisterActivity reg = openRegister(startApp());
        clickText(reg, "注册即表示同意《用户协议》");
        LoginDealActivity deal = follow(LoginDealActivity.class);
        WebView web = (WebView) deal.findViewById(R.id.web_logindeal);
        // Checks both that the web view was pointed at the bundled asset and that the asset holds
        // the agreement's title text.
        assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(new String(app().getAssets().open("agreement.html").readAllBytes(), "UTF-8").contains("用户协议"));
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        registered("13755500003", "oldpass1");
        RegisterActivity reg = openRegister(startApp());
        type(reg, R.id.et_telephone, "13755500003");
        reg.findViewById(R.id.bt_firstnext).performClick();
        // Tapping the popup's tv_getpass leads to the forgotten-password screen with the number
        // carried over.
        waitPopup(R.id.tv_getpass).getContentView().findViewById(R.id.tv_getpass).performClick();
        ForgetPasswordActivity forget = follow(ForgetPasswordActivity.class);
        assertEquals("13755500003", text(forget, R.id.et_phone));
        forget.findViewById(R.id.bt_onenext).performClick();
        waitShown(forget.findViewById(R.id.viewtwo));
        assertEquals("已发送一条带验证码的短信至13755500003", text(forget, R.id.tv_sendmsg));
        type(forget, R.id.et_code, server.lastCode("13755500003"));
        forget.findViewById(R.id.bt_twonext).performClick();
        waitShown(forget.findViewById(R.id.viewthree));
        type(forget, R.id.et_repwd, "newpass1");
        forget.findViewById(R.id.cb_isshowpwd).performClick();
        assertShownAsText((EditText) forget.findViewById(R.id.et_repwd));
        forget.findViewById(R.id.bt_refinish).performClick();
        waitToast("修改密码成功");
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("13755500003", text(login, R.id.et_telephone));
        // On the server side, the new password logs in with code 200 and the old one gets 401.
        assertEquals("200", login("13755500003", "newpass1").get("code").getAsString());
        assertEquals("401", login("13755500003", "oldpass1").get("code").getAsString());
        type(login, R.id.et_pwd, "newpass1");
        clickText(login, "登录");
        waitForActivity(MainActivity.class);
    }

    @Test
    public void startWithoutAKeyOffersARetry() throws Exception {
        // This test starts the splash itself instead of using startApp, so it grants permissions
        // here; appstate 1 lets the splash go on to MainActivity without the guide.
        grantPermissionsAndLocate();
        Utils.getSpUtils().put("appstate", 1);
        // Two failing answers to /api/key, an error code and then a 200 whose sign_key is empty,
        // must each bring up a retry dialog.
        for (String answer : new String[]{"{\"code\":500,\"message\":\"\"}", "{\"code\":200,\"data\":{\"sign_key\":\"\"}}"}) {
            // The stored key is cleared each round, so the splash asks the server again.
            Utils.getSpUtils().put("key", "");
            server.answer("/api/key", answer);
            launch(SplashActivity.class, new Intent(app(), SplashActivity.class));
            waitUntil("the retry dialog", new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            // The canned answer is withdrawn before button1, the dialog's positive button, is
            // pressed; the test then expects the retry to reach MainActivity.
            server.answer("/api/key", null);
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            waitForActivity(MainActivity.class);
            // The MainActivity intent is taken off the queue, so the next round's wait sees a
            // fresh one.
            shadowOf(app()).getNextStartedActivity();
        }
    }

    @Test
    public void changePassword() throws Exception {
        MineActivity mine = openMine("13755500004", "secret4");
        clickText(mine, "修改登录密码");
        ModifyPassWordActivity modify = follow(ModifyPassWordActivity.class);
        type(modify, R.id.et_pwdoriginal, "secret4");
        type(modify, R.id.et_pwdnew, "newpass4");
        type(modify, R.id.et_pwdonce, "newpass4");
        clickText(modify, "提交");
        waitToast("修改密码成功");
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("200", login("13755500004", "newpass4").get("code").getAsString());
        // Closing login after a password change leaves the user logged out and goes on to
        // MainActivity.
        clickText(login, "关闭");
        assertEquals("0", UserInfoStorageManager.instance().getIs_Login(app()));
        follow(MainActivity.class);
    }

    @Test
    public void logOut() throws Exception {
        MineActivity mine = openMine("13755500005", "secret5");
        mine.findViewById(R.id.ll_MoreSet).performClick();
        MoreSetActivity more = follow(MoreSetActivity.class);
        clickText(more, "退出登录");
        waitForActivity(MainActivity.class);
        assertEquals("0", UserInfoStorageManager.instance().getIs_Login(app()));
        // After logout, the me button leads to the login screen and not to my page.
        follow(MainActivity.class).findViewById(R.id.main_btn_me).performClick();
        follow(LoginActivity.class);
    }

    @Test
    public void myPageAfterLogIn() throws Exception {
        registered("13755500006", "secret6");
        String id = login("13755500006", "secret6").getAsJsonObject("data").get("user_id").getAsString();
        // The profile is set on the server before the app starts, so my page must show it after
        // logging in.
        post("/api/set_user_info", "user_id", id, "nick_name", "小六", "photo", server.url() + "/img/logo_1.png");
        MainActivity main = startApp();
        main.findViewById(R.id.main_btn_me).performClick();
        // The intent is peeked, not taken, so it can later be passed to receiveResult as the
        // request that login answers.
        Intent toLogin = shadowOf(app()).peekNextStartedActivity();
        final LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.et_telephone, "13755500006");
        type(login, R.id.et_pwd, "secret6");
        clickText(login, "登录");
        waitFinishing(login);
        // Login's result code is delivered to main by hand, after which main starts MineActivity.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        final MineActivity mine = follow(MineActivity.class);
        assertEquals("小六", text(mine, R.id.tv_nick));
        waitPhoto((ImageView) mine.findViewById(R.id.iv_photo));
        mine.findViewById(R.id.ll_back).performClick();
        assertTrue(mine.isFinishing());
    }

    @Test
    public void editProfileAndPhoto() throws Exception {
        MineActivity mine = openMine("13755500007", "secret7");
        // With no nickname set, my page shows the phone number in its place.
        assertEquals("13755500007", text(mine, R.id.tv_nick));
        clickText(mine, "我的资料");
        Intent toData = shadowOf(app()).peekNextStartedActivity();
        MyDataActivity data = follow(MyDataActivity.class);
        assertEquals("手机号：13755500007", text(data, R.id.mydata_phone));
        type(data, R.id.mydata_nick, "阿七");
        clickText(data, "保存昵称");
        waitToast("修改成功");

        clickText(data, "更换头像");
        // The pick intent is taken and answered by hand: a PNG fetched from the server is
        // registered as the stream of a new media Uri, and that Uri is returned as the picked
        // image.
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        byte[] png = readUrl(server.url() + "/img/logo_7.png");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri image = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(data.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png));
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        waitToast("修改成功");
        JsonObject user = login("13755500007", "secret7").getAsJsonObject("data");
        assertEquals("阿七", user.get("nick_name").getAsString());
        // The server's photo URL must serve exactly the picked bytes, and the app must have stored
        // that same URL.
        assertTrue(Arrays.equals(png, readUrl(user.get("photo").getAsString())));
        assertEquals(user.get("photo").getAsString(), UserInfoStorageManager.instance().getPhoto(app()));

        data.findViewById(R.id.mydata_back).performClick();
        // Delivering MyDataActivity's result to my page must refresh its nickname and photo.
        shadowOf(mine).receiveResult(toData, shadowOf(data).getResultCode(), null);
        assertEquals("阿七", text(mine, R.id.tv_nick));
        waitPhoto((ImageView) mine.findViewById(R.id.iv_photo));
    }

    @Test
    public void shareTheApp() throws Exception {
        MineActivity mine = openMine("13755500008", "secret8");
        clickText(mine, "分享应用");
        ApplicationShareActivity share = follow(ApplicationShareActivity.class);
        // The download address must appear on screen and at the end of the shared text.
        assertTrue(visibleTexts(share.getWindow().getDecorView()).contains("下载地址：" + HttpUtils.URL_DOWNLOAD));
        share.findViewById(R.id.share_send).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(HttpUtils.URL_DOWNLOAD));
    }

    @Test
    public void aboutUs() throws Exception {
        MineActivity mine = openMine("13755500009", "secret9");
        clickText(mine, "关于我们");
        AboutUsActivity about = follow(AboutUsActivity.class);
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        assertEquals(app().getString(R.string.app_name), text(about, R.id.about_name));
        assertEquals("版本号：" + version, text(about, R.id.about_version));
    }

    @Test
    public void callCustomerService() throws Exception {
        MineActivity mine = openMine("13755500010", "secret10");
        clickText(mine, "联系客服");
        PopupWindow popup = waitPopup(R.id.bt_phone);
        popup.getContentView().findViewById(R.id.bt_phone).performClick();
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The popup's phone button starts a call to this number, and after cancel the window's
        // alpha is back to 1.
        assertEquals("tel:000-000-0000", call.getDataString());
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, mine.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void clearTheCache() throws Exception {
        MineActivity mine = openMine("13755500011", "secret11");
        mine.findViewById(R.id.ll_MoreSet).performClick();
        MoreSetActivity more = follow(MoreSetActivity.class);
        final File cache = Glide.getPhotoCacheDir(app());
        // The map's shop images must reach Glide's photo cache directory first; with it empty,
        // clearing only shows a toast, as the last step shows.
        waitUntil("the map's images in the cache", new Callable<Boolean>() {
            public Boolean call() {
                return cache.list().length > 0;
            }
        });
        clickText(more, "清除缓存");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        // The prompt states the cache size with a unit of Byte, KB or MB.
        assertTrue(shadowOf(dialog).getMessage().toString().matches("确定要删除[0-9.]+(Byte|KB|MB)的缓存吗？"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("清除缓存成功");
        waitUntil("the cache emptied", new Callable<Boolean>() {
            public Boolean call() {
                return cache.list().length == 0;
            }
        });
        // A second clear with the directory empty gives a toast instead of a dialog, and the old
        // dialog stays dismissed.
        clickText(more, "清除缓存");
        waitToast("暂时没有缓存");
        assertFalse(dialog.isShowing());
    }

    // ---- rules the jobs rest on

    @Test
    public void phoneAndEmailFormats() throws Exception {
        LoginActivity login = openLogin(startApp());
        // Each pair is an input and the toast it must produce. Empty input and rejected formats
        // get their own toasts, while 21399999 and an e-mail with a dotted domain are accepted and
        // get 用户不存在, as no such user is registered.
        String[][] cases = {{"", "用户名或者密码不能为空"}, {"1375550", "用户名格式不正确"}, {"12755500012", "用户名格式不正确"},
                {"nobody@mail", "用户名格式不正确"}, {"nobody@mail.example", "用户不存在"}, {"21399999", "用户不存在"},
                {"13755500012", "用户不存在"}};
        // The password is typed once and stays the same for every case.
        type(login, R.id.et_pwd, "secret12");
        for (String[] c : cases) {
            type(login, R.id.et_telephone, c[0]);
            clickText(login, "登录");
            waitToast(c[1]);
        }
        clickText(login, "注册账号");
        RegisterActivity reg = follow(RegisterActivity.class);
        type(reg, R.id.et_telephone, "1375550001");
        // A ten-digit number keeps next disabled; an 11-digit one with a bad second digit enables
        // it, but is refused with a toast and leaves step one shown.
        assertFalse(reg.findViewById(R.id.bt_firstnext).isEnabled());
        type(reg, R.id.et_telephone, "12755500012");
        reg.findViewById(R.id.bt_firstnext).performClick();
        waitToast("您输入的手机号不正确");
        assertTrue(reg.findViewById(R.id.view1).isShown());
    }

    @Test
    public void passwordLengthSixToTwenty() throws Exception {
        RegisterActivity reg = openRegister(startApp());
        toCodeStep(reg, R.id.et_telephone, R.id.bt_firstnext, R.id.view2, "13755500013");
        type(reg, R.id.et_code, server.lastCode("13755500013"));
        reg.findViewById(R.id.bt_secondnext).performClick();
        waitShown(reg.findViewById(R.id.view3));
        // Five characters keep finish disabled; 21 enable it but are refused, and the server
        // confirms no user was made (404); exactly 20 are accepted.
        type(reg, R.id.et_password, "12345");
        assertFalse(reg.findViewById(R.id.bt_finish).isEnabled());
        type(reg, R.id.et_password, "123456789012345678901");
        reg.findViewById(R.id.bt_finish).performClick();
        waitToast("密码长度为6-20位");
        assertEquals("404", login("13755500013", "123456789012345678901").get("code").getAsString());
        type(reg, R.id.et_password, "12345678901234567890");
        reg.findViewById(R.id.bt_finish).performClick();
        waitToast("注册成功");

        clickText(follow(LoginActivity.class), "忘记密码");
        ForgetPasswordActivity forget = follow(ForgetPasswordActivity.class);
        toCodeStep(forget, R.id.et_phone, R.id.bt_onenext, R.id.viewtwo, "13755500013");
        type(forget, R.id.et_code, server.lastCode("13755500013"));
        forget.findViewById(R.id.bt_twonext).performClick();
        waitShown(forget.findViewById(R.id.viewthree));
        // On the reset screen a short password is refused, and the 20-character one still logs in.
        type(forget, R.id.et_repwd, "12345");
        forget.findViewById(R.id.bt_refinish).performClick();
        waitToast("密码长度为6-20位");
        assertEquals("200", login("13755500013", "12345678901234567890").get("code").getAsString());
    }

    @Test
    public void forgetPasswordBackStepsOneViewAtATime() throws Exception {
        registered("13755500014", "secret14");
        MainActivity main = startApp();
        clickText(openLogin(main), "忘记密码");
        ForgetPasswordActivity forget = follow(ForgetPasswordActivity.class);
        toCodeStep(forget, R.id.et_phone, R.id.bt_onenext, R.id.viewtwo, "13755500014");
        type(forget, R.id.et_code, server.lastCode("13755500014"));
        forget.findViewById(R.id.bt_twonext).performClick();
        waitShown(forget.findViewById(R.id.viewthree));
        // Back steps from view three to two to one without finishing; only the third back press
        // finishes the activity.
        for (int step : new int[]{R.id.viewtwo, R.id.viewone}) {
            forget.findViewById(R.id.ib_forget).performClick();
            assertTrue(forget.findViewById(step).isShown());
            assertFalse(forget.isFinishing());
        }
        forget.findViewById(R.id.ib_forget).performClick();
        assertTrue(forget.isFinishing());

        clickText(openLogin(main), "忘记密码");
        forget = follow(ForgetPasswordActivity.class);
        // An unregistered number shows the tips on step one, and their link leads to registration.
        type(forget, R.id.et_phone, "13755500015");
        forget.findViewById(R.id.bt_onenext).performClick();
        waitShown(forget.findViewById(R.id.ll_tips));
        assertTrue(forget.findViewById(R.id.viewone).isShown());
        forget.findViewById(R.id.tv_goRegister).performClick();
        follow(RegisterActivity.class);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        registered("13755500017", "secret17");
        RegisterActivity reg = openRegister(startApp());
        toCodeStep(reg, R.id.et_telephone, R.id.bt_firstnext, R.id.view2, "13755500016");
        // The code entered differs from the one the server issued.
        type(reg, R.id.et_code, wrong(server.lastCode("13755500016")));
        reg.findViewById(R.id.bt_secondnext).performClick();
        waitToast("验证码不正确");
        assertTrue(reg.findViewById(R.id.view2).isShown());
        // The server itself also refuses registration for an unchecked code (403), and likewise a
        // password reset (400).
        assertEquals("403", code(post("/api/userRegister", "telephone", "13755500016", "password", "secret16")));

        // Back from the code step returns to step one within the same activity.
        reg.findViewById(R.id.register_back).performClick();
        type(reg, R.id.et_telephone, "13755500017");
        reg.findViewById(R.id.bt_firstnext).performClick();
        waitPopup(R.id.tv_getpass).getContentView().findViewById(R.id.tv_getpass).performClick();
        ForgetPasswordActivity forget = follow(ForgetPasswordActivity.class);
        toCodeStep(forget, R.id.et_phone, R.id.bt_onenext, R.id.viewtwo, "13755500017");
        type(forget, R.id.et_code, wrong(server.lastCode("13755500017")));
        forget.findViewById(R.id.bt_twonext).performClick();
        waitToast("验证码不正确");
        assertTrue(forget.findViewById(R.id.viewtwo).isShown());
        assertEquals("400", code(post("/api/find_pwd", "phone", "13755500017", "password", "secret18")));
    }

    // ---- helpers

    /** A user registered on the server (not logged in on the device). */
    private static void registered(String phone, String password) throws Exception {
        post("/api/sendMessage", "phone", phone);
        post("/api/checkCode", "phone", phone, "code", server.lastCode(phone));
        post("/api/userRegister", "telephone", phone, "password", password);
    }

    /** The server's answer to a login with these credentials. */
    private static JsonObject login(String phone, String password) throws Exception {
        return JsonParser.parseString(post("/api/checkLogin", "user_name", phone, "password", password)).getAsJsonObject();
    }

    /**
     * Returns the code field of any JSON reply as text.
     */
    private static String code(String json) {
        return JsonParser.parseString(json).getAsJsonObject().get("code").getAsString();
    }

    private static String wrong(String code) {
        // Picks 000000 unless that is the real code, so the result never equals it.
        return code.equals("000000") ? "111111" : "000000";
    }

    private static LoginActivity openLogin(MainActivity main) {
        main.findViewById(R.id.main_btn_me).performClick();
        return follow(LoginActivity.class);
    }

    private static RegisterActivity openRegister(MainActivity main) {
        clickText(openLogin(main), "注册账号");
        return follow(RegisterActivity.class);
    }

    /** Signed in, from the app's start to my page. */
    private static MineActivity openMine(String phone, String password) throws Exception {
        // signIn sets the login flags before startApp, so the me button opens MineActivity
        // directly.
        signIn(phone, password);
        startApp().findViewById(R.id.main_btn_me).performClick();
        return follow(MineActivity.class);
    }

    /** Step one of register or forgotten password with this number, up to the code step. */
    private static void toCodeStep(Activity a, int phoneField, int next, int codeStep, String phone) {
        type(a, phoneField, phone);
        a.findViewById(next).performClick();
        waitShown(a.findViewById(codeStep));
    }

    private static void assertShownAsText(EditText field) {
        assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Only the input class is compared; variation bits are masked off.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    private static void waitShown(final View view) {
        // The view's resource entry name labels the wait in a timeout message.
        waitUntil("view " + view.getResources().getResourceEntryName(view.getId()), new Callable<Boolean>() {
            public Boolean call() {
                return view.isShown();
            }
        });
    }

    private static void waitFinishing(final Activity activity) {
        waitUntil(activity.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Waits for a new toast with this text. */
    private static void waitToast(final String text) {
        waitUntil("the toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                // A toast counts only if the total shown exceeds toastsSeen, so an older toast
                // with the same text cannot match; the total is then recorded.
                return ShadowToast.shownToastCount() > toastsSeen && text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        toastsSeen = ShadowToast.shownToastCount();
    }

    /** Waits for the popup that holds this view. */
    private static PopupWindow waitPopup(final int id) {
        waitUntil("a popup", new Callable<Boolean>() {
            public Boolean call() {
                // The popup must be showing and contain the id, so an older popup without that
                // view is not taken.
                PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
                return popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null;
            }
        });
        // Fetched again after the wait; this is the same latest popup the condition accepted.
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** Waits for Glide to put the loaded photo in place of the layout's image (after a placeholder, a cross-fade to it). */
    private static void waitPhoto(final ImageView view) {
        waitUntil("the photo", new Callable<Boolean>() {
            public Boolean call() {
                Drawable shown = view.getDrawable();
                // During Glide's cross-fade, the target drawable is layer 1 of the
                // TransitionDrawable, so that layer is the one tested.
                if (shown instanceof TransitionDrawable) shown = ((TransitionDrawable) shown).getDrawable(1);
                return shown instanceof GlideDrawable;
            }
        });
    }

    private static byte[] readUrl(String url) throws Exception {
        // Reads the whole response body over a plain URL connection, closing the stream
        // afterwards.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
