package com.bralemex.canteen.canteenuser.jobs;

import android.widget.EditText;

import com.bralemex.canteen.canteenuser.AppTestCase;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.LoginActivity;
import com.bralemex.canteen.canteenuser.activity.MainActivity;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Account jobs, from the app's start. */
public class AccountJobsTest extends AppTestCase {
    @Test
    public void logInFromMyPage() throws Exception {
        signIn("13800000001", "secret1");
        UserInfoStorageManager.instance().saveIs_Login(app(), "0");
        MainActivity main = startApp();
        main.findViewById(R.id.main_btn_me).performClick();
        final LoginActivity login = follow(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_telephone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("wrong1");
        clickText(login, "登录");
        waitUntil("the server's message", new Callable<Boolean>() {
            public Boolean call() {
                return "密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        clickText(login, "登录");
        waitUntil("the login", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("1", UserInfoStorageManager.instance().getIs_Login(app()));
        assertEquals("13800000001", UserInfoStorageManager.instance().getTelephone(app()));
    }
}
