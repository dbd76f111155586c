/*
 * Collects a consignee's name, mobile number, region and house number, and sends them to the
 * server's createUserAddress call as a new or edited delivery address. An AddressBean passed in
 * the "changeAddress" extra pre-fills the form through initDate; otherwise a blank UserAddressBean
 * is used. The region comes back from SearchAddressActivity in onActivityResult, which writes
 * coordinates and region fields into the shared addressBean. A submit tap runs checkUserInfo,
 * which copies the text fields into the same bean, and then commitAddress, which builds a signed
 * parameter map from it and closes the screen on success.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.AddressBean;
import com.bralemex.canteen.canteenuser.bean.SearchAddressBean;
import com.bralemex.canteen.canteenuser.bean.UserAddressBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.utils.intent.StringUtils;
import com.bralemex.canteen.canteenuser.view.Tools;

import java.util.TreeMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 添加新用户地址
 */
public class NewUserAddress extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.newuser_address_mancb)
    CheckBox seleterMan;
    @BindView(R.id.newuser_address_womancb)
    CheckBox seleterWoman;
    @BindView(R.id.newuser_address_commit)
    TextView commitUserAddress;
    @BindView(R.id.newuser_address_edit_name)
    EditText etName;
    @BindView(R.id.newuser_address_edit_mobile)
    EditText etMobile;
    @BindView(R.id.newuser_address_edit_address)
    EditText etAddress;
    @BindView(R.id.newuser_address_seleter_address)
    LinearLayout seleterAddress;
    @BindView(R.id.newuser_address_useraddress)
    TextView userAddress;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    /**
     * Trimmed consignee name, read again from the field on each submit attempt.
     */
    private String userName;
    /**
     * Form state shared by every method: created in onCreate or initDate, updated by
     * onActivityResult, changeCheckBoxState and checkUserInfo, and read by commitAddress. It is
     * created before initListener runs, so no click handler sees it as null.
     */
    private UserAddressBean addressBean;
    private GeocodeSearch geocodeSearch;
    /**
     * Address being edited, or null when adding a new one; it decides which branch onCreate takes.
     */
    private AddressBean changeAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_address);
        // Binding must come before initDate, which writes into the bound text views and check
        // boxes.
        ButterKnife.bind(this);
        changeAddress = (AddressBean) getIntent().getSerializableExtra("changeAddress");
        if (changeAddress != null) {
            initDate();
        } else {
            // A new address gets an empty address id and sex "男" without calling
            // changeCheckBoxState, so the boxes keep whatever checked state the layout gives them.
            addressBean = new UserAddressBean();
            addressBean.setAddressId("");
            addressBean.setSex("男");
        }
        initListener();

    }

    /**
     * Copies each field of the edited AddressBean into a fresh UserAddressBean, then shows
     * consignee, mobile, house number and address in the form. The address id becomes a string by
     * concatenation with "". Latitude and longitude are parsed with Double.parseDouble, which
     * throws on a null or non-numeric value.
     */
    private void initDate() {
        addressBean = new UserAddressBean();
        addressBean.setAddressId(changeAddress.getAddress_id()+"");
        addressBean.setAddress(changeAddress.getAddress());
        addressBean.setSex(changeAddress.getSex());
        addressBean.setProvince(changeAddress.getProvince());
        addressBean.setCity(changeAddress.getCity());
        addressBean.setConsignee(changeAddress.getConsignee());
        addressBean.setLat(Double.parseDouble(changeAddress.getLat()));
        addressBean.setLng(Double.parseDouble(changeAddress.getLng()));
        addressBean.setUserId(changeAddress.getUser_id());
        addressBean.setZone(changeAddress.getZone());
        addressBean.setMobile(changeAddress.getMobile());
        addressBean.setHouse_number(changeAddress.getHouse_number());
        etName.setText(addressBean.getConsignee());
        etMobile.setText(addressBean.getMobile());
        etAddress.setText(addressBean.getHouse_number());
        userAddress.setText(addressBean.getAddress());
        String sex = addressBean.getSex();
        // Throws if the stored sex is null. "先生", or the "男" this screen stores, checks the man
        // box; changeCheckBoxState then replaces the bean's sex with "男" or "女".
        changeCheckBoxState(sex.equals("先生") || sex.equals("男"));

    }

    /**
     * All five clickable views go to this activity's onClick, which tells them apart by view id.
     */
    private void initListener() {
        iv_back.setOnClickListener(this);
        seleterMan.setOnClickListener(this);
        seleterWoman.setOnClickListener(this);
        commitUserAddress.setOnClickListener(this);
        seleterAddress.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.newuser_address_mancb:
                changeCheckBoxState(true);
                break;
            case R.id.newuser_address_womancb:
                changeCheckBoxState(false);
                break;
            case R.id.newuser_address_seleter_address:
                Intent intent = new Intent(this, SearchAddressActivity.class);
                // Request code 0; onActivityResult checks only the result code, not this value.
                startActivityForResult(intent, 0);
                break;
            case R.id.newuser_address_commit:
                // Disabled before validation so a second tap cannot send a duplicate request. It
                // is enabled again on failed validation, a missing user id or a network error, not
                // on success, because the screen then closes.
                commitUserAddress.setClickable(false);
                boolean result = checkUserInfo();
                if (result) {
                    commitAddress();
                } else {
                    commitUserAddress.setClickable(true);
                }
                break;
        }
    }

    /**
     * 检查用户信息
     */
    private boolean checkUserInfo() {
        // Checks run in a fixed order: name present, mobile present, mobile format, region chosen,
        // house number present. Each check sits in the else branch of the one before, so only the
        // first failure shows a toast. Only when all pass are mobile, consignee and house number
        // written into addressBean, so a failed attempt leaves the bean's earlier values in place.
        boolean result = true;
        userName = etName.getText().toString().trim();
        if (StringUtils.isEmpty(userName)) {
            CustomToast.INSTANCE.showToast(this, "请填写收货人姓名");
            result = false;
        } else {
            String usermobile = etMobile.getText().toString().trim();
            if (StringUtils.isEmpty(usermobile)) {
                CustomToast.INSTANCE.showToast(this, "请填写手机号码");
                result = false;
            } else {
                boolean mobilePhoneNumberValid = Tools.isMobilePhoneNumberValid(usermobile);
                if (!mobilePhoneNumberValid) {
                    CustomToast.INSTANCE.showToast(this, "手机号码格式错误");
                    result = false;
                } else {
                    // The region counts as chosen once the bean's address is non-null, which
                    // onActivityResult or initDate sets.
                    if (addressBean.getAddress() == null) {
                        CustomToast.INSTANCE.showToast(this, "请选择收货区域");
                        result = false;
                    } else {
                        String address = etAddress.getText().toString().trim();
                        if (StringUtils.isEmpty(address)) {
                            CustomToast.INSTANCE.showToast(this, "请填写详细地址");
                            result = false;
                        } else {
                            addressBean.setMobile(usermobile);
                            addressBean.setConsignee(userName);
                            addressBean.setHouse_number(address);
                        }
                    }
                }
            }
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is used only when resultCode is 0 and the Intent carries a non-null
        // SearchAddressBean under "address"; anything else leaves the bean unchanged.
        if (resultCode == 0) {
            if (data != null) {
                SearchAddressBean address = (SearchAddressBean) data.getSerializableExtra("address");
                if (address != null) {
                    addressBean.setLat(address.getLatitude());
                    addressBean.setLng(address.getLongitude());
                    // The stored address joins the result's address and title with no separator
                    // (address "A" and title "B" give "AB"), while the label shows only the title.
                    addressBean.setAddress(address.getAddress() + address.getTitle());
                    userAddress.setText(address.getTitle());
                    addressBean.setCity(address.getCity());
                    addressBean.setZone(address.getZone());
                    addressBean.setProvince(address.getProvince());
                }
            }
        }


    }

    /**
     * 提交地址
     */
    private void commitAddress() {
        // Returns without sending when no user id is stored, with the button enabled again.
        String userId = UserInfoStorageManager.instance().getUser_id(this);
        if (StringUtils.isEmpty(userId)) {
            commitUserAddress.setClickable(true);
            return;
        } else {
            HttpUtils instance = HttpUtils.getInstance();
            // The map from HttpUtils is cleared first so that no entries left from any earlier use
            // of it go into this request.
            TreeMap<String, Object> parameter = instance.getParameter();
            parameter.clear();
            parameter.put("canteen_id", addressBean.getAddressId());
            parameter.put("address_id", addressBean.getAddressId());
            parameter.put("user_id", userId);
            parameter.put("consignee", addressBean.getConsignee());
            parameter.put("sex", addressBean.getSex());
            parameter.put("mobile", addressBean.getMobile());
            parameter.put("is_default", false);
            parameter.put("province", addressBean.getProvince());
            parameter.put("city", addressBean.getCity());
            parameter.put("zone", addressBean.getZone());
            parameter.put("address", addressBean.getAddress());
            parameter.put("lat", addressBean.getLat());
            parameter.put("lng", addressBean.getLng());
            parameter.put("house_number", addressBean.getHouse_number());
            // The sign is computed from the map as filled at this point, so any parameter put
            // after this line is not part of the signature input.
            String sign = SNUtils.getSn(parameter);
            parameter.put("sign", sign);
            // The request runs on the IO scheduler and its callbacks on the main thread, because
            // they touch the button, show toasts and finish the activity.
            instance.getAppServer().createUserAddress(parameter).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Debug builds show the raw exception message; other builds show a generic
                    // toast.
                    if (CanteenApplication.isDebug) {
                        CustomToast.INSTANCE.showToast(NewUserAddress.this, e.getMessage());
                    } else {
                        CustomToast.INSTANCE.showToast(NewUserAddress.this, "异常");
                    }
                    commitUserAddress.setClickable(true);
                }

                @Override
                public void onNext(Object o) {
                    CustomToast.INSTANCE.showToast(NewUserAddress.this, "添加地址成功");
                    finish();
                }
            });

        }
    }

    /**
     * Keeps the two boxes exclusive and records sex as "男" for true or "女" for false. Tapping the
     * box that is already checked calls this with the same value, so it stays checked and cannot
     * be cleared by a tap.
     */
    private void changeCheckBoxState(boolean ismen) {
        seleterMan.setChecked(ismen);
        seleterWoman.setChecked(!ismen);
        addressBean.setSex(ismen ? "男" : "女");
    }

}
