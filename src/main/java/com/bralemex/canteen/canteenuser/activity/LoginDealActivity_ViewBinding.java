/*
 * Assigns the single WebView of LoginDealActivity from its layout, and clears it again on unbind.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;

public class LoginDealActivity_ViewBinding implements Unbinder {
  private LoginDealActivity target;

  @UiThread
  public LoginDealActivity_ViewBinding(LoginDealActivity target) {
    // The decor view is the search root, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginDealActivity_ViewBinding(LoginDealActivity target, View source) {
    this.target = target;

    // Throws if no view with this id exists under source or that view is not a WebView.
    target.web_logindeal = Utils.findRequiredViewAsType(source, R.id.web_logindeal, "field 'web_logindeal'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginDealActivity target = this.target;
    // A repeated unbind throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_logindeal = null;
  }
}
