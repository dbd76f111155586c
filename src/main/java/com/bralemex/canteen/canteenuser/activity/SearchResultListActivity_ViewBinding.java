/*
 * Links SearchResultListActivity's four view fields to views in its layout and clears those fields
 * again on unbind. The one-argument constructor searches the activity's decor view.
 * findRequiredViewAsType looks each view up by id and casts it to the field's type; the quoted
 * field name is used in its error message.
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

public class SearchResultListActivity_ViewBinding implements Unbinder {
  private SearchResultListActivity target;

  @UiThread
  public SearchResultListActivity_ViewBinding(SearchResultListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchResultListActivity_ViewBinding(SearchResultListActivity target, View source) {
    this.target = target;

    // Each lookup requires the id to be present in source with a matching view type.
    target.lv_search_list = Utils.findRequiredViewAsType(source, R.id.lv_search_list, "field 'lv_search_list'", ListView.class);
    target.bt_search = Utils.findRequiredViewAsType(source, R.id.bt_search, "field 'bt_search'", Button.class);
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditTextWithDelete.class);
    target.ib_back = Utils.findRequiredViewAsType(source, R.id.ib_back, "field 'ib_back'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultListActivity target = this.target;
    // unbind works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so any later call fails at the check
    // above.
    this.target = null;

    target.lv_search_list = null;
    target.bt_search = null;
    target.et_search = null;
    target.ib_back = null;
  }
}
