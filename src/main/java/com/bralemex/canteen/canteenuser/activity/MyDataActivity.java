/*
 * Edits the profile: it shows the stored photo, nick and phone, and lets the user save a new nick
 * or pick a new image. Picking runs ACTION_PICK; onActivityResult then passes the Uri to
 * uploadPhoto, which copies the image to the cache, uploads it to the picture server and sends the
 * returned URL to setUserInfo along with the stored nick. Saving a nick sends the stored photo
 * unchanged, so each call always carries both values. Local storage changes only after the server
 * answers "200".
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.BaseBean;
import com.bralemex.canteen.canteenuser.bean.PictureBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.glide.GlideRoundTransform;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeMap;

import retrofit.mime.TypedFile;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 我的资料：头像、昵称、手机号。修改成功后保存到UserInfoStorageManager并setResult(RESULT_OK)，
 * MineActivity据此刷新头像和昵称
 */
public class MyDataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Matched in onActivityResult so that only results from this pick are handled.
     */
    private static final int REQUEST_PICK_PHOTO = 1;

    private ImageView iv_photo;
    private EditText et_nick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);
        iv_photo = (ImageView) findViewById(R.id.mydata_photo);
        et_nick = (EditText) findViewById(R.id.mydata_nick);
        UserInfoStorageManager manager = UserInfoStorageManager.instance();
        showPhoto(manager.getPhoto(this));
        et_nick.setText(manager.getNick_Name(this));
        ((TextView) findViewById(R.id.mydata_phone)).setText("手机号：" + manager.getTelephone(this));
        findViewById(R.id.mydata_back).setOnClickListener(this);
        findViewById(R.id.mydata_change_photo).setOnClickListener(this);
        findViewById(R.id.mydata_save_nick).setOnClickListener(this);
    }

    private void showPhoto(String photo) {
        // An empty photo loads nothing and the view keeps what the layout gives it. The
        // placeholder shows only while a real URL is loading.
        if (!TextUtils.isEmpty(photo)) {
            Glide.with(this).load(photo).transform(new GlideRoundTransform(this)).placeholder(R.mipmap.photo_default).into(iv_photo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mydata_back:
                finish();
                break;
            case R.id.mydata_change_photo:
                // Asks a gallery app for one image from external storage. The answer arrives in
                // onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PHOTO);
                break;
            case R.id.mydata_save_nick:
                String nick = et_nick.getText().toString().trim();
                if (TextUtils.isEmpty(nick)) {
                    CustomToast.INSTANCE.showToast(this, "昵称不能为空");
                } else {
                    // The stored photo is sent back as it is, so saving the nick keeps the current
                    // avatar.
                    setUserInfo(nick, UserInfoStorageManager.instance().getPhoto(this));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a Uri are all ignored.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadPhoto(data.getData());
        }
    }

    /**
     * 把选中的图片复制到缓存目录后上传到图片服务器，得到的地址再设为头像
     */
    private void uploadPhoto(final Uri uri) {
        addSubscription(Observable.just(uri)
                .map(new Func1<Uri, TypedFile>() {
                    @Override
                    public TypedFile call(Uri uri) {
                        // Always the same file name, so each upload overwrites the previous copy
                        // in the cache directory.
                        File file = new File(getCacheDir(), "upload_photo");
                        try {
                            InputStream in = getContentResolver().openInputStream(uri);
                            OutputStream out = new FileOutputStream(file);
                            try {
                                // Copies in 8192-byte chunks. read returns -1 at end of stream,
                                // and only len bytes are written each pass, so a short last read
                                // writes just what it read.
                                byte[] buffer = new byte[8192];
                                int len;
                                while ((len = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, len);
                                }
                            } finally {
                                in.close();
                                out.close();
                            }
                        } catch (IOException e) {
                            // propagate wraps the checked IOException in a RuntimeException so map
                            // can throw it. RxJava then routes it to onError and showError.
                            throw Exceptions.propagate(e);
                        }
                        String type = getContentResolver().getType(uri);
                        // getType can return null for an unknown Uri; image/jpeg is used in that
                        // case.
                        return new TypedFile(type == null ? "image/jpeg" : type, file);
                    }
                })
                .flatMap(new Func1<TypedFile, Observable<PictureBean>>() {
                    @Override
                    public Observable<PictureBean> call(TypedFile file) {
                        // flatMap subscribes to the upload only after the copy finishes, so both
                        // run on the io thread chosen by subscribeOn.
                        return HttpUtils.getInstance().getAppPicture().upload(file);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PictureBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void onNext(PictureBean bean) {
                        // Here the code is an int, unlike the string codes of BaseBean. Missing
                        // data or an empty url counts as a failed upload.
                        if (bean.getCode() == 200 && bean.getData() != null && !TextUtils.isEmpty(bean.getData().getUrl())) {
                            // Sends the stored nick, not the edit field, so unsaved nick edits do
                            // not go along with the new photo.
                            setUserInfo(UserInfoStorageManager.instance().getNick_Name(MyDataActivity.this), bean.getData().getUrl());
                        } else {
                            CustomToast.INSTANCE.showToast(MyDataActivity.this, "头像上传失败");
                        }
                    }
                }));
    }

    /**
     * 请求网络，保存昵称和头像地址
     */
    private void setUserInfo(final String nick, final String photo) {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = httpUtils.getParameter();
        // Cleared so that only these four keys are sent and signed.
        parameter.clear();
        parameter.put("user_id", UserInfoStorageManager.instance().getUser_id(this));
        parameter.put("nick_name", nick);
        parameter.put("photo", photo);
        // Added last, so the sign covers user_id, nick_name and photo but not itself.
        parameter.put("sign", SNUtils.getSn(parameter));
        addSubscription(httpUtils.getAppServer().setUserInfo(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        if ("200".equals(baseBean.getCode())) {
                            // Stored only on "200", so a failed request leaves the saved nick and
                            // photo as they were.
                            UserInfoStorageManager.instance().saveNick_Name(MyDataActivity.this, nick);
                            UserInfoStorageManager.instance().savePhoto(MyDataActivity.this, photo);
                            showPhoto(photo);
                            // Stays set until the screen finishes, so one successful change is
                            // enough even if a later change fails.
                            setResult(RESULT_OK);
                            CustomToast.INSTANCE.showToast(MyDataActivity.this, "修改成功");
                        } else {
                            CustomToast.INSTANCE.showToast(MyDataActivity.this, "修改不成功");
                        }
                    }
                }));
    }
}
