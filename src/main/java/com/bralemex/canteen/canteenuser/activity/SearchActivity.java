/*
 * Runs the search screen: it loads hot search words from the server and shows them as tappable
 * labels, and it lists past searches kept in a local database through DBTool. Every way of
 * searching (label tap, search button, keyboard search action) goes through setSearch. setSearch
 * drops any stored entry with the same text, stores the new one with a timestamp and opens
 * SearchResultListActivity. updateSearchHistory rereads the history whenever the activity
 * restarts, so coming back from the results page shows the new entry. The intent extras read in
 * initView decide whether the search is limited to one shop.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.adapter.HistoryRecordAdapter;
import com.bralemex.canteen.canteenuser.bean.HistoryBean;
import com.bralemex.canteen.canteenuser.bean.HotCityBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.DBTool;
import com.bralemex.canteen.canteenuser.utils.intent.DebugUtil;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;
import com.bralemex.canteen.canteenuser.view.EditTextWithDelete;
import com.bralemex.canteen.canteenuser.view.HotSearchLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 简介：搜索页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

  @BindView(R.id.hotsearch) HotSearchLayout hotSearchLayout;//热门搜索
  @BindView(R.id.lv_hotsearch) ListView lv_hotsearch;//历史记录
  @BindView(R.id.bt_clear_up) Button bt_clear_up;//清空记录
  @BindView(R.id.et_search) EditTextWithDelete et_search;
  @BindView(R.id.bt_search) Button bt_search;//搜索
  @BindView(R.id.ib_back) ImageButton ib_back;
  private HistoryRecordAdapter historyRecordAdapter;
  private List<String> hotcity_list;
  private List<HistoryBean> history_list;
  /**
   * A non-empty shop_home makes setSearch pass canteen_id and city_name on, marking the search as
   * one inside a shop.
   */
  private String shop_home, city_name, canteen_id;

  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);
    ButterKnife.bind(this);
    initView();
  }

  private void initView() {
    if (getIntent().getExtras() != null) {
      city_name = getIntent().getExtras().getString("city_name");
      shop_home = getIntent().getExtras().getString("shop_home");
      // getInt yields 0 when the "cantentId" key is absent, so canteen_id becomes "0"; when there
      // are no extras at all, all three fields stay null.
      canteen_id = getIntent().getExtras().getInt("cantentId") + "";
    }
    hotcity_list = new ArrayList<>();
    history_list = new ArrayList<>();
    getHotCity(city_name);

    //历史搜索集合
    history_list = DBTool.query(this);

    //历史搜索
    if (history_list != null && history_list.size() > 0) {
      // The list and the clear button are both shown only when at least one stored entry exists.
      bt_clear_up.setVisibility(View.VISIBLE);
      lv_hotsearch.setVisibility(View.VISIBLE);
    } else {
      lv_hotsearch.setVisibility(View.GONE);
      bt_clear_up.setVisibility(View.GONE);
    }
    // The adapter also gets the stored user latitude and longitude, each defaulting to "0.0" when
    // none was saved.
    historyRecordAdapter =
        new HistoryRecordAdapter(this, history_list, shop_home, canteen_id, city_name,Utils.getSpUtils().getString("user_location_lat","0.0"),
            Utils.getSpUtils().getString("user_location_long","0.0"));
    lv_hotsearch.setAdapter(historyRecordAdapter);
    bt_clear_up.setOnClickListener(this);
    et_search.setOnEditorActionListener(this);
    bt_search.setOnClickListener(this);
    ib_back.setOnClickListener(this);
  }

  /**
   * 热门城市
   */
  private void getHotCity(String city_name) {
    HttpUtils httpUtils = HttpUtils.getInstance();
    TreeMap<String, Object> map = httpUtils.getParameter();
    // HttpUtils hands out a shared parameter map, so it is cleared first; otherwise keys left from
    // another request would enter both the sign and this request.
    map.clear();
    map.put("city_name", city_name);
    // The sign is computed before "sign" itself is added, so it covers only city_name.
    String sn = SNUtils.getSn(map);
    map.put("sign", sn);

    Subscription get = httpUtils.getAppServer()
        .getHotCity(map)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<HotCityBean>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            if (CanteenApplication.isDebug) {
              CustomToast.INSTANCE.showToast(SearchActivity.this, e.getMessage());
            } else {
              CustomToast.INSTANCE.showToast(SearchActivity.this, "异常");
            }
          }

          @Override public void onNext(HotCityBean baseBean) {
            // Only a code of "200" fills the labels; any other code is ignored without a message.
            if (!TextUtils.isEmpty(baseBean.getCode()) && baseBean.getCode().equals("200")) {
              hotcity_list = baseBean.getData();
              initLabel(hotcity_list);
            }
          }
        });
    addSubscription(get);
  }

  private void initLabel(final List<String> hotcity_list) {
    ViewGroup.MarginLayoutParams layoutParams =
        new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
            ViewGroup.MarginLayoutParams.WRAP_CONTENT);
    // One params object is shared by all labels: no left margin and 20 pixels on the top, right
    // and bottom.
    layoutParams.setMargins(0, 20, 20, 20);
    for (int i = 0; i < hotcity_list.size(); i++) {
      final TextView textView = new TextView(this);
      // The index stored as the tag lets the click handler find the label's word in hotcity_list;
      // for example, the third label carries tag 2.
      textView.setTag(i);
      textView.setTextSize(15);
      textView.setText(hotcity_list.get(i));
      textView.setPadding(26, 16, 26, 16);
      textView.setTextColor(getResources().getColor(R.color.color666));
      textView.setBackgroundResource(R.drawable.hotsearch_inputbg);
      hotSearchLayout.addView(textView, layoutParams);
      textView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          setSearch(hotcity_list.get((Integer) textView.getTag()));
        }
      });
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ib_back:
        SearchActivity.this.finish();
        break;
      case R.id.bt_search:
        String str_search = et_search.getText().toString().trim();
        setSearch(str_search);
        break;

      case R.id.bt_clear_up:
        // Only the database and the visibility change here; history_list and the adapter keep the
        // old entries until the next updateSearchHistory.
        DBTool.clear(this, "history");
        lv_hotsearch.setVisibility(View.GONE);
        bt_clear_up.setVisibility(View.GONE);
        break;

      default:
        break;
    }
  }

  /**
   * 搜索更新
   */
  public void updateSearchHistory() {
    // A new adapter is built on the fresh query rather than updating the old one. The list is made
    // visible even when the query is empty; only the clear button follows the entry count.
    history_list = DBTool.query(this);
    lv_hotsearch.setVisibility(View.VISIBLE);
    historyRecordAdapter =
        new HistoryRecordAdapter(this, history_list, shop_home, canteen_id, city_name,Utils.getSpUtils().getString("user_location_lat","0.0"),
            Utils.getSpUtils().getString("user_location_long","0.0"));
    lv_hotsearch.setAdapter(historyRecordAdapter);
    if (history_list != null && history_list.size() > 0) {
      bt_clear_up.setVisibility(View.VISIBLE);
    } else {
      bt_clear_up.setVisibility(View.GONE);
    }
  }

  /**
   * 键盘回车事件
   */
  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    switch (actionId) {
      case EditorInfo.IME_ACTION_SEARCH:
        String str_search = et_search.getText().toString().trim();
        setSearch(str_search);
        break;
    }
    // Returning true for every action id consumes it, including actions other than search, which
    // then do nothing.
    return true;
  }

  @Override protected void onRestart() {
    super.onRestart();
    // onRestart runs when the user comes back from another activity such as the results page, so
    // the history shows the search just made.
    updateSearchHistory();
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * Empty input only shows a toast; nothing is stored and no page opens.
   */
  public void setSearch(String str_search) {
    HistoryBean bean = new HistoryBean();
    if (TextUtils.isEmpty(str_search)) {
      CustomToast.INSTANCE.showToast(SearchActivity.this, "搜索词不能为空");
    } else {
      bean.history_name = str_search;
      // The time is formatted as 14 digits, year through second, from the current clock.
      bean.history_time =
          new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());

      // 去除重复项
      List<HistoryBean> data = DBTool.query(this);
      DebugUtil.error(data.size() + "===");
      if (data != null && data.size() > 0) {
        for (int i = 0; i < data.size(); i++) {
          // Every stored entry whose name matches is deleted, so the insert below leaves a single
          // copy carrying the newest time; updateSearchHistory runs once per match.
          if (data.get(i).history_name.equals(str_search)) {
            DBTool.deleteOne(this, data.get(i).getHistory_id());
            updateSearchHistory();
          }
        }
      }

      // 添加数据进数据库
      DBTool.insert(this, bean);

      // 关闭键盘
      closeKeyboard();
      // 跳转到搜索结果列表页面
      Intent productListingsIntent = new Intent(this, SearchResultListActivity.class);
      // Without shop_home only the search word is passed, which gives a search not tied to a shop.
      if (!TextUtils.isEmpty(shop_home)) {
        productListingsIntent.putExtra("search_inshop", "search_inshop");
        productListingsIntent.putExtra("canteen_id", canteen_id);
        productListingsIntent.putExtra("city_name", city_name);
      }
      productListingsIntent.putExtra("shop_name", str_search);
      startActivity(productListingsIntent);
      // 不要转场动画 (after startActivity, or it has no effect)
      overridePendingTransition(0, 0);
    }
  }
}
