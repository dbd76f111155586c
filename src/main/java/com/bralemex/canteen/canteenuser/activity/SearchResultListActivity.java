/*
 * Shows the results of a shop or goods search in a list and lets the user search again from the
 * same screen. initView reads shop_name, search_inshop, canteen_id and city_name from the intent
 * extras. It then sends one of two signed requests. When search_inshop is non-empty it searches
 * goods inside one canteen; otherwise it searches around the stored user coordinates. Both
 * requests run on the io scheduler, deliver on the main thread and are passed to BaseActivity's
 * addSubscription. New searches from the button or the keyboard go through setSearch, which
 * records the term in the local history database and then repeats whichever branch initView chose.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.adapter.SearchResultListAdapter;
import com.bralemex.canteen.canteenuser.bean.HistoryBean;
import com.bralemex.canteen.canteenuser.bean.SearchResultBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.DBTool;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.intent.DebugUtil;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;
import com.bralemex.canteen.canteenuser.view.EditTextWithDelete;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TreeMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchResultListActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    @BindView(R.id.lv_search_list)
    ListView lv_search_list;
    /**
     * Replaced with a new adapter on every successful response rather than updated in place.
     */
    SearchResultListAdapter adapter;
    @BindView(R.id.bt_search)
    Button bt_search;
    @BindView(R.id.et_search)
    EditTextWithDelete et_search;
    @BindView(R.id.ib_back)
    ImageButton ib_back;
    private String shop_name;
    private String search_inshop;
    private String canteen_id;
    private String city_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_list);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // If the intent has no extras, all four fields stay null; a null search_inshop counts as
        // empty, so the location search runs.
        if (getIntent().getExtras() != null) {
            shop_name = getIntent().getExtras().getString("shop_name", "笔记本");
            search_inshop = getIntent().getExtras().getString("search_inshop", "");
            // Unlike the other keys this has no default, so it may be null and is then sent as
            // canteen_id as it is.
            canteen_id = getIntent().getExtras().getString("canteen_id");
            city_name = getIntent().getExtras().getString("city_name", "");

        }
        // The same check appears in setSearch, so later searches keep the mode chosen here.
        if (!TextUtils.isEmpty(search_inshop)) {
            getSearchGoodsInshop(shop_name, canteen_id);
        } else {
            // Coordinates are kept as strings in shared preferences, and "0.0" is used when none
            // has been saved.
            getSearchResultList(Utils.getSpUtils().getString("user_location_lat", "0.0"), Utils.getSpUtils().getString("user_location_long", "0.0"), shop_name);
        }
        ib_back.setOnClickListener(this);
        bt_search.setOnClickListener(this);
        et_search.setOnEditorActionListener(this);

    }

    private void getSearchGoodsInshop(String shop_name, String canteen_id) {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> map = httpUtils.getParameter();
        // Cleared so that any entries already in the map are neither sent nor included in the
        // signature.
        map.clear();
        map.put("canteen_id", canteen_id);
        map.put("shop_name", shop_name);
        map.put("lat", Utils.getSpUtils().getString("user_location_lat", "0.0"));
        map.put("lng", Utils.getSpUtils().getString("user_location_long", "0.0"));
        // The signature covers every entry put so far, so all parameters must be added before this
        // call; sign itself is added afterwards and is not part of its own input.
        String sn = SNUtils.getSn(map);
        map.put("sign", sn);

        Subscription searchGoods = httpUtils.getAppServer().getSearchGoods(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SearchResultBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Debug builds show the raw exception message; other builds show only a fixed
                // generic text.
                if (CanteenApplication.isDebug) {
                    CustomToast.INSTANCE.showToast(SearchResultListActivity.this, e.getMessage());
                } else {
                    CustomToast.INSTANCE.showToast(SearchResultListActivity.this, "异常");

                }
            }

            @Override
            public void onNext(SearchResultBean searchResultBean) {
                // Success needs code "200" and at least one item; an empty or missing list takes
                // the else branch, which hides the list and shows the server message.
                if (searchResultBean.getCode().equals("200") && searchResultBean.getData() != null && searchResultBean.getData().size() > 0) {
                    CustomToast.INSTANCE.showToast(SearchResultListActivity.this, "搜索成功");
                    lv_search_list.setVisibility(View.VISIBLE);
                    // search_inshop is passed on so the adapter knows these are in-canteen goods;
                    // the location branch passes "" instead.
                    adapter = new SearchResultListAdapter(SearchResultListActivity.this, searchResultBean.getData(), search_inshop, city_name);
                    lv_search_list.setAdapter(adapter);
                } else {
                    lv_search_list.setVisibility(View.GONE);
                    // Concatenating with "" still yields a String when getMessage() returns null.
                    CustomToast.INSTANCE.showToast(SearchResultListActivity.this, "" + searchResultBean.getMessage());
                }
            }
        });
        addSubscription(searchGoods);
    }

    private void getSearchResultList(String lat, String lng, String shop_name) {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = httpUtils.getParameter();
        parameter.clear();
        parameter.put("lat", lat);
        parameter.put("lng", lng);
        // Fixed search radius sent as a string, together with the stored coordinates.
        parameter.put("radius", "30000");
        parameter.put("shop_name", shop_name);
        parameter.put("telephone", UserInfoStorageManager.instance().getTelephone(this));
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);
        Subscription searchList = httpUtils.getAppServer().getSearchList(parameter).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SearchResultBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (CanteenApplication.isDebug) {
                    CustomToast.INSTANCE.showToast(SearchResultListActivity.this, e.getMessage());
                } else {
                    CustomToast.INSTANCE.showToast(SearchResultListActivity.this, "异常");

                }
            }

            @Override
            public void onNext(SearchResultBean searchResultBean) {
                if (searchResultBean.getCode().equals("200") && searchResultBean.getData() != null && searchResultBean.getData().size() > 0) {
                    CustomToast.INSTANCE.showToast(SearchResultListActivity.this, "搜索成功");
                    lv_search_list.setVisibility(View.VISIBLE);
                    // Passing "" marks these rows as location-search results for the adapter.
                    adapter = new SearchResultListAdapter(SearchResultListActivity.this, searchResultBean.getData(), "", city_name);
                    lv_search_list.setAdapter(adapter);
                } else {
                    CustomToast.INSTANCE.showToast(SearchResultListActivity.this, "" + searchResultBean.getMessage());
                    lv_search_list.setVisibility(View.GONE);
                }
            }
        });
        addSubscription(searchList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            //搜获按钮
            case R.id.bt_search:
                // Trimmed, so a term of only spaces counts as empty and is rejected in setSearch.
                String str_search = et_search.getText().toString().trim();
                setSearch(str_search);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (i) {
            case EditorInfo.IME_ACTION_SEARCH:
                String str_search = et_search.getText().toString().trim();
                setSearch(str_search);
                break;
            default:
                break;
        }
        // Returns true for every action, so the event is reported as handled even when it is not a
        // search.
        return true;
    }


    /**
     * Rejects an empty term with a toast. Otherwise it stores the term in history, closes the
     * keyboard and sends the search request.
     */
    private void setSearch(String str_search) {
        HistoryBean historyBean = new HistoryBean();
        if (TextUtils.isEmpty(str_search)) {
            CustomToast.INSTANCE.showToast(this, "搜索词不能为空");

        } else {
            //获取搜索历史，判断是否存在相同的历史
            historyBean.history_name = str_search;
            // The pattern gives a 14-digit year-to-second string, so sorting these strings
            // lexically also sorts them by time.
            historyBean.history_time = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
            List<HistoryBean> historyBeens = DBTool.query(SearchResultListActivity.this);
            DebugUtil.error(historyBeens.size() + "===");
            // Every stored entry with the same name is deleted before the insert below, so a
            // repeated term is kept once, with the newest time.
            if (historyBeens != null && historyBeens.size() > 0) {
                for (int i = 0; i < historyBeens.size(); i++) {
                    if (historyBeens.get(i).history_name.equals(str_search)) {
                        DBTool.deleteOne(this, historyBeens.get(i).getHistory_id());
                    }
                }
            }
            DBTool.insert(SearchResultListActivity.this, historyBean);

            closeKeyboard();
            if (!TextUtils.isEmpty(search_inshop)) {
                // The new term is used only for this request; the shop_name field keeps the value
                // it got from the intent.
                getSearchGoodsInshop(str_search, canteen_id);
            } else {
                getSearchResultList(Utils.getSpUtils().getString("user_location_lat", "0.0"), Utils.getSpUtils().getString("user_location_long", "0.0"), str_search);
            }
        }
    }
}
