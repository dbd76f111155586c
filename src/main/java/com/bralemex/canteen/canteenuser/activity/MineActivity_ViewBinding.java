/*
 * Connects MineActivity's four view fields to views in its layout and clears them again. The
 * one-argument constructor uses the window's decor view as the root for the lookups. Each lookup
 * finds a view by id and casts it to the field's type, and ButterKnife throws with the quoted
 * field description if the view is missing. unbind drops the target first and then nulls each
 * field.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;

public class MineActivity_ViewBinding implements Unbinder {
  private MineActivity target;

  @UiThread
  public MineActivity_ViewBinding(MineActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MineActivity_ViewBinding(MineActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the exception that is thrown when the id is not found or
    // the view has another type.
    target.iv_photo = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
    target.tv_nick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_nick'", TextView.class);
    target.ll_MoreSet = Utils.findRequiredViewAsType(source, R.id.ll_MoreSet, "field 'll_MoreSet'", ImageButton.class);
    target.ll_back = Utils.findRequiredViewAsType(source, R.id.ll_back, "field 'll_back'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws here instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_photo = null;
    target.tv_nick = null;
    target.ll_MoreSet = null;
    target.ll_back = null;
  }
}
