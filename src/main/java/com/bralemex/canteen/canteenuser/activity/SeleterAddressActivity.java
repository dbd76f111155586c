/*
 * Lets the user choose an address from their saved list, the search screen, a new-address screen
 * or their current location. Every onResume calls initDate. initDate builds a new empty list and
 * adapter, and getUserAddress then fills that list asynchronously once the signed request answers
 * on the main thread. A tapped saved address is wrapped in a SearchAddressBean and returned. The
 * reply from the search screen, started with request code 122, is passed straight back to this
 * activity's caller. Network subscriptions are collected in one CompositeSubscription and
 * cancelled in onDestroy.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.adapter.SeleterAddressAdapter;
import com.bralemex.canteen.canteenuser.bean.AddressBean;
import com.bralemex.canteen.canteenuser.bean.SearchAddressBean;
import com.bralemex.canteen.canteenuser.bean.UserAddressListBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.intent.PinyinComparator;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.utils.intent.StringUtils;
import com.bralemex.canteen.canteenuser.utils.statusbar.StateBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 选择地址的页面
 * Returns the chosen address to the caller with result code 55 and an "address" extra, or
 * RESULT_OK with no data to mean the current location.
 */
public class SeleterAddressActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @BindView(R.id.seleter_iv_return)
    ImageView ivReturn;
    @BindView(R.id.seleteraddress_location)
    TextView tvLocation;
    private ListView mListView;
    private LinearLayout mSearchView;
    private LinearLayout mNewAddress;
    private String locationname;
    /**
     * Backs the adapter, and onItemClick indexes it by row position, so it must be the same list
     * instance the adapter was given.
     */
    private ArrayList<AddressBean> mMyAddress;
    private SeleterAddressAdapter seleterAddressAdapter;
    /**
     * Created lazily by addSubscription and cancelled in onDestroy.
     */
    private CompositeSubscription mCompositeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleter_address);
        StateBarUtils.setStatusBar(this, false, true);
        StateBarUtils.setStatusTextColor(true, this);
        // Must come before initListener, because ivReturn and tvLocation are only assigned by this
        // bind call.
        ButterKnife.bind(this);

        initView();
        // Passed on to the search screen when it is not empty.
        locationname = getIntent().getStringExtra("addressName");
        initListener();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.seleter_address_listview);
        mSearchView = (LinearLayout) findViewById(R.id.seleter_address_search);
        mNewAddress = (LinearLayout) findViewById(R.id.seleter_address_newaddress);
    }

    /**
     * A fresh list on each resume means addAll in onNext never piles up copies of the same
     * addresses after returning from another screen.
     */
    private void initDate() {
        mMyAddress = new ArrayList<>();
        seleterAddressAdapter = new SeleterAddressAdapter(this, mMyAddress);
        mListView.setAdapter(seleterAddressAdapter);
        getUserAddress();
    }

    private void initListener() {
        mSearchView.setOnClickListener(this);
        mNewAddress.setOnClickListener(this);
        ivReturn.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddressBean addressBean = mMyAddress.get(position);
        SearchAddressBean address = new SearchAddressBean(
                addressBean.getProvince(),
                addressBean.getCity(),
                addressBean.getZone(),
                addressBean.getAddress(),
                Double.parseDouble(addressBean.getLat()),
                Double.parseDouble(addressBean.getLng()),
                addressBean.getAddress()
        );
        Intent intent = new Intent();
        intent.putExtra("address", address);
        // 55 is the code the caller checks to find an "address" extra in the intent.
        setResult(55, intent);
        finish();
    }

    public void getUserAddress() {

        String user_id = UserInfoStorageManager.instance().getUser_id(this);
        // Stays 0 when no user id is stored; parseInt throws if the stored id is not numeric.
        int userId = 0;
        if (!StringUtils.isEmpty(user_id)) {
            userId = Integer.parseInt(user_id.trim());
        }
        HttpUtils httpUtils = HttpUtils.getInstance();
        // PinyinComparator decides the key order of this new map, and the signature is computed
        // over that ordering.
        TreeMap<String, Object> params = new TreeMap<>(new PinyinComparator());
        // canteen_id is sent as the fixed value 1, whatever canteen the caller is in.
        params.put("canteen_id", 1);
        params.put("user_id", userId);

        String sn = SNUtils.getSn(params);
        params.put("sign", sn);
        Subscription subscribe = httpUtils.getAppServer()
                .getUserAddressList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserAddressListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug) {
                            CustomToast.INSTANCE.showToast(SeleterAddressActivity.this, e.getMessage());
                        } else {
                            CustomToast.INSTANCE.showToast(SeleterAddressActivity.this, "异常");

                        }
                    }

                    @Override
                    public void onNext(UserAddressListBean bean) {
                        // Any code other than 200 is ignored without a message and leaves the list
                        // empty.
                        if (bean.getCode() == 200) {
                            List<AddressBean> data = bean.getData();
                            mMyAddress.addAll(data);
                            seleterAddressAdapter.notifyDataSetChanged();
                        }
                    }
                });
        addSubscription(subscribe);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seleter_address_search:
                //搜索地址
                Intent intent = new Intent(this, SearchAddressActivity.class);
                if (!StringUtils.isEmpty(locationname)) {
                    intent.putExtra("address", locationname);
                }
                // 122 is the request code onActivityResult checks for.
                startActivityForResult(intent, 122);
                break;
            case R.id.seleter_address_newaddress:
                //添加新地址
                String is_login = UserInfoStorageManager.instance().getIs_Login(this);
                // Only the stored value "1" counts as logged in; any other value opens the login
                // screen instead.
                if (is_login.equals("1")) {
                    //登录的
                    Intent newintent = new Intent(this, NewUserAddress.class);
                    startActivity(newintent);
                } else {
                    Intent loginintent = new Intent(this, LoginActivity.class);
                    startActivity(loginintent);
                }
                break;
            case R.id.seleter_iv_return:
                finish();
                break;
            case R.id.seleteraddress_location:
                //我的位置
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only a reply to request 122 that has result code 0 and a non-null intent.
        if (requestCode == 122 && resultCode == 0 && data != null) {
            SearchAddressBean address = (SearchAddressBean) data.getSerializableExtra("address");
            // The search screen's intent is sent back unchanged, so the caller reads its "address"
            // extra the same way as in onItemClick.
            setResult(55, data);
            finish();
        }
    }

    public void addSubscription(Subscription s) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        this.mCompositeSubscription.add(s);
    }


    @Override
    protected void onResume() {
        super.onResume();
        initDate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消所有的订阅
        if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.unsubscribe();
        }
    }
}
