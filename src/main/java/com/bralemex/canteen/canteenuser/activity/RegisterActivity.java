/*
 * Drives a three-step phone sign-up on one screen by switching which of three panels is visible:
 * phone entry, then SMS code entry, then password entry. Each step's button starts a server
 * request built the same way. A shared parameter map from the HttpUtils singleton is cleared,
 * filled and signed, then sent on an IO thread, and the result is handled on the main thread. The
 * phone number stored at step one is reused by every later request, so step one must succeed
 * first. Server result codes decide whether to advance a panel, show a popup or show a toast.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.BaseBean;
import com.bralemex.canteen.canteenuser.bean.CodeBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.intent.DebugUtil;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.view.MyCountTimer;
import com.bralemex.canteen.canteenuser.view.Tools;

import java.util.TreeMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 注册界面，输入手机号---》输入验证码---》设置密码
 */
public class RegisterActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Set only when the first-step button is pressed. Resend, code check and registration all
     * reuse it, so they act on the number from step one even if the field is edited later without
     * pressing that button again.
     */
    private String telephone;//手机号
    /**
     * Taken from the trimmed code field just before it is sent for checking.
     */
    private String code;//验证码
    /**
     * Taken from the trimmed password field and passed to the registration request only after the
     * 6–20 length check.
     */
    private String password;
    //输入手机号码界面
    @BindView(R.id.et_telephone)
    EditText et_telephone;
    @BindView(R.id.bt_firstnext)
    Button bt_firstnext;
    //输入手机号、验证码界面
    @BindView(R.id.view1)
    LinearLayout view1;
    @BindView(R.id.view2)
    LinearLayout view2;
    //设置密码界面
    @BindView(R.id.view3)
    LinearLayout view3;
    /**
     * showPopwindow finds the popup anchor by this same id through findViewById rather than
     * reading this field.
     */
    @BindView(R.id.start)
    LinearLayout start;

    /**
     * Also handed to the countdown timer, together with bt_firstnext, on each successful send.
     */
    @BindView(R.id.bt_sendcode)
    Button bt_sendcode;//重新发送验证码
    @BindView(R.id.bt_secondnext)
    Button bt_secondnext;
    //验证码输入界面
    @BindView(R.id.tv_sendmessage)
    TextView tv_sendmessage;
    @BindView(R.id.et_code)
    EditText et_code;
    //密码设置界面
    @BindView(R.id.tv_message)
    TextView tv_message;
    @BindView(R.id.et_password)
    EditText et_password;
    @BindView(R.id.cb_isshow)
    CheckBox cb_isshow;
    @BindView(R.id.bt_finish)
    Button bt_finish;

    @BindView(R.id.register_back)
    ImageButton register_back;
    /**
     * Null until the first successful code send, then replaced on every later send.
     */
    private MyCountTimer timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Binding must come after setContentView so the views exist, and before initView, which
        // uses the bound fields.
        ButterKnife.bind(this);
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer may be null if no code was ever sent. Cancelling it stops the countdown, which
        // holds references to this screen's buttons.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    private void initView() {
        // One watcher serves all three fields, so any edit in any field re-evaluates all three
        // buttons in onTextChanged.
        et_telephone.addTextChangedListener(this);
        et_code.addTextChangedListener(this);
        et_password.addTextChangedListener(this);
        bt_firstnext.setOnClickListener(this);
        bt_secondnext.setOnClickListener(this);
        bt_sendcode.setOnClickListener(this);
        bt_finish.setOnClickListener(this);
        cb_isshow.setOnCheckedChangeListener(this);
        register_back.setOnClickListener(this);
    }

    /**
     * 注册协议点击事件
     */
    public void gotoLoginDeal(View view) {
        startActivity(new Intent(RegisterActivity.this,LoginDealActivity.class));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        // For example, 10 digits leave the first button grey and disabled, and an 11th digit
        // enables it. The stricter number check happens only on click.
        if (!et_telephone.getText().toString().equals("") && et_telephone.getText().length() == 11) {
            bt_firstnext.setBackgroundResource(R.drawable.btn);
            bt_firstnext.setEnabled(true);
        } else {
            bt_firstnext.setBackgroundResource(R.drawable.hui_btbg);
            bt_firstnext.setEnabled(false);
        }
        // Any non-empty code enables the second button; its content is checked by the server.
        if (!et_code.getText().toString().equals("")) {
            bt_secondnext.setBackgroundResource(R.drawable.btn);
            bt_secondnext.setEnabled(true);
        } else {
            bt_secondnext.setBackgroundResource(R.drawable.hui_btbg);
            bt_secondnext.setEnabled(false);
        }
        // Length is measured here before trimming but on click after trimming. So "  abc  " (7
        // chars) enables the button yet is rejected there as 3 characters.
        if (!et_password.getText().toString().equals("") && et_password.getText().length() >= 6) {
            bt_finish.setBackgroundResource(R.drawable.btn);
            bt_finish.setEnabled(true);
        } else {
            bt_finish.setBackgroundResource(R.drawable.hui_btbg);
            bt_finish.setEnabled(false);
        }

    }

    /**
     * 请求网络，判断手机号码是否注册
     */
    private void requestIsRegister(final String telephone) {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> map = httpUtils.getParameter();
        // The map is a shared instance from the singleton, so it is cleared to drop keys left by
        // any earlier request.
        map.clear();
        map.put("user_name", telephone);//手机号码
        // The signature is computed before the sign key is added, so it covers only the request
        // fields.
        String sign = SNUtils.getSn(map);
        map.put("sign", sign);
        DebugUtil.error("luo", map.toString());
        Subscription get = httpUtils.getAppServer().validateUser(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Debug builds show the raw exception message; other builds show a generic
                        // error toast.
                        if (CanteenApplication.isDebug) {
                            CustomToast.INSTANCE.showToast(RegisterActivity.this, e.getMessage());
                        } else {
                            CustomToast.INSTANCE.showToast(RegisterActivity.this, "异常");
                        }
                    }

                    // An empty or null code is skipped by the isEmpty guard before equals is
                    // called. Codes other than "404" and "200" produce no visible reaction.
                    @Override
                    public void onNext(BaseBean baseBean) {
                        //"该手机号已注册,请直接登录"
                        if (!TextUtils.isEmpty(baseBean.getCode()) && baseBean.getCode().equals("404")) {

                            // The popup lets the user go to login or password recovery with this
                            // number instead of receiving a code.
                            showPopwindow(telephone);
                        }
                        //手机号未注册，发送验证码
                        if (!TextUtils.isEmpty(baseBean.getCode()) && baseBean.getCode().equals("200")) {

                            sendCode(telephone);
                        }
                    }
                });
        addSubscription(get);


    }


    /**
     * 请求网络，向手机号码发送验证码
     */
    private void sendCode(final String telephone) {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> map = httpUtils.getParameter();
        map.clear();
        map.put("phone", telephone);
        String sign = SNUtils.getSn(map);
        map.put("sign", sign);
        DebugUtil.error("luo", map.toString());
        Subscription send = httpUtils.getAppServer().sendCode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CodeBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void onNext(CodeBean codeBean) {
                        // Only state "0" moves to the code panel. Any other state leaves the
                        // screen as it was and shows nothing.
                        if (codeBean.getState().equals("0")) {
                            view1.setVisibility(View.GONE);
                            view2.setVisibility(View.VISIBLE);
                            view3.setVisibility(View.GONE);
                            // This also runs on a resend, when the code panel is already showing.
                            tv_sendmessage.setText("已发送一条带验证码的短信至" + telephone);
                            // A new timer is created on every successful send, including resends
                            // from bt_sendcode; the one before it is cancelled first.
                            if (timeCount != null) {
                                timeCount.cancel();
                            }
                            timeCount = new MyCountTimer(bt_firstnext, bt_sendcode, 0xfff30008, 0xff969696);
                            timeCount.start();
                        }
                    }
                });
        addSubscription(send);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_back:
                // These three checks run in sequence without else. Testing step 2→1 before step
                // 3→2 makes one press move back exactly one panel; in the reverse order a press on
                // step 3 would fall through to step 1. On step 1, finish() is called and the later
                // checks do not match.
                if (this.view1.getVisibility() == View.VISIBLE && this.view2.getVisibility() == View.GONE && this.view3.getVisibility() == View.GONE) {
                    finish();
                }
                if (this.view1.getVisibility() == View.GONE && this.view2.getVisibility() == View.VISIBLE && this.view3.getVisibility() == View.GONE) {
                    this.view1.setVisibility(View.VISIBLE);
                    this.view2.setVisibility(View.GONE);
                    this.view3.setVisibility(View.GONE);
                }
             if (this.view1.getVisibility() == View.GONE && this.view2.getVisibility() == View.GONE && this.view3.getVisibility() == View.VISIBLE) {
                    this.view1.setVisibility(View.GONE);
                    this.view2.setVisibility(View.VISIBLE);
                    this.view3.setVisibility(View.GONE);
                }
                break;
            case R.id.bt_firstnext:
                closeKeyboard();
                // Stored in the field so the resend, code check and registration steps reuse it.
                telephone = et_telephone.getText().toString().trim();
                // Leading and trailing spaces are removed first. Both a non-empty value and the
                // Tools check must pass before the server is asked.
                if (!TextUtils.isEmpty(telephone) && Tools.isMobilePhoneNumberValid(telephone)) {
                    requestIsRegister(telephone);
                } else {
                    CustomToast.INSTANCE.showToast(this, "您输入的手机号不正确");
                }
                break;
            case R.id.bt_sendcode:
                // The resend uses the stored number, not the current contents of the phone field.
                sendCode(telephone);
                break;

            case R.id.bt_secondnext:
                code = et_code.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    validateCode(telephone, code);

                } else {
                    CustomToast.INSTANCE.showToast(this, "验证码不能为空");
                }
                break;
            case R.id.bt_finish:
                password = et_password.getText().toString().trim();
                if (!TextUtils.isEmpty(password)) {
                    // For example, 5 or 21 characters give the toast, while 6 to 20 send the
                    // register request. The return leaves the method just as break would.
                    if (password.length() < 6 || password.length() > 20) {
                        CustomToast.INSTANCE.showToast(this, "密码长度为6-20位");
                        return;
                    }
                    registerUser(telephone, password);
                } else {
                    CustomToast.INSTANCE.showToast(this, "密码不能为空");
                }

                break;
        }
    }

    /**
     * 请求网络，完成注册过程
     */
    private void registerUser(String telephone, String password) {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = httpUtils.getParameter();
        parameter.clear();
        // Entries go into a TreeMap, so they are kept sorted by key name whatever the insertion
        // order.
        parameter.put("password", password);
        parameter.put("telephone", telephone);
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);
        Subscription get = httpUtils.getAppServer().register(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug) {
                            CustomToast.INSTANCE.showToast(RegisterActivity.this, e.getMessage());
                        } else {
                            CustomToast.INSTANCE.showToast(RegisterActivity.this, "异常");
                        }
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        // Here only "201" counts as success, while the other requests check for
                        // "200". On success the login screen opens and this one finishes. Any
                        // other code shows nothing.
                        if (!TextUtils.isEmpty(baseBean.getCode()) && baseBean.getCode().equals("201")) {
                            CustomToast.INSTANCE.showToast(RegisterActivity.this, "注册成功");
                            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                            finish();
                        }

                    }
                });
        addSubscription(get);

    }


    /**
     * 请求网络，验证码是否正确
     */
    private void validateCode(final String telephone, String code) {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> map = httpUtils.getParameter();
        map.clear();
        map.put("phone", telephone);
        // The code is sent together with the stored phone number, so the server checks it against
        // that number.
        map.put("code", code);
        String sign = SNUtils.getSn(map);
        map.put("sign", sign);
        DebugUtil.error("luo", map.toString());
        Subscription get = httpUtils.getAppServer().checkCode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        if (CanteenApplication.isDebug) {
                            CustomToast.INSTANCE.showToast(RegisterActivity.this, e.getMessage());
                        } else {
                            CustomToast.INSTANCE.showToast(RegisterActivity.this, "异常");
                        }
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        // "200" reveals the password panel. Any other code, including an empty
                        // one, gives the wrong-code toast.
                        if (!TextUtils.isEmpty(baseBean.getCode()) && baseBean.getCode().equals("200")) {
                            view1.setVisibility(View.GONE);
                            view2.setVisibility(View.GONE);
                            view3.setVisibility(View.VISIBLE);
                            tv_message.setText("你注册的手机号为：" + telephone);
                        } else {
                            CustomToast.INSTANCE.showToast(RegisterActivity.this, "验证码不正确");
                        }

                    }
                });
        addSubscription(get);

    }

    /**
     * 手机号已注册时弹出提示框，点击后相应的跳转
     */
    private void showPopwindow(final String telephone) {
        //弹窗内容
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_register_layout, null);
        //声明popWindow
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take input focus.
        window.setFocusable(true);
        //背景变暗
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window to 70% opacity. Only the dismiss listener restores it to
        // 1.0, so every exit path closes the popup through dismiss().
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        //设置popWindow动画
        window.setAnimationStyle(R.style.registpopwindow_anim_style);
        //设置popWindow显示
        window.showAtLocation((View) findViewById(R.id.start), Gravity.BOTTOM, 0, 0);

        TextView tv_gotoLogin = (TextView) view.findViewById(R.id.tv_gotoLogin);
        TextView tv_getpass = (TextView) view.findViewById(R.id.tv_getpass);
        Button cancel = (Button) view.findViewById(R.id.cancel);

        tv_gotoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // The number goes under the "telephone" extra so the next screen receives it.
                intent.putExtra("telephone", telephone);
                startActivity(intent);
                // Dismissing before finish fires the listener that restores the window's opacity.
                window.dismiss();
                finish();
            }
        });
        tv_getpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, ForgetPasswordActivity.class);
                intent.putExtra("telephone", telephone);
                startActivity(intent);
                window.dismiss();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        //popWindow消失监听方法
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Printed to standard output on every dismissal.
                System.out.println("popWindow消失");
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checked shows the password as plain text and unchecked masks it. Both keep the text
        // class, so only the visibility variation changes.
        if (isChecked) {
            et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        }
    }
}
