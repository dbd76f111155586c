/*
 * Assigns MainActivity's header buttons, list, map container, search layout and web view from its
 * layout by id, and nulls all eleven fields again on unbind. The binding keeps the activity in
 * target only until unbind, and a null target marks it as cleared.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Delegates with the window's decor view as root, so this must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Every lookup throws if no view with its id exists under source or the view is not of the
    // stated class. A layout lacking any of these views therefore fails here rather than later on
    // a null field.
    target.mAddress = Utils.findRequiredViewAsType(source, R.id.main_btn_selectaddress, "field 'mAddress'", TextView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.main_search_img, "field 'mSearchView'", ImageView.class);
    target.mBtnLacation = Utils.findRequiredViewAsType(source, R.id.main_btn_lacation, "field 'mBtnLacation'", ImageView.class);
    target.mBtnRefresh = Utils.findRequiredViewAsType(source, R.id.main_btn_refresh, "field 'mBtnRefresh'", ImageView.class);
    target.mBtnMe = Utils.findRequiredViewAsType(source, R.id.main_btn_me, "field 'mBtnMe'", ImageView.class);
    target.mBtnOrder = Utils.findRequiredViewAsType(source, R.id.main_btn_order, "field 'mBtnOrder'", ImageView.class);
    target.mTabContent = Utils.findRequiredViewAsType(source, R.id.main_tab_content, "field 'mTabContent'", LinearLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.main_listview, "field 'mListView'", ListView.class);
    target.mMapLayout = Utils.findRequiredViewAsType(source, R.id.main_mapview_layout, "field 'mMapLayout'", RelativeLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.main_webview, "field 'mWebView'", WebView.class);
    target.search_layout = Utils.findRequiredViewAsType(source, R.id.main_search_layout, "field 'search_layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind twice throws, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released while the activity object is still referenced,
    // unless something else holds them.
    target.mAddress = null;
    target.mSearchView = null;
    target.mBtnLacation = null;
    target.mBtnRefresh = null;
    target.mBtnMe = null;
    target.mBtnOrder = null;
    target.mTabContent = null;
    target.mListView = null;
    target.mMapLayout = null;
    target.mWebView = null;
    target.search_layout = null;
  }
}
