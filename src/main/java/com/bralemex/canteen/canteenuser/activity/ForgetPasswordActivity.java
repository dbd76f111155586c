/*
 * Walks a password reset through three panels on one screen. The phone number is checked against
 * the server, then a code is sent and checked, then the new password is submitted and the user
 * goes to LoginActivity with the phone. Each step's button fires a signed request through
 * request(), and its onNext calls showStep forward only on the expected reply, while ToastObserver
 * turns failures into a toast. telephone and code are kept in fields between steps, so later steps
 * send what earlier steps stored.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.BaseBean;
import com.bralemex.canteen.canteenuser.bean.CodeBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.view.MyCountTimer;
import com.bralemex.canteen.canteenuser.view.Tools;

import java.util.TreeMap;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 找回密码：输入手机号---》输入验证码---》设置新密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.ib_forget)
    ImageButton ib_forget;
    @BindView(R.id.viewone)
    LinearLayout viewone;
    @BindView(R.id.viewtwo)
    LinearLayout viewtwo;
    @BindView(R.id.viewthree)
    LinearLayout viewthree;
    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.bt_onenext)
    Button bt_onenext;
    @BindView(R.id.tv_sendmsg)
    TextView tv_sendmsg;
    @BindView(R.id.et_code)
    EditText et_code;
    @BindView(R.id.bt_resend)
    Button bt_resend;
    @BindView(R.id.bt_twonext)
    Button bt_twonext;
    @BindView(R.id.et_repwd)
    EditText et_repwd;
    @BindView(R.id.cb_isshowpwd)
    CheckBox cb_isshowpwd;
    @BindView(R.id.bt_refinish)
    Button bt_refinish;
    @BindView(R.id.tv_goRegister)
    TextView tv_goRegister;
    @BindView(R.id.ll_tips)
    LinearLayout ll_tips;

    /**
     * Set when step one passes; resend, code check and the new password all use it.
     */
    private String telephone;
    /**
     * Set each time step two is tapped, before the server has checked it. Step three sends
     * whatever value was stored here last.
     */
    private String code;
    /**
     * Holds the countdown started after a code is sent. Each successful send replaces it with a
     * new timer.
     */
    private MyCountTimer timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // bind must follow setContentView, because it looks up the @BindView ids in the layout
        // that was just inflated.
        ButterKnife.bind(this);
        // Prefilled when opened from the register screen's "already registered" popup.
        String phone = getIntent().getStringExtra("telephone");
        // A missing or empty extra leaves the field as the layout sets it.
        if (!TextUtils.isEmpty(phone)) {
            et_phone.setText(phone);
        }
        ib_forget.setOnClickListener(this);
        bt_onenext.setOnClickListener(this);
        bt_resend.setOnClickListener(this);
        bt_twonext.setOnClickListener(this);
        bt_refinish.setOnClickListener(this);
        tv_goRegister.setOnClickListener(this);
        cb_isshowpwd.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_forget:
                // One step back per tap: three→two, two→one, one→finish.
                if (viewthree.getVisibility() == View.VISIBLE) {
                    showStep(2);
                } else if (viewtwo.getVisibility() == View.VISIBLE) {
                    showStep(1);
                } else {
                    finish();
                }
                break;
            case R.id.bt_onenext:
                closeKeyboard();
                // Stored before validation. Resend and later steps use this trimmed value even if
                // the field is edited afterwards.
                telephone = et_phone.getText().toString().trim();
                // The empty check short-circuits, so isMobilePhoneNumberValid never receives an
                // empty string.
                if (!TextUtils.isEmpty(telephone) && Tools.isMobilePhoneNumberValid(telephone)) {
                    requestIsRegister(telephone);
                } else {
                    CustomToast.INSTANCE.showToast(this, "您输入的手机号不正确");
                }
                break;
            case R.id.bt_resend:
                // Resend uses the number saved by step one, not the current text of et_phone.
                sendCode(telephone);
                break;
            case R.id.bt_twonext:
                // Trimmed, so "  1234 " is sent as "1234". Only emptiness is checked here; the
                // server judges whether the code is right.
                code = et_code.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    validateCode(telephone, code);
                } else {
                    CustomToast.INSTANCE.showToast(this, "验证码不能为空");
                }
                break;
            case R.id.bt_refinish:
                String password = et_repwd.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    CustomToast.INSTANCE.showToast(this, "密码不能为空");
                } else if (password.length() < 6 || password.length() > 20) {
                    CustomToast.INSTANCE.showToast(this, "密码长度为6-20位");
                } else {
                    // Sends the code stored at step two together with the new password and the
                    // phone from step one.
                    findPassword(telephone, code, password);
                }
                break;
            case R.id.tv_goRegister:
                // Starting register and finishing here replaces this screen instead of stacking
                // the two.
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;
        }
    }

    /**
     * Makes exactly one panel visible for steps 1, 2 or 3; any other value hides all three.
     */
    private void showStep(int step) {
        viewone.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        viewtwo.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        viewthree.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Signs a new parameter map after the given key/value pairs are put in it.
     */
    private TreeMap<String, Object> signedParameter(String... keyValues) {
        // Cleared first so that only the pairs given here are sent and signed, whatever the map
        // held before.
        TreeMap<String, Object> map = HttpUtils.getInstance().getParameter();
        map.clear();
        // Arguments are read in pairs: ("phone", p, "code", c) puts phone→p and code→c. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        // The sign is computed only after all pairs are in and is then added itself, so SNUtils
        // never sees a sign key.
        map.put("sign", SNUtils.getSn(map));
        return map;
    }

    /**
     * Runs the call on the io scheduler and delivers results on the main thread, so onNext can
     * touch views. The subscription is registered so BaseActivity ends it in onDestroy.
     */
    private <T> void request(Observable<T> observable, Observer<T> observer) {
        addSubscription(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer));
    }

    /**
     * Gives every request on this screen the same empty onCompleted and the debug-dependent error
     * toast, so each caller writes only onNext.
     */
    private abstract class ToastObserver<T> implements Observer<T> {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            if (CanteenApplication.isDebug) {
                CustomToast.INSTANCE.showToast(ForgetPasswordActivity.this, e.getMessage());
            } else {
                CustomToast.INSTANCE.showToast(ForgetPasswordActivity.this, "异常");
            }
        }
    }

    /**
     * 手机号已注册("404")才发送验证码，未注册("200")显示去注册的提示
     */
    private void requestIsRegister(final String telephone) {
        request(HttpUtils.getInstance().getAppServer().validateUser(signedParameter("user_name", telephone)),
                new ToastObserver<BaseBean>() {
                    @Override
                    public void onNext(BaseBean baseBean) {
                        // Codes are compared as strings. Any code other than "404" or "200"
                        // changes nothing on screen.
                        if ("404".equals(baseBean.getCode())) {
                            ll_tips.setVisibility(View.GONE);
                            sendCode(telephone);
                        } else if ("200".equals(baseBean.getCode())) {
                            ll_tips.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void sendCode(final String telephone) {
        request(HttpUtils.getInstance().getAppServer().sendCode(signedParameter("phone", telephone)),
                new ToastObserver<CodeBean>() {
                    @Override
                    public void onNext(CodeBean codeBean) {
                        // Only state "0" moves on to panel two; any other state leaves the screen
                        // as it is.
                        if ("0".equals(codeBean.getState())) {
                            showStep(2);
                            tv_sendmsg.setText("已发送一条带验证码的短信至" + telephone);
                            // A new timer is built on every successful send, including resends,
                            // and started right after panel two is shown.
                            timeCount = new MyCountTimer(bt_onenext, bt_resend, 0xfff30008, 0xff969696);
                            timeCount.start();
                        }
                    }
                });
    }

    private void validateCode(String telephone, String code) {
        request(HttpUtils.getInstance().getAppServer().checkCode(signedParameter("phone", telephone, "code", code)),
                new ToastObserver<BaseBean>() {
                    @Override
                    public void onNext(BaseBean baseBean) {
                        // Only "200" opens panel three. A wrong code stays in the field until step
                        // two is tapped again and replaces it.
                        if ("200".equals(baseBean.getCode())) {
                            showStep(3);
                        } else {
                            CustomToast.INSTANCE.showToast(ForgetPasswordActivity.this, "验证码不正确");
                        }
                    }
                });
    }

    /**
     * 请求网络，设置新密码，成功后带手机号去登录
     */
    private void findPassword(final String telephone, String code, String password) {
        request(HttpUtils.getInstance().getAppServer().getpwd(signedParameter("phone", telephone, "code", code, "password", password)),
                new ToastObserver<BaseBean>() {
                    @Override
                    public void onNext(BaseBean baseBean) {
                        if ("200".equals(baseBean.getCode())) {
                            CustomToast.INSTANCE.showToast(ForgetPasswordActivity.this, "修改密码成功");
                            Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                            // Passed under the same "telephone" key this screen reads in onCreate.
                            intent.putExtra("telephone", telephone);
                            startActivity(intent);
                            // Finished so that back from login does not return to the reset
                            // panels.
                            finish();
                        } else {
                            CustomToast.INSTANCE.showToast(ForgetPasswordActivity.this, "修改密码不成功");
                        }
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The variation flag switches between plain and masked text, while TYPE_CLASS_TEXT keeps
        // the field an ordinary text input in both states.
        if (isChecked) {
            et_repwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            et_repwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
