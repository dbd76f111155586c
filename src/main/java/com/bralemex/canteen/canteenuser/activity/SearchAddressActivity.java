/*
 * Lets the user pick an address: it shows the current location name, fetches the list of open
 * cities from the server, and runs an AMap POI keyword search inside the chosen city each time the
 * address text changes. Results fill addressBeanList, which SearchAddressAdapter shows; tapping
 * one returns that SearchAddressBean to the caller under "address" and closes the screen. A popup
 * lists the open cities, and picking one sets openCity and runs the search again. openCity and
 * checkPosition are the shared state that ties the city popup to the POI search.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.adapter.SearchAddressAdapter;
import com.bralemex.canteen.canteenuser.bean.OpenCityBean;
import com.bralemex.canteen.canteenuser.bean.SearchAddressBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.utils.intent.StringUtils;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;
import com.bralemex.canteen.canteenuser.utils.statusbar.StateBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchAddressActivity extends AppCompatActivity
    implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

  private PoiSearch poiSearch;

  @BindView(R.id.search_address_etaddress) EditText editAddress;
  @BindView(R.id.open_city_name) TextView openCityName;
  @BindView(R.id.iv_return) ImageView ivReturn;
  @BindView(R.id.search_address_clear) ImageView addressClear;

  private ListView mListView;
  private SearchAddressAdapter searchAddressAdapter;
  private ArrayList<SearchAddressBean> addressBeanList;
  private TextView locationName;
  private ImageView mShowPop;
  private LinearLayout mContentView;
  private PopupWindow mPopWindow;
  private String locationname;
  /**
   * Stays empty until the open-city request answers, so searches made before that pass an empty
   * city.
   */
  private String openCity = "";
  private ArrayList<OpenCityBean.DataBean> openCityList;
  /**
   * Index of the city chosen in the popup, kept so that a reopened popup highlights the same row.
   */
  private int checkPosition = 0;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_address);
    StateBarUtils.setStatusBar(this, false, true);
    StateBarUtils.setStatusTextColor(true, this);
    ButterKnife.bind(this);
    initView();
    // locationname must be read before initDate, which shows it or falls back to the saved
    // address.
    locationname = getIntent().getStringExtra("address");
    initDate();
    initListener();
  }

  private void initView() {
    mListView = (ListView) findViewById(R.id.search_address_listview);
    mShowPop = (ImageView) findViewById(R.id.search_address_showpop);
    mContentView = (LinearLayout) findViewById(R.id.activity_search_address);
    locationName = (TextView) findViewById(R.id.search_address_locationname);
  }

  private void initDate() {
    if (!StringUtils.isEmpty(locationname)) {
      locationName.setText(locationname);
    } else {
      // With no "address" extra, the last stored user address is shown, or an empty text if none
      // was saved.
      locationname = Utils.getSpUtils().getString("user_location_address", "");
      locationName.setText(locationname);
    }
    addressBeanList = new ArrayList<>();
    searchAddressAdapter = new SearchAddressAdapter(this, addressBeanList);
    mListView.setAdapter(searchAddressAdapter);
    openCityList = new ArrayList<>();
    getOpenCity();
  }

  /**
   * 获取开通城市
   */
  public void getOpenCity() {
    HttpUtils httpUtils = HttpUtils.getInstance();
    TreeMap<String, Object> parameter = httpUtils.getParameter();
    // The map is empty, so the sign is computed over no parameters before "sign" is
    // added.
    parameter.clear();
    String sn = SNUtils.getSn(parameter);
    parameter.put("sign", sn);
    httpUtils.getAppServer()
        .getOpenCity(parameter)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<OpenCityBean>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            if (CanteenApplication.isDebug) {
              CustomToast.INSTANCE.showToast(SearchAddressActivity.this, e.getMessage());
            } else {
              CustomToast.INSTANCE.showToast(SearchAddressActivity.this, "异常");
            }
            // On failure the city label shows the stored user city, but openCity is left
            // unchanged, so searches keep using the empty city.
            String user_location_city =
                Utils.getSpUtils().getString("user_location_city", "");
            openCityName.setText(user_location_city);
          }

          @Override public void onNext(OpenCityBean bean) {
            List<OpenCityBean.DataBean> data = bean.getData();
            if (data != null && data.size() > 0) {
              // The cities are appended to the list that the popup adapter reads, and the first
              // one becomes the default city; an empty or null list leaves the label and openCity
              // unchanged.
              openCityList.addAll(data);
              String areaname = openCityList.get(0).getAreaname();
              openCity = areaname;
              openCityName.setText(areaname);
            }
          }
        });
  }

  private void initListener() {
    mShowPop.setOnClickListener(this);
    mContentView.setOnClickListener(this);
    editAddress.addTextChangedListener(this);
    mListView.setOnItemClickListener(this);
    ivReturn.setOnClickListener(this);
    locationName.setOnClickListener(this);
    addressClear.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_return:
        finish();
        break;
      case R.id.search_address_showpop:
        // The same icon both opens and closes the popup.
        if (mPopWindow != null && mPopWindow.isShowing()) {
          mPopWindow.dismiss();
        } else {
          showPopupWindow(); //上面的按钮弹出pop窗口
        }
        break;
      case R.id.search_address_clear:
        editAddress.setText("");
        break;
      case R.id.search_address_locationname:
        // Setting the text already fires afterTextChanged, which starts a search; the explicit
        // call then starts a second one, and only the later answer is kept.
        editAddress.setText(locationname);
        seleterPoiList();
        break;
      default:
        break;
    }
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    SearchAddressBean bean = addressBeanList.get(position);
    Intent intent = new Intent();
    intent.putExtra("address", bean);
    // The caller receives the chosen bean under "address" with result code 0.
    setResult(0, intent);
    finish();
  }

  private void showPopupWindow() {
    View contentView = LayoutInflater.from(this)
        .inflate(R.layout.layout_searchaddress_popview, null);
    ListView cityList = (ListView) contentView.findViewById(R.id.search_address_poplayout);
    // The popup adapter reads the activity's openCityList directly, so it shows only cities
    // already loaded; before the request answers the list is empty.
    final MyAdapter myAdapter = new MyAdapter(this, openCityList);
    myAdapter.setCheckPosition(checkPosition);
    cityList.setAdapter(myAdapter);

    cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row highlight, the stored index, the city label and openCity are all updated before
        // the search runs again, so the new search uses the chosen city.
        myAdapter.setCheckPosition(position); //传入选中position，刷新列表
        checkPosition = position;
        String areaname = openCityList.get(position).getAreaname();
        openCity = areaname;
        openCityName.setText(areaname);
        myAdapter.notifyDataSetChanged();
        mPopWindow.dismiss();
        seleterPoiList();
      }
    });

    // A new window is built on every open and replaces the field, so the toggle in onClick and the
    // dismiss in onDestroy act on the latest one.
    mPopWindow = new PopupWindow(contentView);
    mPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      mPopWindow.setElevation(5.0f);
    }
    // The popup drops below the icon, shifted 100 pixels to the left.
    mPopWindow.showAsDropDown(mShowPop, -100, 0);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Dismissing here keeps a popup that is still open from outliving the activity's window.
    if (mPopWindow != null) mPopWindow.dismiss();
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  /**
   * Every edit, including the clear button and setText calls, starts a search.
   */
  @Override public void afterTextChanged(Editable s) {
    seleterPoiList();
  }

  /**
   * 获取周边
   */
  private void seleterPoiList() {
    String content = editAddress.getText().toString().trim();
    // Clearing the text returns here, so the last results stay in the list.
    if (content == null || content.isEmpty()) {
      return; //无数据，不进行搜索
    }

    // The empty second argument leaves the POI type unrestricted, and openCity limits the search
    // to the chosen city.
    PoiSearch.Query query = new PoiSearch.Query(content, "", openCity);
    // A new PoiSearch is created per call; callbacks from earlier searches can still arrive, so only
    // the latest one's answer is used.
    poiSearch = new PoiSearch(this, query);
    final PoiSearch currentSearch = poiSearch;

    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
      @Override public void onPoiSearched(PoiResult poiResult, int errcode) {
        // Only errcode 1000 of the latest search updates the list. Any other answer leaves the
        // current results in place.
        if (errcode == 1000 && currentSearch == poiSearch) {
          // The list is cleared so results replace rather than append, and emptied when no POI came
          // back.
          addressBeanList.clear();
          if (poiResult != null && poiResult.getPois().size() > 0) {
            for (int i = 0; i < poiResult.getPois().size(); i++) {
              PoiItem poiItem = poiResult.getPois().get(i);
              // Each POI becomes one bean holding province, city, district name, snippet,
              // latitude, longitude and title, in that order.
              SearchAddressBean searchAddressBean =
                  new SearchAddressBean(poiItem.getProvinceName(), poiItem.getCityName(),
                      poiItem.getAdName(), poiItem.getSnippet(),
                      poiItem.getLatLonPoint().getLatitude(),
                      poiItem.getLatLonPoint().getLongitude(), poiItem.getTitle());
              addressBeanList.add(searchAddressBean);
            }
          }
          //通知适配器，数据更新了
          searchAddressAdapter.notifyDataSetChanged();
        }
      }

      @Override public void onPoiItemSearched(PoiItem poiItem, int i) {

      }
    });
    //开始搜索
    poiSearch.searchPOIAsyn();
  }

  /**
   * Keeps its own checkPosition, set through setCheckPosition, separate from the activity's field
   * of the same name.
   */
  class MyAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OpenCityBean.DataBean> openCityList;
    private int checkPosition = 0;

    public MyAdapter(Context context, ArrayList<OpenCityBean.DataBean> openCityList) {
      this.context = context;
      this.openCityList = openCityList;
    }

    @Override public int getCount() {
      return openCityList.size();
    }

    @Override public Object getItem(int position) {
      return openCityList.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    /**
     * Rows are recycled through convertView, so the selected flag is set in both branches;
     * otherwise a reused row could keep an old highlight.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(SearchAddressActivity.this)
            .inflate(R.layout.search_address_poplayout_item, null);
      }
      TextView cityName = (TextView) convertView.findViewById(
          R.id.search_address_poplayout_itemtext);
      cityName.setText(openCityList.get(position).getAreaname());
      if (position == checkPosition) {
        cityName.setSelected(true);
      } else {
        cityName.setSelected(false);
      }
      return convertView;
    }

    public void setCheckPosition(int checkPosition) {
      this.checkPosition = checkPosition;
    }
  }
}
