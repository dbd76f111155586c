/*
 * Shows one canteen's shop in two ViewPager pages, goods (HomeFragment) and shop details
 * (DetailsFragment), and keeps the user's cart for that shop in sync. Each resume shows a loading
 * overlay and starts network requests for the cart, shop title and goods categories, plus the
 * address list for a logged-in user. Each request puts its parameters in a TreeMap ordered by
 * PinyinComparator, adds a "sign" from SNUtils, runs on the io scheduler and delivers its reply on
 * the main thread, where it is handed to a fragment. The in-memory cart SdShoppingCart is filled
 * from the server or a SharedPreferences cache and changed locally by addGoods/reduceGoods. On
 * pause it goes to the server for a logged-in user, or into local storage for a guest; all request
 * subscriptions are cancelled in onDestroy.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.adapter.ShopFragmentPagerAdapter;
import com.bralemex.canteen.canteenuser.bean.CartBean;
import com.bralemex.canteen.canteenuser.bean.CartGoods;
import com.bralemex.canteen.canteenuser.bean.ShopActivityTitleBean;
import com.bralemex.canteen.canteenuser.bean.ShopCateInfo;
import com.bralemex.canteen.canteenuser.bean.ShopGoods;
import com.bralemex.canteen.canteenuser.bean.ShopInfoBean;
import com.bralemex.canteen.canteenuser.bean.ShoppingCartBean;
import com.bralemex.canteen.canteenuser.bean.UserAddressListBean;
import com.bralemex.canteen.canteenuser.fragment.DetailsFragment;
import com.bralemex.canteen.canteenuser.fragment.HomeFragment;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.intent.PinyinComparator;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.utils.intent.StringUtils;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;
import com.bralemex.canteen.canteenuser.utils.statusbar.StateBarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 *
 * 商店home
 */
public class ShopHomeActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /** 商店内容id*/
    private int contentId = 0;
    /** 用户id*/
    private int userId = -1;
    /** 用户购物车信息*/
    private ShoppingCartBean SdShoppingCart = null;
    /** ViewPager*/
    private ViewPager vp_shop;
    /**
     * Tab labels; v_goods and v_details are their underline views, and changeState switches colors
     * and underlines together.
     */
    private TextView tv_goods, tv_details;
    private View v_goods, v_details;
    /** 商品展示界面的Fragment*/
    private HomeFragment homeFragment;
    /** 商品详情介绍界面的Fragment*/
    private DetailsFragment detailsFragment;
    private ImageView iv_return;
    /**
     * Collects the subscription of every request so onDestroy can cancel the ones still pending;
     * addSubscription creates it on first use.
     */
    private CompositeSubscription mCompositeSubscription;
    private ImageView ivSearch;
    /**
     * City handed to SearchActivity; taken from the intent, else from the saved location city,
     * with city_name used when it is still empty.
     */
    private String lacationCity;
    private String city_name;
    /**
     * Read from the intent with -1 as default and passed to HomeFragment.setBus after every
     * categories reply that reaches onNext.
     */
    private int isbus;
    private RelativeLayout loadingLayout;
    private ImageView loading;
    /**
     * The animation's running state also serves as the overlay's visible flag in isLoading, so
     * overlay and animation must only be changed through that method.
     */
    private AnimationDrawable mAnimationDrawable;

    /**
     * Category to open first, from the "cate_id" and "category_id" extras; 0 when absent. Both are
     * passed to HomeFragment.setGoodsCate.
     */
    private int fristCateId = 0;
    private int fristCategory = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_home);

        StateBarUtils.setStatusBar(this, false, true);
        StateBarUtils.setStatusTextColor(true, this);

        ButterKnife.bind(this);
        getIntentDate();
        initView();
        // Fragments are built in onCreate, before onResume starts any request, because every reply
        // handler calls into homeFragment or detailsFragment.
        initContentFragment();


    }

    private void getIntentDate() {
        //获取餐厅ID
        Intent intent = getIntent();
        // The key is spelled "cantentId" and must match the sender; SearchActivity is given the id
        // under the same key. Without the extra the shop id is 1.
        contentId = intent.getIntExtra("cantentId", 1);
        isbus = intent.getIntExtra("isbus", -1);
        lacationCity = intent.getStringExtra("lacationcity");
        // Yields an empty string when the intent's extras lack "city_name".
        city_name = intent.getExtras().getString("city_name", "");

        fristCateId = intent.getIntExtra("cate_id", 0);

        fristCategory = intent.getIntExtra("category_id", 0);

        // The extra is absent when lacationCity is null; the stored "user_location_city" is used,
        // or "" if none was saved.
        if (lacationCity == null) {
            lacationCity = Utils.getSpUtils().getString("user_location_city", "");
        }
    }

    private void initView() {
        vp_shop = findViewById(R.id.vp_shop);
        tv_goods = findViewById(R.id.tv_goods);
        tv_goods.setOnClickListener(this);
        tv_details = findViewById(R.id.tv_details);
        tv_details.setOnClickListener(this);
        v_goods = findViewById(R.id.v_goods);
        v_details = findViewById(R.id.v_details);
        iv_return = findViewById(R.id.shophome_return);
        ivSearch = findViewById(R.id.shop_home_search);
        iv_return.setOnClickListener(this);
        ivSearch.setOnClickListener(this);

        loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
        loading = (ImageView)findViewById(R.id.loading_image);
        mAnimationDrawable = (AnimationDrawable)loading.getDrawable();
    }

    /**
     * The isRunning checks make repeated calls harmless. getShopTitle's reply, whether it succeeds
     * or fails, or getShopDetail succeeding hides the overlay, whichever comes first.
     */
    private void isLoading(boolean isLoading) {
        if (isLoading) {
            if (mAnimationDrawable.isRunning() == false) {
                loadingLayout.setVisibility(View.VISIBLE);
                mAnimationDrawable.start();
            }
        }
        else {
            if (mAnimationDrawable.isRunning() == true) {
                mAnimationDrawable.stop();
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Runs on every onResume, so returning to this screen reloads cart, title and categories. The
     * overlay shown here is hidden by the title reply or a successful details reply, not by the
     * categories reply.
     */
    private void initDate() {
        isLoading(true);
        Update();
        getShopTitle();
        getShopCate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the category extras are re-read; contentId, isbus and the cities keep their values,
        // and getIntent() still returns the first intent. The new ids reach HomeFragment through
        // the getShopCate call of the onResume that follows.
        fristCateId = intent.getIntExtra("cate_id", 0);
        fristCategory = intent.getIntExtra("category_id", 0);
        if (fristCateId != 0) {
            vp_shop.setCurrentItem(0);
            // Called directly because setCurrentItem(0) on a pager already at page 0 does not fire
            // onPageSelected, which would otherwise repaint the tabs.
            changeState();
        }




        super.onNewIntent(intent);
    }

    /**
     * 刷新购物车信息
     */
    public void Update() {
        // Refreshes userId from login storage first, since both the cache key and the branch
        // depend on it.
        getUserId();
        // Guest branch. The cache key ends in "user-1"; for contentId 12 it is "shop12user-1". A
        // cached cart is handed to HomeFragment 800 ms later on the main thread; with no cache the
        // server is asked for the cart of user -1.
        if (userId == -1) {
            String cartInfo = Utils.getSpUtils().getString("shop" + contentId + "user" + userId, "");
            if (!cartInfo.equals("")) {
                Gson gson = new Gson();
                SdShoppingCart = gson.fromJson(cartInfo, ShoppingCartBean.class);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        homeFragment.setShoppingCartData(SdShoppingCart);
                    }
                }, 800);

            } else {
                CartBean cartBean = new CartBean();
                cartBean.setCanteen_id(contentId);
                cartBean.setUser_id(userId);
                getShoppingCart(cartBean);
            }

        } else {

            // Logged-in branch: the local cache is not read; the cart is always fetched from the
            // server, and the address list with it.
            CartBean cartBean = new CartBean();
            cartBean.setCanteen_id(contentId);
            cartBean.setUser_id(userId);
            getShoppingCart(cartBean);
            getUserAddress();


        }
    }

    /**
     * 如果本地有临时的购物车数据则更新到用户购物车
     */
    public void updateUserCart() {
        // Reads the guest cart that saveUserCart stored under "temp_user_cartinfo<id>". Once a
        // user id exists it is resent under that id, and both guest keys are then emptied so the
        // guest cart is neither resent nor shown again.
        String cartInfo = Utils.getSpUtils().getString("temp_user_cartinfo" + contentId, "");
        if (!cartInfo.equals("")) {
            getUserId();
            if (userId != -1) {
                Gson gson = new Gson();
                CartBean tempCart = gson.fromJson(cartInfo, CartBean.class);
                tempCart.setUser_id(userId);
                getShoppingCart(tempCart);
                // Keys are cleared by storing "", which every reader here treats as no data.
                Utils.getSpUtils().put("temp_user_cartinfo" + contentId, "");
                Utils.getSpUtils().put("shop" + contentId + "user-1", "");
            }

        }

    }

    private void initContentFragment() {
        // Page order matters: index 0 is goods and 1 is details, and changeState, onClick and
        // onPageSelected rely on these indices.
        ArrayList<Fragment> mFragmentList = new ArrayList<>();
        homeFragment = new HomeFragment();
        mFragmentList.add(homeFragment);//0
        detailsFragment = new DetailsFragment();
        mFragmentList.add(detailsFragment);//1
        ShopFragmentPagerAdapter adapter = new ShopFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        vp_shop.setAdapter(adapter);
        vp_shop.setOffscreenPageLimit(2);
        vp_shop.addOnPageChangeListener(this);
        vp_shop.setCurrentItem(0);
        changeState();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The details request is made every time page 1 is selected, not once; its successful
        // reply also hides the loading overlay.
        changeState();
        if (position == 1)
            getShopDetail();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Page 0 gives the goods label tabLight and shows its underline, while the details label gets
     * tabNormal with its underline gone; page 1 is the reverse.
     */
    private void changeState() {
        int nomal = getResources().getColor(R.color.tabNormal);
        int light = getResources().getColor(R.color.tabLight);
        tv_goods.setTextColor(vp_shop.getCurrentItem() == 0 ? light : nomal);
        v_goods.setVisibility(vp_shop.getCurrentItem() == 0 ? View.VISIBLE : View.GONE);
        tv_details.setTextColor(vp_shop.getCurrentItem() == 1 ? light : nomal);
        v_details.setVisibility(vp_shop.getCurrentItem() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shophome_return:
                finish();
                break;
            case R.id.tv_goods:
                // Skips setCurrentItem when the page is already shown.
                if (vp_shop.getCurrentItem() != 0)
                    vp_shop.setCurrentItem(0);
                break;
            case R.id.tv_details:
                if (vp_shop.getCurrentItem() != 1)
                    vp_shop.setCurrentItem(1);
                break;
            case R.id.shop_home_search:
                Intent i = new Intent(ShopHomeActivity.this, SearchActivity.class);
                // Uses lacationCity unless it is null or empty, in which case city_name from the
                // intent is sent.
                i.putExtra("city_name", TextUtils.isEmpty(lacationCity) == true ? city_name : lacationCity);
                i.putExtra("shop_home", "shop_home");
                i.putExtra("cantentId", contentId);
                startActivity(i);
                break;
        }
    }

    /**
     * 获取商店商品分类具体信息
     */
    private void getShopCate() {
        HttpUtils httpUtils = HttpUtils.getInstance();
        // The comparator fixes the key order SNUtils works over. "sign" is added only after it is
        // computed, so it is not part of its own input; every request below follows the same
        // steps.
        TreeMap<String, Object> parameter = new TreeMap<>(new PinyinComparator());
        parameter.put("canteen_id", contentId);
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);
        // Work is done on the io scheduler and the observer runs on the main thread, so the
        // fragment and toast calls happen on the UI thread.
        Subscription mSubscription = httpUtils.getAppServer().getShopCate(parameter).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopCateInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Debug builds show the exception text, others a generic message. In both
                        // cases the goods page is switched to its empty state.
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(ShopHomeActivity.this,e.getMessage());
                        else
                            CustomToast.INSTANCE.showToast(ShopHomeActivity.this,"异常");
                        homeFragment.setEmpty(true);
                    }

                    @Override
                    public void onNext(ShopCateInfo bean) {
                        if (bean.getCode() != 200) {
                            // Code 309 means the shop has no goods yet: a message is shown and the
                            // goods page set empty. Any other non-200 code only shows the server
                            // message and leaves the goods page as it was.
                            if (bean.getCode() == 309) {
                                CustomToast.INSTANCE.showHightToast(ShopHomeActivity.this, "暂无商品,商家整理中~~");
                                homeFragment.setEmpty(true);
                            } else {
                                CustomToast.INSTANCE.showToast(ShopHomeActivity.this, bean.getMessage());
                            }
                        } else {
                            homeFragment.setGoodsCate(bean, fristCateId, fristCategory);
                        }
                      // Runs for every reply that reaches onNext, whatever its code, but not on
                      // onError.
                      homeFragment.setBus(isbus);
                    }
                });
        addSubscription(mSubscription);

    }

    /**
     * 获取商店介绍信息
     */
    private void getShopDetail() {

        // The current time, formatted to the second, is among the signed parameters, so the sign
        // changes from one request to the next.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);

        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = new TreeMap<>(new PinyinComparator());
        parameter.put("canteen_id", contentId);
        parameter.put("time", str);
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);
        Subscription mSubscription = httpUtils.getAppServer().getShopInfo(parameter).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopInfoBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(ShopHomeActivity.this,e.getMessage());
                        else
                            CustomToast.INSTANCE.showToast(ShopHomeActivity.this,"异常");
                    }

                    @Override
                    public void onNext(ShopInfoBean bean) {
                        if (bean.getCode() != 200) {
                            // A non-200 reply leaves the loading overlay as it is; only success
                            // hides it here.
                            CustomToast.INSTANCE.showToast(ShopHomeActivity.this, bean.getMessage());
                        } else {
                            detailsFragment.setShopInfoDate(bean.getData());
                            isLoading(false);
                        }
                    }
                });
        addSubscription(mSubscription);

    }


    /**
     * 获取用户购物车信息
     */
    public void getShoppingCart(CartBean bean) {
        // The whole CartBean goes as one JSON string in "cart_info". The same call fetches a cart
        // (Update sends no goods) and submits one (saveUserCart and updateUserCart send goods);
        // each successful reply replaces SdShoppingCart.
        Gson gson = new Gson();
        String cart_info = gson.toJson(bean);
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = new TreeMap<>(new PinyinComparator());
        parameter.put("cart_info", cart_info);
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);
        Subscription mSubscription = httpUtils.getAppServer().getUserCart(parameter).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShoppingCartBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(ShopHomeActivity.this,e.getMessage());
                        else
                            CustomToast.INSTANCE.showToast(ShopHomeActivity.this,"异常");
                        // On a failed request the current in-memory cart is written to the cache
                        // key of this user, so it survives until the next attempt.
                        if (SdShoppingCart != null) {
                            Gson gson = new Gson();
                            Utils.getSpUtils().put("shop" + contentId + "user" + userId, gson.toJson(SdShoppingCart));

                        }
                    }

                    @Override
                    public void onNext(ShoppingCartBean bean) {
                        if (bean.getCode() != 200) {
                            CustomToast.INSTANCE.showToast(ShopHomeActivity.this, bean.getMessage());
                        } else {
                            // On success the reply becomes the cart, is cached under
                            // "shop<id>user<userId>" and is shown in HomeFragment.
                            SdShoppingCart = bean;
                            Gson gson = new Gson();
                            Utils.getSpUtils().put("shop" + contentId + "user" + userId, gson.toJson(SdShoppingCart));
                            homeFragment.setShoppingCartData(SdShoppingCart);
                        }
                    }
                });
        addSubscription(mSubscription);

    }

    /**
     * 返回用户地址信息
     */
    public void getUserAddress() {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = new TreeMap<>(new PinyinComparator());
        parameter.put("canteen_id", contentId);
        parameter.put("user_id", userId);
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);
        Subscription mSubscription = httpUtils.getAppServer().getUserAddressList(parameter).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserAddressListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(ShopHomeActivity.this,e.getMessage());
                        else
                            CustomToast.INSTANCE.showToast(ShopHomeActivity.this,"异常");
                    }

                    @Override
                    public void onNext(UserAddressListBean bean) {
                        // Non-200 replies are dropped without a message.
                        if (bean.getCode() == 200) {
                            homeFragment.setUserAddressDate(bean);
                        }
                    }
                });
        addSubscription(mSubscription);

    }

    /**
     * 商店名称
     */
    private void getShopTitle() {
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = new TreeMap<>(new PinyinComparator());
        parameter.put("canteen_id", contentId);
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);
        Subscription mSubscription = httpUtils.getAppServer().getShopActivityTitle(parameter).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopActivityTitleBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(ShopHomeActivity.this,e.getMessage());
                        else
                            CustomToast.INSTANCE.showToast(ShopHomeActivity.this,"异常");
                        isLoading(false);
                    }

                    @Override
                    public void onNext(ShopActivityTitleBean bean) {
                        if (bean.getCode() != 200) {
                            CustomToast.INSTANCE.showToast(ShopHomeActivity.this, bean.getMessage());
                        } else {
                            homeFragment.setShopTitleBean(bean);
                        }
                        // Hides the overlay for any reply code, so a failing title request does
                        // not leave the loading screen up.
                        isLoading(false);
                    }
                });
        addSubscription(mSubscription);

    }

    @Override
    protected void onResume() {
        super.onResume();
        initDate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // SdShoppingCart is null until a cart has been loaded or restored; from then on the cart
        // is saved on every pause.
        if (SdShoppingCart != null) {
            saveUserCart();
        }
    }

    /**
     * 保存用户购物车缓存到用户购物车
     */
    public void saveUserCart() {
        // Needs SdShoppingCart with data. Each cart entry becomes a CartGoods carrying its goods
        // id and getChangeCount, which changeGoodsCount moves in step with the count.
        CartBean cartBean = new CartBean();
        cartBean.setCanteen_id(contentId);
        cartBean.setUser_id(userId);
        ArrayList<CartGoods> goods = new ArrayList<>();

        List<ShopGoods> cart = SdShoppingCart.getData().getCart();
        for (int i = 0; i < cart.size(); i++) {
            ShopGoods SDcartBean = cart.get(i);
            CartGoods cartGoods = new CartGoods();
            cartGoods.setGoods_id(SDcartBean.getGoods_id());
            cartGoods.setCount(SDcartBean.getChangeCount());
            goods.add(cartGoods);
        }

        cartBean.setCart(goods);
        // A logged-in user's cart is submitted to the server. A guest's full cart goes to
        // "shop<id>user-1", which Update restores, and the compact CartBean to
        // "temp_user_cartinfo<id>", which updateUserCart later submits.
        if (userId != -1) {
            getShoppingCart(cartBean);
        } else {
            Gson gson = new Gson();
            Utils.getSpUtils().put("shop" + contentId + "user" + userId, gson.toJson(SdShoppingCart));
            Utils.getSpUtils().put("temp_user_cartinfo" + contentId, gson.toJson(cartBean));
        }


    }

    /**
     * 购物车商品数量增加
     */
    public void addGoods(ShopGoods sdCartBean) {
        // Passes 1, the only value changeGoodsCount treats as an increase.
        changeGoodsCount(sdCartBean, 1);
    }

    /**
     * 购物车商品数量减少
     */
    public void reduceGoods(ShopGoods sdCartBean) {
        // Any value other than 1 is handled as a decrease.
        changeGoodsCount(sdCartBean, -1);
    }

    /**
     * 购物车商品数量改变
     */
    private void changeGoodsCount(ShopGoods sdCartBean, int type) {
        // Until a cart has come there is nothing to change; the next resume asks for it again.
        if (SdShoppingCart == null) {
            return;
        }
        // Goods are matched by goods_id. An increase is allowed only while count is below
        // sku_count: with count 3 and sku_count 3 it shows "超出库存" and changes nothing. A decrease
        // lowers count and changeCount by one each.
        List<ShopGoods> cart = SdShoppingCart.getData().getCart();
        boolean cartHaveGoods = false;
        for (int i = 0; i < cart.size(); i++) {
            ShopGoods SDcartBean = cart.get(i);
            int goods_id = SDcartBean.getGoods_id();
            if (sdCartBean.getGoods_id() == goods_id) {
                if (type == 1) {
                    int count = SDcartBean.getCount();
                    if (count < SDcartBean.getSku_count()) {
                        SDcartBean.setChangeCount(SDcartBean.getChangeCount() + 1);
                        SDcartBean.setCount(SDcartBean.getCount() + 1);
                    } else {
                        CustomToast.INSTANCE.showToast(this, "超出库存");
                    }

                } else {
                    SDcartBean.setChangeCount(SDcartBean.getChangeCount() - 1);
                    SDcartBean.setCount(SDcartBean.getCount() - 1);
                }

                cartHaveGoods = true;
            }

        }
        if (!cartHaveGoods) {
            // When no entry matches, the caller's own ShopGoods object is added to the cart with
            // count and changeCount set to 1, so later changes to that object change the cart
            // entry too. No stock check is made on this path.
            cart.add(sdCartBean);
            sdCartBean.setChangeCount(1);
            sdCartBean.setCount(1);

        }
        // HomeFragment is refreshed after every call, including when the stock limit stopped the
        // change.
        homeFragment.setShoppingCartData(SdShoppingCart);

    }

    public void addSubscription(Subscription s) {
        if (this.mCompositeSubscription == null) {
            this.mCompositeSubscription = new CompositeSubscription();
        }
        this.mCompositeSubscription.add(s);
    }

    /**
     * 注销订阅
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests still pending so their handlers no longer reach the fragments once
        // the activity is gone, then cancels any visible toast.
        if (this.mCompositeSubscription != null && this.mCompositeSubscription.hasSubscriptions()) {
            this.mCompositeSubscription.unsubscribe();
        }
        CustomToast.INSTANCE.cancelToast();
    }

    public int getContentId() {
        return contentId;
    }

    public int getUserId() {
        // Login storage is read only while userId is still -1; once a user id has been parsed it
        // is kept for the rest of the activity's life. A stored login flag of "0" leaves userId at
        // -1.
        if (userId == -1) {

            if (!(UserInfoStorageManager.instance().getIs_Login(this).equals("0"))) {
                String user_id = UserInfoStorageManager.instance().getUser_id(this);
                if (!StringUtils.isEmpty(user_id)) {
                    userId = Integer.parseInt(user_id.trim());
                }
            }

        }
        return userId;
    }
}
