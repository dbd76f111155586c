/*
 * Runs the startup flow. A stored "appstate" flag picks the path: on first launch a three-page
 * pager is shown, and its last page starts the permission request; on later launches a static
 * image is shown and permissions are requested at once. Whether permissions are granted or denied,
 * the app then checks the stored "key" against cached device details. A match opens MainActivity,
 * and a mismatch fetches a fresh key and caches it first. Separately, every launch checks for a
 * forced update, and all network subscriptions are collected so onDestroy can cancel them.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.KeyBean;
import com.bralemex.canteen.canteenuser.bean.VersionBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.network.update.UpdateService;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.intent.AppUtils;
import com.bralemex.canteen.canteenuser.utils.intent.DebugUtil;
import com.bralemex.canteen.canteenuser.utils.intent.PhoneUtils;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.utils.intent.StringUtils;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;
import com.bralemex.canteen.canteenuser.utils.statusbar.StateBarUtils;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * APP启动欢迎页
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Shown only on launches after the first; on first launch it is hidden in favour of viewPager.
     */
    private ImageView image;
    /**
     * Created lazily by addSubscription and holds both the update-check and key requests, so
     * onDestroy can cancel whichever is still pending.
     */
    private CompositeSubscription mCompositeSubscription;
    //启动图片容器
    private ViewPager viewPager;


    /**
     * Used for every request made by getUserPermissions. Both callbacks lead into the same key
     * check, so startup continues whatever the user decides.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
            if (requestCode == 100) {
                // A non-blank stored key means a key was fetched on an earlier run, so only the
                // device details need rechecking. A blank or absent key, as StringUtils.isSpace
                // reports it, forces a fresh fetch.
                if (!StringUtils.isSpace(Utils.getSpUtils().getString("key"))) {
                    comparePhoneInfo();
                } else {
                    getKey();
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == 100) {
                CustomToast.INSTANCE.showToast(SplashActivity.this, "没有获得定位权限!");
                //没有权限也照常启动，只是无法推荐附近的店铺
                onSucceed(requestCode, deniedPermissions);
            }
        }
    };
    private int code = 1;

    /**
     * Invoked by AndPermission when a permission needs a rationale. resume shows the system prompt
     * again; cancel stops the request without prompting.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // 这里使用一个Dialog询问用户是否继续授权。
            AlertDialog.newBuilder(SplashActivity.this)

                    .setTitle("友好提醒")

                    .setMessage("沒有定位定位权限无法为你推荐附近的店铺")

                    .setPositiveButton("我同意", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 如果继续，执行该方法，给用户弹窗权限申请提示
                            rationale.resume();
                        }
                    })

                    .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 如果中断，执行该方法
                            rationale.cancel();
                        }
                    })
                    .show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //改变状态栏颜色以及格式
        StateBarUtils.setStatusBar(this, false, false);
        
        // Both views are in the layout, and onCreate makes exactly one of them visible.
        image = (ImageView) findViewById(R.id.splash_img);
        viewPager = (ViewPager) findViewById(R.id.splash_vp);
        //取出APP状态 判断是否有执行过启动页 -1 没有启动过   1已经启动过APP
        int appstate = Utils.getSpUtils().getInt("appstate", -1);
        //第一次安装
        if (appstate == -1) {
            //隐藏imageview  显示viewpager
            image.setVisibility(View.GONE);
            // The flag is saved as 1 before the pager is even built. If the user quits midway
            // through the pages, the next launch skips them and goes straight to the image path.
            viewPager.setVisibility(View.VISIBLE);
            //设置初始APP状态
            Utils.getSpUtils().put("appstate", 1);
            // On this path permissions are not requested here, only from the button on the last
            // pager page.
            setImagePager();
        } else {
            //显示imagview  隐藏viewpager
            image.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            //申请权限
            getUserPermissions();


        }
        // Runs on both paths and does not depend on the permission or key flow, so an update can
        // start while the user is still on the pager.
        upDate();
    }

    private void upDate() {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> map = httpUtils.getParameter();
        // Clearing drops any entries the returned map already holds, so the sign below is computed
        // over only the four parameters put here.
        map.clear();
        map.put("app_type", "1");
        map.put("app_canteen_version", "" + AppUtils.getAppVersionCode());
        map.put("app_canteen_version_name", "" + AppUtils.getAppVersionName());
        map.put("platform", "0");
        // The sign is computed before "sign" is added, so it never covers itself. Any new
        // parameter must be put before this line to be included.
        String sn = SNUtils.getSn(map);
        map.put("sign", sn);

        Subscription subscribe = httpUtils.getAppServer().getSystemUpdate(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<VersionBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors only produce a toast; the key flow and navigation continue regardless.
                if (CanteenApplication.isDebug) {
                    CustomToast.INSTANCE.showToast(SplashActivity.this, e.getMessage());
                } else {
                    CustomToast.INSTANCE.showToast(SplashActivity.this, "异常");
                }
            }

            // Code is compared as the string "200" here, while KeyBean's code is compared as an
            // int. The nested null checks guard the data object and the download link.
            @Override
            public void onNext(VersionBean versionBean) {

                //判断是否要升级
                if (versionBean.getCode().equals("200")) {
                    if (versionBean.getData() != null) {
                        if (versionBean.getData().getDown_link() != null) {
                            // Only is_must == 1 starts a download; any other value is ignored
                            // without a message.
                            if (versionBean.getData().getIs_must() == 1) {
                                CustomToast.INSTANCE.showToast(SplashActivity.this, "新版本应用正在下载");
                                Intent intent = new Intent(SplashActivity.this, UpdateService.class);
                                // UpdateService reads the download URL from the "apkUrl" extra.
                                intent.putExtra("apkUrl", versionBean.getData().getDown_link());
                                startService(intent);
                            }
                        }
                    }
                }
            }
        });
        addSubscription(subscribe);
    }

    private void setImagePager() {
        final ArrayList<View> list = new ArrayList<>();
        // Builds three pages up front. Only the last page (i == 2) gets a click listener, so it is
        // the only way to continue from the pager.
        for (int i = 0; i < 3; i++) {
            // Inflated with a null parent because the adapter attaches each view to the pager
            // later in instantiateItem.
            View view = LayoutInflater.from(this).inflate(R.layout.splash_image_layout, null);
            ImageView splash_layout_image = (ImageView) view.findViewById(R.id.splash_layout_image);
            if (i == 0) {
                splash_layout_image.setImageResource(R.mipmap.splashimg1);

            } else if (i == 1) {
                splash_layout_image.setImageResource(R.mipmap.splashimg2);
            } else {
                splash_layout_image.setImageResource(R.mipmap.splashimg3);
                //点击事件
                view.findViewById(R.id.start_activity_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap starts a new permission request, so repeated taps can start
                        // more than one.
                        getUserPermissions();
                    }
                });
            }
            list.add(view);

        }
        SimplePagerAdapter simplePagerAdapter = new SimplePagerAdapter(list);
        viewPager.setAdapter(simplePagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the prebuilt views directly. instantiateItem adds the stored view and returns that
     * same object, so isViewFromObject can compare by identity, and destroyItem removes it again.
     */
    class SimplePagerAdapter extends PagerAdapter {

        private final ArrayList<View> list;

        public SimplePagerAdapter(ArrayList<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is never recreated; a page scrolled out and back is the same instance
            // re-added.
            container.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(list.get(position));
        }
    }

    /**
     * 加载定位权限以及手机信息权限
     */
    private void getUserPermissions() {
        //加载定位权限
        AndPermission.with(SplashActivity.this)
                .requestCode(100)
                .permission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE
                )
                .rationale(rationaleListener)
                .callback(listener)
                .start();
    }

    /**
     * 跳转到首页
     */
    private void openMainActivity() {
        // The Handler is built on the main thread here, so run executes on it after a 1000 ms
        // delay that keeps the splash visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        }, 1000);
    }


    /**
     * 比较前后手机信息
     */
    private void comparePhoneInfo() {
        Log.e("---------", "comparePhoneInfo");
        // The single & evaluates all five comparisons with no short-circuit, and any mismatch
        // triggers getKey. For example, an OS update moving os_version from "9_28" to "10_29"
        // forces a new key. mobile_type is "Android" for phones and "pad" otherwise.
        if (StringUtils.equals(PhoneUtils.getIMEI(), Utils.getSpUtils().getString("meid")) &
                StringUtils.equals(PhoneUtils.isPhone() ? "Android" : "pad", Utils.getSpUtils().getString("mobile_type")) &
                StringUtils.equals(Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT, Utils.getSpUtils().getString("os_version")) &
                StringUtils.equals(PhoneUtils.getPhoneNumber(), Utils.getSpUtils().getString("mobile_number")) &
                StringUtils.equals(Build.MODEL, Utils.getSpUtils().getString("mobile_model"))) {
            //跳转到首页
            openMainActivity();
        } else {
            //重新获取key
            getKey();
        }
    }

    /**
     * Requests a new key from the server, sending device details. On success it caches the key and
     * those details in the same formats that comparePhoneInfo recomputes, then opens MainActivity.
     */
    private void getKey() {
        //加载手机数据
        DebugUtil.error(PhoneUtils.getIMEI());
        DebugUtil.error(PhoneUtils.getIMEI() + String.valueOf(PhoneUtils.isPhone()) + "AppUtils.getAppVersionName()" + AppUtils.getAppVersionName() + String.valueOf(AppUtils.getAppVersionCode()) + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT + PhoneUtils.getPhoneNumber() + PhoneUtils.getPhoneStatus() + "0");
        // Arguments are positional, so their order must match the parameter order of
        // getAppServer().getKey.
        Subscription subscribe = HttpUtils.getInstance().getAppServer().getKey(
                PhoneUtils.getIMEI(),
                PhoneUtils.isPhone() ? "Android" : "pad",
                AppUtils.getAppVersionName(),
                String.valueOf(AppUtils.getAppVersionCode()),
                Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT,
                PhoneUtils.getPhoneNumber(),
                PhoneUtils.getPhoneStatus(), "",
                "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<KeyBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug) {
                            CustomToast.INSTANCE.showToast(SplashActivity.this, e.getMessage());
                        } else {
                            CustomToast.INSTANCE.showToast(SplashActivity.this, "异常");
                        }
                        // The dialog's refresh button calls getKey again, so failures keep cycling
                        // through here until a request succeeds or the user exits.
                        showNetworkErrorDialog();
                    }

                    @Override
                    public void onNext(KeyBean keyBeanRespondBean) {
                        //只记录返回码，不把签名key写入日志
                        DebugUtil.error(String.valueOf(keyBeanRespondBean.getCode()));
                        // A non-200 code, or a 200 with a blank sign_key, falls through to
                        // showNetworkErrorDialog below.
                        if (keyBeanRespondBean.getCode() == 200) {
                            //加载key值
                            if (!StringUtils.isSpace(keyBeanRespondBean.getData().getSign_key())) {
                                //将取出来的手机信息缓存 以便下次进入对比
                                Utils.getSpUtils().put("key", keyBeanRespondBean.getData().getSign_key());
                                //将手机信息缓存
                                Utils.getSpUtils().put("meid", PhoneUtils.getIMEI());
                                // Each value must be built exactly as comparePhoneInfo builds it.
                                // If one side changes format and the other does not, every launch
                                // sees a mismatch and fetches a key again.
                                Utils.getSpUtils().put("mobile_type", PhoneUtils.isPhone() ? "Android" : "pad");
                                Utils.getSpUtils().put("os_version", Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT);
                                Utils.getSpUtils().put("mobile_number", PhoneUtils.getPhoneNumber());
                                Utils.getSpUtils().put("mobile_model", Build.MODEL);
                                openMainActivity();
                                // Returning here skips the error dialog that is reached by every
                                // other outcome.
                                return;
                            }
                        }
                        //没有拿到key，同网络出错一样让用户刷新或退出
                        showNetworkErrorDialog();
                    }
                });
        addSubscription(subscribe);
    }

    /**
     * Shared by network failures and by responses without a usable key. Refresh retries only
     * getKey, not the permission request or the update check, and exit simply finishes this
     * activity.
     */
    private void showNetworkErrorDialog() {
        android.support.v7.app.AlertDialog.Builder normalDialog = new android.support.v7.app.AlertDialog.Builder(SplashActivity.this);
        normalDialog.setIcon(R.mipmap.icon);
        normalDialog.setTitle("网络连接超时");
        normalDialog.setMessage("请检查网络状态!");
        normalDialog.setPositiveButton("刷新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getKey();
                    }
                });
        normalDialog.setNegativeButton("退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        normalDialog.show();
    }

    /**
     * Creates the container on first use, so subscriptions added before any request still have
     * somewhere to go.
     */
    public void addSubscription(Subscription s) {
        if (this.mCompositeSubscription == null) {
            this.mCompositeSubscription = new CompositeSubscription();
        }
        this.mCompositeSubscription.add(s);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops pending update and key responses from reaching their observers after
        // the activity is gone, so no toasts, dialogs or navigation follow from them.
        if (this.mCompositeSubscription != null && this.mCompositeSubscription.hasSubscriptions()) {
            this.mCompositeSubscription.unsubscribe();
        }
    }
}
