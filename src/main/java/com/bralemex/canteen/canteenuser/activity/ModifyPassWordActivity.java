/*
 * Changes the login password. gotoCommit trims the three inputs, rejects the request if any is
 * empty or the two new entries differ, and otherwise calls modifyPwd. modifyPwd fills the shared
 * HttpUtils parameter map with the stored phone, the old password and the new one, signs it, and
 * sends it on an IO thread while results arrive on the main thread. A response code of "200" sends
 * the user to LoginActivity and closes this screen; anything else shows a failure toast.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.BaseBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.intent.DebugUtil;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;

import java.util.TreeMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyPassWordActivity extends BaseActivity {

    @BindView(R.id.et_pwdoriginal)
    EditText et_pwdoriginal;
    @BindView(R.id.et_pwdnew)
    EditText et_pwdnew;
    @BindView(R.id.et_pwdonce)
    EditText et_pwdonce;
    /**
     * These hold the trimmed text from the last commit; modifyPwd receives the values as
     * parameters with the same names.
     */
    private String str_pwdoriginal;
    private String str_pwdnew;
    private String str_pwdonce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pass_word);
        ButterKnife.bind(this);
    }

    //返回
    public void gotoBack(View view) {
        finish();
    }

    //提交
    public void gotoCommit(View view) {
        str_pwdoriginal = et_pwdoriginal.getText().toString().trim();
        str_pwdnew = et_pwdnew.getText().toString().trim();
        str_pwdonce = et_pwdonce.getText().toString().trim();
        // Because the text is trimmed first, input made only of spaces counts as empty: "   "
        // becomes "" and the empty-password toast is shown.
        if (TextUtils.isEmpty(str_pwdoriginal) || TextUtils.isEmpty(str_pwdnew) || TextUtils.isEmpty(str_pwdonce)) {
            CustomToast.INSTANCE.showToast(this, "密码不能为空");
        } else {
            // The comparison uses the trimmed values, so "abc " and "abc" count as equal and the
            // request is sent.
            if (str_pwdnew.equals(str_pwdonce)) {
                modifyPwd(str_pwdoriginal, str_pwdnew);
            } else {
                CustomToast.INSTANCE.showToast(this, "两次输入的新密码不一样");
            }
        }


    }

    //修改密码的网络请求
    private void modifyPwd(String str_pwdoriginal, String str_pwdnew) {

        // 创建参数
        HttpUtils mHttpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> mPara = mHttpUtils.getParameter();
        // The map is cleared first so that keys still left from an earlier request are neither
        // signed nor sent.
        mPara.clear();
        mPara.put("phone", UserInfoStorageManager.instance().getTelephone(this));
        mPara.put("password", str_pwdoriginal);
        mPara.put("new_password", str_pwdnew);
        // 获取签名信息
        String sign = SNUtils.getSn(mPara);
        mPara.put("sign", sign);
        // 只记录参数名，不记录密码
        DebugUtil.error("dev", mPara.keySet().toString());
        // The request runs on the IO scheduler, and its callbacks run on the main thread so that
        // they can show toasts and start activities.
        Subscription subscription = mHttpUtils.getAppServer().modifyPwd(mPara)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Debug builds show the raw exception message, while other builds show
                        // only a generic text.
                        if (CanteenApplication.isDebug) {
                            CustomToast.INSTANCE.showToast(ModifyPassWordActivity.this, e.getMessage());
                        } else {
                            CustomToast.INSTANCE.showToast(ModifyPassWordActivity.this, "异常");
                        }
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        // The isEmpty check keeps a null code away from equals; only the exact
                        // string "200" counts as success.
                        if (!TextUtils.isEmpty(baseBean.getCode()) && baseBean.getCode().equals("200")) {
                            CustomToast.INSTANCE.showToast(ModifyPassWordActivity.this, "修改密码成功");
                            Intent intent = new Intent(ModifyPassWordActivity.this, LoginActivity.class);
                            // The "from" extra with the value "modify" tells LoginActivity where
                            // it was opened from, and finish takes this screen off the back stack.
                            intent.putExtra("from", "modify");
                            startActivity(intent);
                            finish();
                        } else {
                            CustomToast.INSTANCE.showToast(ModifyPassWordActivity.this, "修改密码不成功");
                        }
                    }
                });
        addSubscription(subscription);
    }


}
