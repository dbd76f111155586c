/*
 * Base for the app's screens. It collects RxJava subscriptions so they end in onDestroy, hides the
 * soft keyboard, and turns request errors into a toast whose text depends on
 * CanteenApplication.isDebug. Subclasses pass every request to addSubscription so its callbacks
 * stop reaching views once the activity is destroyed.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.utils.CustomToast;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseActivity extends AppCompatActivity {
    /**
     * Created lazily on the first addSubscription, so a screen that never makes a request never
     * allocates one.
     */
    private CompositeSubscription mCompositeSubscription;

    public void addSubscription(Subscription s) {
        if (this.mCompositeSubscription == null) {
            this.mCompositeSubscription = new CompositeSubscription();
        }
        this.mCompositeSubscription.add(s);
    }

    /**
     * 关闭软键盘
     */
    protected void closeKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view still supplies a window token, so the keyboard
            // can be hidden anyway.
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 请求出错：调试包显示异常信息
     */
    public void showError(Throwable e) {
        if (CanteenApplication.isDebug) {
            CustomToast.INSTANCE.showToast(this, e.getMessage());
        } else {
            CustomToast.INSTANCE.showToast(this, "异常");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once unsubscribed, a CompositeSubscription at once unsubscribes anything added later, so
        // a late addSubscription starts no lasting work.
        if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.unsubscribe();
        }
    }
}
