/*
 * Assigns the WebView and the return ImageView of GoodsDetails from its layout, and clears both on
 * unbind, which throws if it is called a second time.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;

public class GoodsDetails_ViewBinding implements Unbinder {
  private GoodsDetails target;

  @UiThread
  public GoodsDetails_ViewBinding(GoodsDetails target) {
    // Searches from the window's decor view, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoodsDetails_ViewBinding(GoodsDetails target, View source) {
    this.target = target;

    // Throws if no view with this id exists under source or the view has another class.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.goodsdetails_webview, "field 'mWebView'", WebView.class);
    target.iv_return = Utils.findRequiredViewAsType(source, R.id.goodsdetails_return, "field 'iv_return'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GoodsDetails target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.iv_return = null;
  }
}
