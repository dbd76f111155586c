/*
 * Connects SearchAddressActivity's four annotated view fields to the layout views and clears them
 * on unbind; the other views that activity uses are looked up by the activity itself in initView.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;

public class SearchAddressActivity_ViewBinding implements Unbinder {
  private SearchAddressActivity target;

  @UiThread public SearchAddressActivity_ViewBinding(SearchAddressActivity target) {
    // The lookups search the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public SearchAddressActivity_ViewBinding(SearchAddressActivity target, View source) {
    this.target = target;

    // A missing view, or one of another type, makes the lookup fail with the field named in the
    // message.
    target.editAddress = Utils.findRequiredViewAsType(source, R.id.search_address_etaddress, "field 'editAddress'", EditText.class);
    target.openCityName = Utils.findRequiredViewAsType(source, R.id.open_city_name, "field 'openCityName'", TextView.class);
    target.ivReturn = Utils.findRequiredViewAsType(source, R.id.iv_return, "field 'ivReturn'", ImageView.class);
    target.addressClear = Utils.findRequiredViewAsType(source, R.id.search_address_clear, "field 'addressClear'", ImageView.class);
  }

  @Override @CallSuper public void unbind() {
    SearchAddressActivity target = this.target;
    // A second unbind throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editAddress = null;
    target.openCityName = null;
    target.ivReturn = null;
    target.addressClear = null;
  }
}
