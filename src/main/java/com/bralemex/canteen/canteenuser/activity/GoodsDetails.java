/*
 * Shows a goods item as a web page. The activity reads a goodsId extra, asks the app server for
 * that item's details and loads the URL from the reply into its WebView. onCreate binds the views
 * and configures the WebView, then starts the request. The reply is delivered on the main thread,
 * so the WebView is only touched there. Without a goodsId the activity finishes at once.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.GoodsDetailbean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.utils.intent.StringUtils;

import java.util.TreeMap;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoodsDetails extends AppCompatActivity{

    @BindView(R.id.goodsdetails_webview)
    WebView mWebView;
    @BindView(R.id.goodsdetails_return)
    ImageView iv_return;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);
        ButterKnife.bind(this);

        String goods_id = getIntent().getStringExtra("goodsId");
        if(StringUtils.isEmpty(goods_id)){
            // finish does not end onCreate, so the return-button listener below is still attached
            // on this path.
            finish();
        }else {
            // Settings are applied before the request starts, so the page loaded in onNext already
            // runs with JavaScript and network images enabled.
            setWebView();
            getGoodsDetails(goods_id);
        }

        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode exists only from Lollipop; on older versions the WebView keeps
            // its default behaviour.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    private void getGoodsDetails(String goods_id){
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object > map = httpUtils.getParameter();
        // Clearing drops any entries already in the map returned by getParameter, so the sign
        // below covers only goods_id and show_type.
        map.clear();
        map.put("goods_id", goods_id);
        map.put("show_type", 1);
        // The sign is computed before it is put into the map, so it never covers itself; TreeMap
        // keeps keys sorted, e.g. goods_id ahead of show_type.
        String sign = SNUtils.getSn(map);
        map.put("sign", sign);

        Observable<GoodsDetailbean> observable = httpUtils.getAppServer().getGoodsDetails(map);
        // The request runs on the io scheduler and the callbacks run on the main thread, which the
        // WebView call in onNext needs.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GoodsDetailbean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Debug builds show the raw error message; other builds show a fixed text
                        // instead.
                        if(CanteenApplication.isDebug){
                            CustomToast.INSTANCE.showToast(GoodsDetails.this,e.getMessage());
                        }else {
                            CustomToast.INSTANCE.showToast(GoodsDetails.this,"异常");
                        }
                    }

                    @Override
                    public void onNext(GoodsDetailbean bean) {
                        // A reply without data leaves the WebView blank rather than failing on a
                        // null.
                        if(bean.getData()!=null) {
                            mWebView.loadUrl(bean.getData().getUrl());
                        }
                    }
                });
    }
}
