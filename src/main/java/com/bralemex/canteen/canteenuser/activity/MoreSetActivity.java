/*
 * A settings screen with logout, image-cache clearing and an update check. Logout and the update
 * check each clear the parameter map held by the HttpUtils singleton, fill it, add a signature
 * computed over the filled map, and subscribe on an IO thread with callbacks on the main thread.
 * Logout resets the stored login flag and the push alias and opens MainActivity. Cache clearing
 * asks for confirmation, showing the size reported by GlideCatchUtil. The update check opens a
 * full-screen popup only when the server returns a download link, and the popup's update button
 * hands that link to UpdateService.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.BaseBean;
import com.bralemex.canteen.canteenuser.bean.VersionBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.network.update.UpdateService;
import com.bralemex.canteen.canteenuser.push.JpushTagAndAlias;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.glide.GlideCatchUtil;
import com.bralemex.canteen.canteenuser.utils.intent.AppUtils;
import com.bralemex.canteen.canteenuser.utils.intent.DebugUtil;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;

import java.util.TreeMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MoreSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_set);
    }

    //返回
    public void gotoBack(View view) {
        finish();
    }

    //退出登录
    public void goto_logOut(View view) {

        // 创建参数
        HttpUtils mHttpUtils = HttpUtils.getInstance();
        // The map is cleared before use so keys from another request made through the same map are
        // not carried over.
        TreeMap<String, Object> mPara = mHttpUtils.getParameter();
        mPara.clear();
        mPara.put("phone", UserInfoStorageManager.instance().getTelephone(this));
        // 获取签名信息
        String sign = SNUtils.getSn(mPara);
        mPara.put("sign", sign);
        DebugUtil.error("dev", mPara.toString());
        Subscription subscription = mHttpUtils.getAppServer().logout(mPara)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug) {
                            CustomToast.INSTANCE.showToast(MoreSetActivity.this, e.getMessage());
                        } else {
                            CustomToast.INSTANCE.showToast(MoreSetActivity.this, "异常");
                        }
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        // Any response that reaches onNext, whatever its code, stores "0" as the
                        // login flag, sets the push alias to the string "null" and opens
                        // MainActivity.
                        UserInfoStorageManager.instance().saveIs_Login(MoreSetActivity.this, "0");
                        JpushTagAndAlias.setAlias(MoreSetActivity.this, "null");
                        startActivity(new Intent(MoreSetActivity.this, MainActivity.class));
                    }
                });
        addSubscription(subscription);
    }

    //清除缓存
    public void goto_clearup(View view) {
        // An empty cache is recognized only when getCacheSize returns exactly "0.0Byte"; any other
        // text, even one meaning zero, opens the dialog.
        if (!GlideCatchUtil.getInstance().getCacheSize().equals("0.0Byte")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The size is read again for the message, so the dialog shows the cache size at the
            // moment it opens.
            builder.setMessage("确定要删除" + GlideCatchUtil.getInstance().getCacheSize() + "的缓存吗？");
            builder.setTitle("提示");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The disk cache is cleared only from the positive button; the negative button
                    // just closes the dialog.
                    GlideCatchUtil.getInstance().cleanCatchDisk();
                    dialog.dismiss();
                    CustomToast.INSTANCE.showToast(MoreSetActivity.this, "清除缓存成功");
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        } else {
            CustomToast.INSTANCE.showToast(this, "暂时没有缓存");
        }
    }

    //检查更新
    public void goto_update(View view) {
        // 创建参数
        HttpUtils mHttpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> mPara = mHttpUtils.getParameter();
        mPara.clear();
        mPara.put("app_type", "1");
        // Concatenating with "" turns the version code and version name into strings before they
        // go into the map.
        mPara.put("app_canteen_version", "" + AppUtils.getAppVersionCode());
        mPara.put("app_canteen_version_name", "" + AppUtils.getAppVersionName());
        mPara.put("platform", "0");

        // 获取签名信息
        String sign = SNUtils.getSn(mPara);
        mPara.put("sign", sign);
        DebugUtil.error("dev", mPara.toString());
        Subscription subscription = mHttpUtils.getAppServer().getSystemUpdate(mPara)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VersionBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug) {
                            CustomToast.INSTANCE.showToast(MoreSetActivity.this, e.getMessage());
                        } else {
                            CustomToast.INSTANCE.showToast(MoreSetActivity.this, "异常");
                        }
                    }

                    @Override
                    public void onNext(final VersionBean versionBean) {

                        // The popup opens only when the code is "200", data is non-null and
                        // down_link is non-null; in each other case the server message is shown,
                        // for example code "200" with a null down_link still ends in a toast.
                        if (versionBean.getCode().equals("200")) {
                            if (versionBean.getData() != null) {
                                if (versionBean.getData().getDown_link() != null) {
                                    showPopupWindow(versionBean);

                                } else {
                                    CustomToast.INSTANCE.showToast(MoreSetActivity.this, versionBean.getMessage());
                                }
                            } else {
                                CustomToast.INSTANCE.showToast(MoreSetActivity.this, versionBean.getMessage());
                            }
                        } else {
                            CustomToast.INSTANCE.showToast(MoreSetActivity.this, versionBean.getMessage());
                        }

                    }
                });
        addSubscription(subscription);

    }

    //更新的弹窗
    private void showPopupWindow(final VersionBean versionBean) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        TextView txt_content = (TextView) contentView.findViewById(R.id.txt_content);
        // The release notes from getApp_content are shown as the popup text.
        txt_content.setText(versionBean.getData().getApp_content().toString());
        // The popup fills the screen, and the fourth argument makes it focusable so it receives
        // key events such as back.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
        Button btnUpdate = (Button) contentView.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the service starts, so the download runs with the
                // settings screen visible again.
                popupWindow.dismiss();
                //开始升级应用
                Intent intent = new Intent(MoreSetActivity.this, UpdateService.class);
                // UpdateService reads the download link from the "apkUrl" extra.
                intent.putExtra("apkUrl", versionBean.getData().getDown_link());
                startService(intent);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes every touch on to the popup's normal handling, so the
                // buttons still get their clicks.
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(null);
        // The popup is shown centred over the decor view, which also supplies the window token.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }


}
