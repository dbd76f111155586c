/*
 * Signs a user in with a password and either a phone number, an email, or a name starting with
 * "213". gotoLogin reads and checks the two fields, and login sends a signed request whose reply
 * is handled on the main thread. A reply with code "200" is stored by saveUserInfo. The activity
 * then either returns RESULT_OK to its caller or opens MainActivity. The "from" extra read in
 * initView picks that branch and also changes what gotoClose does. A check box switches the
 * password field between hidden and visible.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.UserBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.push.JpushTagAndAlias;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.view.EditTextWithDelete;
import com.bralemex.canteen.canteenuser.view.Tools;

import java.util.TreeMap;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the checked-change listener itself, so initView can register this activity on
 * cb_isshow.
 */
public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{


    @BindView(R.id.et_telephone)
    EditTextWithDelete et_telephone;
    @BindView(R.id.et_pwd)
    EditText et_pwd;
    @BindView(R.id.cb_isshow)
    CheckBox cb_isshow;
    /**
     * Read from the "from" extra. When it is non-empty, a successful login returns a result
     * instead of opening MainActivity, and the value "modify" makes gotoClose reset the login
     * flag.
     */
    private String from;
    private String telephone;
    private String str_telephone;
    /**
     * Holds the trimmed password from gotoLogin. saveUserInfo reads this field, not login's
     * parameter, so gotoLogin must set it before the reply arrives.
     */
    private String str_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // Without extras, both from and telephone stay null, so the phone field stays empty and a
        // successful login opens MainActivity.
        if (getIntent().getExtras() != null) {
            from = getIntent().getExtras().getString("from");
            telephone=getIntent().getExtras().getString("telephone");
        }
        if (!TextUtils.isEmpty(telephone)) {
            et_telephone.setText(telephone);
        }

        cb_isshow.setOnCheckedChangeListener(this);
    }

    /**
     * Takes a View so it can serve as a click handler; both inputs are trimmed before they are
     * checked, so an input of only spaces counts as empty.
     */
    public void gotoLogin(View view) {
        str_telephone = et_telephone.getText().toString().trim();
        str_pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(str_telephone) || TextUtils.isEmpty(str_pwd)) {
            CustomToast.INSTANCE.showToast(this,"用户名或者密码不能为空");
            return;
        }
        // Input starting with "213" or shaped like an email skips the phone number check, e.g.
        // "213abc" goes straight to login.
        if(str_telephone.startsWith("213")||Tools.isEmail(str_telephone)){
            login(str_telephone,str_pwd);
            return;
        }
        // All other input must pass the phone check, otherwise a format toast is shown and no
        // request is sent.
        if (Tools.isMobilePhoneNumberValid(str_telephone)||Tools.isEmail(str_telephone)){
            login(str_telephone,str_pwd);
        }else {
            CustomToast.INSTANCE.showToast(this, "用户名格式不正确");
        }

    }

    private void login(String str_telephone, String str_pwd) {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object > map = httpUtils.getParameter();
        // Clearing first keeps keys from earlier requests out of the signed map; the sign covers
        // user_name and password and is added last.
        map.clear();
        map.put("user_name",str_telephone);
        map.put("password",str_pwd);
        String sign = SNUtils.getSn(map);
        map.put("sign", sign);

        Observable<UserBean> observable = httpUtils.getAppServer().login(map);
        Subscription loginSubscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if(CanteenApplication.isDebug){
                            CustomToast.INSTANCE.showToast(LoginActivity.this,e.getMessage());
                        }else {
                            CustomToast.INSTANCE.showToast(LoginActivity.this,"异常");
                        }
                    }

                    @Override
                    public void onNext(UserBean userBean) {
                        // Only code "200" counts as success; any other code, empty included, shows
                        // the server's msg and keeps the activity open.
                        if(!TextUtils.isEmpty(userBean.getCode())&&userBean.getCode().equals("200")) {
                            saveUserInfo(userBean);
                            if (!TextUtils.isEmpty(from)) {
                                // With a non-empty from, the caller receives RESULT_OK, and the
                                // finish below returns control to it.
                                setResult(RESULT_OK);

                            } else {
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            }
                            finish();
                        }else {
                            CustomToast.INSTANCE.showToast(LoginActivity.this, userBean.getMsg());
                        }
                    }
                });
        addSubscription(loginSubscription);
    }


    /**
     * Sets the push alias to the returned telephone and stores the user fields one by one; every
     * line dereferences getData(), so the reply must carry data.
     */
    private void saveUserInfo(UserBean data) {
        JpushTagAndAlias.setAlias(this,data.getData().getTelephone());
        UserInfoStorageManager.instance().saveIs_Login(this,data.getData().getIs_login());
        UserInfoStorageManager.instance().saveTelephone(this,data.getData().getTelephone());
        UserInfoStorageManager.instance().saveEmail(this,data.getData().getEmail());
        UserInfoStorageManager.instance().saveNick_Name(this,data.getData().getNick_name());
        UserInfoStorageManager.instance().saveUser_Name(this,data.getData().getUser_name());
        UserInfoStorageManager.instance().saveBirthday(this,data.getData().getBirthday());
        UserInfoStorageManager.instance().saveSex(this,data.getData().getSex());
        UserInfoStorageManager.instance().savePhoto(this,data.getData().getPhoto());
        UserInfoStorageManager.instance().saveLogin_pwd(this,str_pwd);
        UserInfoStorageManager.instance().saveUser_id(this,data.getData().getUser_id());
    }

    public void gotoClose(View view) {
        finish();
        // finish does not stop this method, so when from is "modify" the login flag is still reset
        // to "0" and MainActivity is still started.
        if (!TextUtils.isEmpty(from)&&"modify".equals(from)) {
            UserInfoStorageManager.instance().saveIs_Login(this,"0");
            startActivity(new Intent(this,MainActivity.class));
        }
    }


    /**
     * Both navigation handlers finish this activity after starting the next one, so it does not
     * stay on the back stack.
     */
    public void gotoForgetPassword(View view) {
        startActivity(new Intent(this,ForgetPasswordActivity.class));
        finish();
    }

    public void gotoRegister(View view) {
        startActivity(new Intent(this,RegisterActivity.class));
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text and unchecked masks it again; both keep
        // TYPE_CLASS_TEXT.
        if (isChecked==true){
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else {
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
