/*
 * Connects SearchActivity's annotated view fields to the views in its layout and clears them again
 * on unbind.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.view.EditTextWithDelete;
import com.bralemex.canteen.canteenuser.view.HotSearchLayout;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  @UiThread public SearchActivity_ViewBinding(SearchActivity target) {
    // With only the activity given, the lookups search its whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it to the field's type; the quoted field name
    // appears in the error raised when a required view is missing.
    target.hotSearchLayout = Utils.findRequiredViewAsType(source, R.id.hotsearch, "field 'hotSearchLayout'", HotSearchLayout.class);
    target.lv_hotsearch = Utils.findRequiredViewAsType(source, R.id.lv_hotsearch, "field 'lv_hotsearch'", ListView.class);
    target.bt_clear_up = Utils.findRequiredViewAsType(source, R.id.bt_clear_up, "field 'bt_clear_up'", Button.class);
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditTextWithDelete.class);
    target.bt_search = Utils.findRequiredViewAsType(source, R.id.bt_search, "field 'bt_search'", Button.class);
    target.ib_back = Utils.findRequiredViewAsType(source, R.id.ib_back, "field 'ib_back'", ImageButton.class);
  }

  @Override @CallSuper public void unbind() {
    SearchActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null, the activity no longer holds its views after unbinding.
    target.hotSearchLayout = null;
    target.lv_hotsearch = null;
    target.bt_clear_up = null;
    target.et_search = null;
    target.bt_search = null;
    target.ib_back = null;
  }
}
