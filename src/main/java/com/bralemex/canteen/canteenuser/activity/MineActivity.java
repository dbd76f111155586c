/*
 * Shows the signed-in user's profile screen: an avatar and a display name read from
 * UserInfoStorageManager, plus entry points to sharing, password change, about, profile editing
 * and settings screens, and a bottom sheet for placing a call. onCreate inflates the layout, binds
 * the views and then lets initView fill them. The profile editor is started for result with
 * request code 0, so onActivityResult can reload the avatar and name from storage after a
 * successful edit. While the call sheet is open, the activity window is dimmed to 0.7 alpha, and
 * the sheet's dismiss listener restores it to 1.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.glide.GlideRoundTransform;

public class MineActivity extends BaseActivity implements View.OnClickListener {
    /**
     * ButterKnife.bind in onCreate fills these view fields, so they are null until that call has
     * run.
     */
    @BindView(R.id.iv_photo)
    ImageView iv_photo;
    @BindView(R.id.tv_nick)
    TextView tv_nick;
    @BindView(R.id.ll_MoreSet)
    ImageButton ll_MoreSet;
    @BindView(R.id.ll_back)
    LinearLayout ll_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        // Binding has to follow setContentView because the ids are looked up in the inflated
        // layout, and initView runs last because it reads these fields.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // The photo is loaded only when storage holds a non-empty value; otherwise the image from
        // the layout stays, and the placeholder covers the time while Glide loads.
        if (!TextUtils.isEmpty(UserInfoStorageManager.instance().getPhoto(this))){
            Glide.with(this).load(UserInfoStorageManager.instance().getPhoto(this)) .transform(new GlideRoundTransform(this)).placeholder(R.mipmap.photo_default).into(iv_photo);
        }
        // When the nickname is empty the telephone number is shown instead, so the name line is
        // not left blank for users without a nickname.
        if (!TextUtils.isEmpty(UserInfoStorageManager.instance().getNick_Name(this))){
            tv_nick.setText(UserInfoStorageManager.instance().getNick_Name(this));
        }else {
            tv_nick.setText(UserInfoStorageManager.instance().getTelephone(this));
        }

        // Only these two views go through the onClick switch; the other actions are the public
        // methods below that take a View.
        ll_MoreSet.setOnClickListener(this);
        ll_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A view whose id matches neither case falls through and nothing happens.
        switch (v.getId()) {
            case R.id.ll_back://返回
                finish();
                break;
            case R.id.ll_MoreSet://更多
                startActivity(new Intent(this, MoreSetActivity.class));
                break;
        }
    }

    //分享食堂
    public void goto_Share(View view) {
        startActivity(new Intent(this, ApplicationShareActivity.class));
    }

    //返回
    public void gotoBack(View view) {
        finish();
    }

    //修改登录密码
    public void gotoModifyPassword(View view) {
        startActivity(new Intent(this, ModifyPassWordActivity.class));
    }

    //关于我们
    public void gotoAboutUs(View view) {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    //我的资料
    public void gotoMyData(View view) {
        // Request code 0 is the value onActivityResult matches to refresh the profile.
        startActivityForResult(new Intent(this, MyDataActivity.class), 0);
    }

    //拨打电话
    public void goto_TelePhone(View view) {
        showPopwindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as leaving the editor with back, keeps the current
        // avatar and name.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The values are read again from UserInfoStorageManager and the returned
                    // Intent is ignored, so the editor must save to storage before it returns
                    // RESULT_OK; an empty nickname leaves the text already shown.
                    if (!TextUtils.isEmpty(UserInfoStorageManager.instance().getPhoto(this))){
                        Glide.with(this).load(UserInfoStorageManager.instance().getPhoto(this)).transform(new GlideRoundTransform(this)).into(iv_photo);
                    }
                    if (!TextUtils.isEmpty(UserInfoStorageManager.instance().getNick_Name(this))){
                        tv_nick.setText(UserInfoStorageManager.instance().getNick_Name(this));
                    }
                    break;
            }
        }
    }

    private void showPopwindow() {
        LayoutInflater layoutInflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(
                R.layout.pop_telephone_layout, null);
        // The sheet spans the full width and is only as tall as its content; being focusable lets
        // it take touches and the back key.
        final PopupWindow window = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);

        //设置背景为半透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        window.setAnimationStyle(R.style.registpopwindow_anim_style);  //设置动画样式
        // The sheet is anchored at the bottom of the view with id mine in this layout.
        window.showAtLocation((View) findViewById(R.id.mine),
                Gravity.BOTTOM, 0, 0);

        Button bt_phone = (Button) contentView.findViewById(R.id.bt_phone);
        Button cancel = (Button) contentView.findViewById(R.id.cancel);
        bt_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //实现拨号功能
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "000-000-0000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The permission is only checked here and never requested, so if it is not granted
                // the tap does nothing.
                if (ActivityCompat.checkSelfPermission(MineActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // The alpha is restored here rather than in the cancel handler because this listener runs
        // for every dismissal, including the back key and cancel.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                System.out.println("popWindow消失");
                //透明度恢复原样
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

}
