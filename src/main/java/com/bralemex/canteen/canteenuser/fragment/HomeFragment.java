/*
 * Drives a shop's home page: a header with name, logo, background and promotions, a category tree
 * that picks which goods list is loaded from the server, and a drag-up cart panel with its own
 * list, totals and checkout button. The host ShopHomeActivity pushes data in through the public
 * setters, and the fragment sends signed requests for category goods and for clearing the cart.
 * Two lists are shared by most paths: cartGoodsList holds cart lines and shopGoodsList the shown
 * goods, and refreshGoodsDate copies cart counts onto goods rows. The setters use view fields, so
 * onCreateView must have run first.
 */
package com.bralemex.canteen.canteenuser.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.GoodsDetails;
import com.bralemex.canteen.canteenuser.activity.LoginActivity;
import com.bralemex.canteen.canteenuser.activity.NewUserAddress;
import com.bralemex.canteen.canteenuser.activity.ShopHomeActivity;
import com.bralemex.canteen.canteenuser.activity.SubmitOrderActivity;
import com.bralemex.canteen.canteenuser.adapter.GoodsAdapter;
import com.bralemex.canteen.canteenuser.adapter.ShopExpandableListViewAdapter;
import com.bralemex.canteen.canteenuser.bean.AddressBean;
import com.bralemex.canteen.canteenuser.bean.CartBean;
import com.bralemex.canteen.canteenuser.bean.ShopActivityTitleBean;
import com.bralemex.canteen.canteenuser.bean.ShopCateInfo;
import com.bralemex.canteen.canteenuser.bean.ShopGoods;
import com.bralemex.canteen.canteenuser.bean.ShopGoodsBean;
import com.bralemex.canteen.canteenuser.bean.ShoppingCartBean;
import com.bralemex.canteen.canteenuser.bean.UserAddressListBean;
import com.bralemex.canteen.canteenuser.bean.UserOrderInfoBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.intent.PinyinComparator;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.utils.intent.StringUtils;
import com.bralemex.canteen.canteenuser.view.GouWuCheLayout;
import com.bralemex.canteen.canteenuser.view.NoDoubleClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 类描述：店铺详情页面
 * 1,购物车布局状态监听
 */
public class HomeFragment extends Fragment implements GouWuCheLayout.GwcCallback {

    /**
     * Inflated once and reused on later onCreateView calls, so the view fields filled in initViews
     * stay valid for the life of this fragment instance.
     */
    private View root;

    private ShopHomeActivity shopHomeActivity;
    private RelativeLayout rl_car;
    private TextView tv_jiesuan;
    private TextView cartGoodsNum,cartGoodsNumButtom, allGoodsPrice, goodsFreight, shopName,cartTitle;
    private ListView listView, goodsListView;
    private ExpandableListView expListView;
    private CheckBox checkAll;
    /**
     * Cart lines for the panel. After setShoppingCartData it holds only lines with a non-zero
     * count, and refreshGoodsDate copies its counts onto matching rows of shopGoodsList.
     */
    private ArrayList<ShopGoods> cartGoodsList = new ArrayList<>();
    private ShopExpandableListViewAdapter expAdapter;
    private RelativeLayout shopBg,loadingLayout;
    private ImageView iv_car;
    private TextView deleterCartGoods;
    private String localCartBean;
    private ShoppingCartBean shopCartBean;
    /**
     * Also gates checkout: the checkout button is re-enabled only while this is non-zero
     * (setShoppingCartData needs exactly 1).
     */
    private int isBus;//0:不配送，1配送中
    private UserAddressListBean addressListBean;//地址
    private boolean useHaveAdress = false, useAdressCanUse = false;//用户是否存在地址以及是否在配送范围和是否可用

    private GoodsAdapter goodsAdapter;
    private ImageView shopLoge;
    private LinearLayout saleLayout1, saleLayout2, saleLayout3, saleLayout4, ll_privilege;
    private TextView saleText1, saleText2, saleText3, saleText4;

    private ArrayList<ShopCateInfo.CategoryFirst> allGoodsData = new ArrayList<>();
    private ArrayList<Integer> categoryList = new ArrayList<>();
    /**
     * Flat list behind the goods list: category header rows interleaved with goods rows, rebuilt
     * on each category response.
     */
    private ArrayList<ShopGoods> shopGoodsList = new ArrayList<>();
    /**
     * groupList and childList run in parallel for the category adapter. childList gets an empty
     * list where a first-level category has no sons, so both lists keep the same indexes.
     */
    private ArrayList<ShopCateInfo.CategoryFirst> groupList ;
    private ArrayList<List<ShopCateInfo.CategoryFirst.CategorySon>> childList ;
    private ImageView emptyImage,loading;
    private AnimationDrawable mAnimationDrawable;
    private int goodsId;
    /**
     * Minimum order amount, parsed from the cart's carriage start price. getUserCartBean refuses
     * checkout while the checked goods total is below it.
     */
    private double shopPressPrice;
    private View cartViewBg;
    private GouWuCheLayout gouwucheLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the view and wires it up. Later calls reuse it, but first clear
        // the old parent's children so root has no parent when it is returned, since a view cannot
        // be added to two parents.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_home, container, false);
            initViews();
        } else {
            ViewGroup p = (ViewGroup) root.getParent();
            if (p!= null) {
                p.removeAllViewsInLayout();
            }
        }
        return root;
    }

    private void getShoppingCart() {
        // A user id of -1 marks a user who is not logged in; then no cart is requested.
        if (shopHomeActivity.getUserId()!= -1) {
            CartBean cartBean=new CartBean();
            cartBean.setCanteen_id(shopHomeActivity.getContentId());
            cartBean.setUser_id(shopHomeActivity.getUserId());
            shopHomeActivity.getShoppingCart(cartBean);
        }
    }

    private void showClearCartDialog() {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(shopHomeActivity);
        normalDialog.setIcon(R.mipmap.icon);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("是否要清空购物车?");
        normalDialog.setPositiveButton("清空",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The panel is collapsed before the cart is emptied, so it is not left
                        // open over lines that are about to be cleared.
                        gouwucheLayout.minimize();
                        deleteAllCartGoods();
                    }
                });
        normalDialog.setNegativeButton("不清空",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        normalDialog.show();
    }

    /**
     * Zeroes the counts locally and pushes them onto the goods list right away, so the page shows
     * an empty cart before the server answers. It then asks the server to delete the cart and, on
     * success, has the activity reload the page. A failure only shows a toast and leaves the local
     * counts at zero.
     */
    private void deleteAllCartGoods() {
        for (int i = 0; i < cartGoodsList.size(); i++) {
            cartGoodsList.get(i).setCount(0);
        }
        refreshGoodsDate();
        HttpUtils httpUtils=HttpUtils.getInstance();
        // The parameters are kept in a TreeMap ordered by PinyinComparator so SNUtils signs them
        // in a fixed key order. The sign is put in only after it is computed, so it is not part of
        // its own input.
        TreeMap<String, Object> parameter = new TreeMap<>(new PinyinComparator());
        parameter.put("canteen_id", shopHomeActivity.getContentId());
        parameter.put("user_id", shopHomeActivity.getUserId());
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);
        httpUtils.getAppServer().deleteCart(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Debug builds show the raw error message; other builds show only a
                        // generic text.
                        if (CanteenApplication.isDebug) {
                            CustomToast.INSTANCE.showToast(shopHomeActivity, e.getMessage());
                        } else {
                            CustomToast.INSTANCE.showToast(shopHomeActivity, "异常");

                        }
                    }

                    @Override
                    public void onNext(Object bean) {
                        shopHomeActivity.Update();
                    }
                });

    }

    private void initViews() {
        // The host must be a ShopHomeActivity, or this cast fails. Every later cart, server and
        // navigation call goes through this reference.
        shopHomeActivity = (ShopHomeActivity) getActivity();
        gouwucheLayout= (GouWuCheLayout) root.findViewById(R.id.dragLayout);
        // Registers this fragment for the layout's show and hide callbacks, which toggle the cart
        // bar.
        gouwucheLayout.setGwcCallback(this);
        rl_car = (RelativeLayout) root.findViewById(R.id.rl_car);
        shopBg = (RelativeLayout) root.findViewById(R.id.shop_home_bg);
        shopLoge = (ImageView) root.findViewById(R.id.shop_home_logo);
        rl_car.setOnClickListener(listener);
        tv_jiesuan = (TextView) root.findViewById(R.id.tv_jiesuan);
        tv_jiesuan.setOnClickListener(listener);
        iv_car = (ImageView) root.findViewById(R.id.iv_car);
        iv_car.setOnClickListener(listener);
        listView = (ListView) root.findViewById(R.id.desc);

        saleLayout1 = (LinearLayout) root.findViewById(R.id.shop_sale_layout1);
        saleLayout2 = (LinearLayout) root.findViewById(R.id.shop_sale_layout2);
        saleLayout3 = (LinearLayout) root.findViewById(R.id.shop_sale_layout3);
        saleLayout4 = (LinearLayout) root.findViewById(R.id.shop_sale_layout4);
        saleText1 = (TextView) root.findViewById(R.id.shop_sale_text1);
        saleText2 = (TextView) root.findViewById(R.id.shop_sale_text2);
        saleText3 = (TextView) root.findViewById(R.id.shop_sale_text3);
        saleText4 = (TextView) root.findViewById(R.id.shop_sale_text4);
        deleterCartGoods = (TextView) root.findViewById(R.id.deleter_all_cartgoods);
        cartGoodsNum = (TextView) root.findViewById(R.id.shoppingcart_goodsnums);
        cartGoodsNumButtom= (TextView) root.findViewById(R.id.shoppingcart_goodsnums_bottom);
        allGoodsPrice = (TextView) root.findViewById(R.id.shoppingcart_allprice);
        goodsFreight = (TextView) root.findViewById(R.id.shoppingcart_freight);
        shopName = (TextView) root.findViewById(R.id.shop_home_name);
        cartTitle = (TextView) root.findViewById(R.id.shop_cart_title);

        initExpListView();
        checkAll = (CheckBox) root.findViewById(R.id.cb_all);
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets every cart line to the box's state, then re-renders from the last cart bean
                // received. With an empty cart, ticking the box changes nothing.
                if (cartGoodsList.size() != 0) {
                    for (int i = 0; i < cartGoodsList.size(); i++) {
                        cartGoodsList.get(i).setCheck(isChecked);
                    }
                    setShoppingCartData(shopCartBean);
                }
            }
        });
        deleterCartGoods.setOnClickListener(listener);
        loadingLayout= (RelativeLayout) root.findViewById(R.id.home_loading_layout);
        loading= (ImageView) root.findViewById(R.id.home_loading_image);
        // 通过ImageView对象拿到显示的AnimationDrawable
        mAnimationDrawable = (AnimationDrawable) loading.getDrawable();
        emptyImage = (ImageView) root.findViewById(R.id.shop_goods_empty);
    }

    /**
     * True shows the empty-goods image, false removes it from the layout.
     */
    public void setEmpty(boolean b) {
        if (b) {
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);

        }
    }

    /**
     * Checks whether the animation is already running, so repeated calls with the same value
     * neither restart it nor toggle visibility again. The layout is shown only together with
     * starting the animation, and hidden only together with stopping it.
     */
    private void isLoading(boolean b) {
        if (b) {
            if (!mAnimationDrawable.isRunning()) {
                loadingLayout.setVisibility(View.VISIBLE);
                mAnimationDrawable.start();
            }
        } else {
            if (mAnimationDrawable.isRunning()) {
                mAnimationDrawable.stop();
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initExpListView() {
        expListView = (ExpandableListView) root.findViewById(R.id.shop_goods_categorylist);
        goodsListView = (ListView) root.findViewById(R.id.shop_goods_list);
        groupList = new ArrayList<>();
        childList = new ArrayList<>();

        // Returns true to consume the click, so the list's own expand toggle does not also run.
        // Expanding a group selects its first child and loads goods for it; collapsing only
        // collapses. Either way the clicked group becomes the checked category.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition, false);
                    expAdapter.setCheckChild(0);
                    getGoodsList(groupPosition, 0);
                }
                expAdapter.setCheckCategory(groupPosition);
                return true;
            }
        });

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Clicking the child that is already selected does nothing. Otherwise the group is
                // collapsed and expanded again, which redraws its children with the new selection,
                // and then that child's goods are loaded.
                int checkChild = expAdapter.getCheckChild();
                if (checkChild != childPosition) {
                    expAdapter.setCheckChild(childPosition);
                    expListView.collapseGroup(groupPosition);
                    expListView.expandGroup(groupPosition);
                    getGoodsList(groupPosition, childPosition);
                }
                return true;
            }
        });

        // Keeps at most one group open: expanding a group collapses all the others.
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < expAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        expListView.collapseGroup(i);
                    }
                }
            }
        });

    }

    /**
     * Shows the loading indicator, which getCateGoods hides when the response or error arrives. A
     * first-level category without sons is requested by its own id with type 1; otherwise the
     * chosen son's id is sent with type 0. Example: group 2 with sons of ids 7 and 9 and child 1
     * sends type 0 and cate_id 9.
     */
    private void getGoodsList(int groupPosition, int childPosition) {
        isLoading(true);
        List<ShopCateInfo.CategoryFirst.CategorySon> son = groupList.get(groupPosition).getSon();
        if (son == null) {
            getCateGoods(1, groupList.get(groupPosition).getCategory_id());
        } else {
            getCateGoods(0, groupList.get(groupPosition).getSon().get(childPosition).getCategory_id());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void setShoppingCartData(ShoppingCartBean cartBean) {
        // A null bean is ignored. Otherwise it is kept so the select-all box can re-render from it
        // later.
        if (cartBean!=null) {
            this.shopCartBean = cartBean;
            ShoppingCartBean.DataBean data = shopCartBean.getData();
            // The price and title come straight from the server here. refreshCartGoods overwrites
            // both with values computed on the device whenever a line's check box changes.
            allGoodsPrice.setText("¥" + data.getPrice());
            cartTitle.setText(data.getCateTitle());
            // Disables checkout when nothing is checked. It is enabled again further down only if
            // lines remain and isBus is 1.
            if (data.getCheckTotal()==0) {
                tv_jiesuan.setClickable(false);
                tv_jiesuan.setBackgroundColor(getResources().getColor(R.color.gary));
            }
            if (data.getTotal()==0) {
                // Collapsing the panel is posted 100 ms later instead of being done inline. With
                // zero items the cart bar is made unclickable, so an empty panel cannot be opened
                // from it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gouwucheLayout.minimize();
                    }
                }, 100L);

                rl_car.setClickable(false);
            }else{
                rl_car.setClickable(true);
            }
            cartGoodsNum.setText(""+data.getTotal());
            cartGoodsNumButtom.setText(""+data.getTotal());
            // The start price string must be numeric, or parseDouble throws. It becomes
            // shopPressPrice and is also shown as text next to the base freight.
            shopPressPrice=Double.parseDouble(data.getCarriage().getStart_price());
            goodsFreight.setText(data.getCarriage().getStart_price()+"元起送，基础运费"+data.getCarriage().getFirst_weight_price()+"元");
            // The full cart is loaded first, so refreshGoodsDate copies every count, zeros
            // included, onto the goods list. Only then is cartGoodsList narrowed to lines with a
            // non-zero count for the panel. Example: a cart of A×2 and B×0 sets goods A to 2 and B
            // to 0, and the panel lists only A.
            cartGoodsList.clear();
            List<ShopGoods> cart = data.getCart();
            cartGoodsList.addAll(cart);
            refreshGoodsDate();
            cartGoodsList.clear();
            for (int i = 0; i < cart.size(); i++) {
                ShopGoods cartGoods = cart.get(i);
                if (cartGoods.getCount() != 0) {
                    cartGoodsList.add(cartGoods);
                }
            }
            // The panel adapter is created on the first non-empty cart and only notified after
            // that.
            if (cartGoodsList.size() != 0) {
                if (cartGoodsadapter == null) {
                    cartGoodsadapter = new MyAdapter();
                    listView.setAdapter(cartGoodsadapter);
                } else {
                    cartGoodsadapter.notifyDataSetChanged();
                }
            } else if (cartGoodsadapter != null) {
                // An emptied cart is notified too, so the panel's list never keeps lines it lost.
                cartGoodsadapter.notifyDataSetChanged();
            }
            // Re-enables checkout only while lines remain and the shop is delivering (isBus 1).
            // Otherwise the earlier disabled state stays as it was.
            if (cartGoodsList.size()!=0) {
                if (isBus==1) {
                    tv_jiesuan.setClickable(true);
                    tv_jiesuan.setBackgroundColor(getResources().getColor(R.color.tabLight));
                }
            }

        }
    }

    /**
     * An empty list leaves addressListBean and both flags unchanged. Otherwise the bean is kept
     * for the order screen, and useAdressCanUse is set when any address has is_out 0. Neither flag
     * is ever reset here, so a later empty list does not clear them.
     */
    public void setUserAddressDate(UserAddressListBean bean) {
        List<AddressBean> data = bean.getData();
        if (data.size() != 0) {
            addressListBean = bean;
            useHaveAdress = true;
            for (int i = 0; i < data.size(); i++) {
                AddressBean dataBean = data.get(i);
                if (dataBean.getIs_out() == 0) {
                    useAdressCanUse = true;
                }
            }
        }
    }

    /**
     * Fills the header. The name is shown as text, and the logo is loaded cropped and circular,
     * with a placeholder while it loads and its source cached on disk. The background is loaded as
     * a 300×300 bitmap and set in the callback. The promotion lines are filled last.
     */
    public void setShopTitleBean(ShopActivityTitleBean bean) {
        ShopActivityTitleBean.DataBean dataBean = bean.getData();
        shopName.setText("" + dataBean.getCanteen_name());
        Glide.with(this).load(dataBean.getLogo()).centerCrop().
                placeholder(R.mipmap.shop_defatl_image).transform(new GlideCircleTransform(shopHomeActivity)).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(shopLoge);
        List<ShopActivityTitleBean.DataBean.ActiveBean> active = dataBean.getActive();
        Glide.with(this).load(dataBean.getBackground_img()).asBitmap().override(300, 300).into(new SimpleTarget<Bitmap>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Drawable bitmapDrawable = new BitmapDrawable(resource);
                shopBg.setBackground(bitmapDrawable);
            }
        });
        setShopActive(active);

    }

    /**
     * Builds up to four promotion lines, one for each activity id from 1 to 4; other ids are
     * ignored. Ids 1, 3 and 4 join repeated entries with "; ", while id 2 keeps only the last
     * entry. Example: two id-1 entries of 20/5 and 40/12 give "满20减5; 满40减12". Layouts are only
     * ever made visible here, never hidden, and an empty list shows nothing.
     */
    private void setShopActive(List<ShopActivityTitleBean.DataBean.ActiveBean> active) {
        int size = active.size();
        String active1 = "";
        String active2 = "";
        String active3 = "";
        String active4 = "";
        for (int i = 0; i < size; i++) {
            ShopActivityTitleBean.DataBean.ActiveBean activeBean = active.get(i);
            int id = activeBean.getId();
            switch (id) {
                case 1:
                    if (StringUtils.isEmpty(active1)) {
                        active1 = "满" + activeBean.getMfun_more() + "减" + activeBean.getMfun_less();
                    } else {
                        active1 = active1 + "; 满" + activeBean.getMfun_more() + "减" + activeBean.getMfun_less();
                    }
                    break;
                case 2:
                    active2 = "满" + activeBean.getMfun_more() + "元,包邮";
                    break;
                case 3:
                    if (StringUtils.isEmpty(active3)) {
                        active3 = "新客满" + activeBean.getMfun_more() + "立减" + activeBean.getMfun_less();
                    } else {
                        active3 = active3 + "; 满" + activeBean.getMfun_more() + "立减" + activeBean.getMfun_less();
                    }
                    break;
                case 4:
                    if (StringUtils.isEmpty(active4)) {
                        active4 = "满" + activeBean.getMfun_more() + "元,赠送" + activeBean.getMfun_less();
                    } else {
                        active4 = active4 + "; 满" + activeBean.getMfun_more() + "元,赠送" + activeBean.getMfun_less();
                    }
                    break;

            }
            // Visibility and text are updated after each entry inside the loop, so each line ends
            // up showing its fully joined text.
            if (!StringUtils.isEmpty(active1)) {
                saleLayout1.setVisibility(View.VISIBLE);
                saleText1.setText(active1);
            }
            if (!StringUtils.isEmpty(active2)) {
                saleLayout2.setVisibility(View.VISIBLE);
                saleText2.setText(active2);
            }
            if (!StringUtils.isEmpty(active3)) {
                saleLayout3.setVisibility(View.VISIBLE);
                saleText3.setText(active3);
            }
            if (!StringUtils.isEmpty(active4)) {
                saleLayout4.setVisibility(View.VISIBLE);
                saleText4.setText(active4);
            }
        }

    }


    /**
     * With no saved address, opens the new-address screen with request code 356 and returns false,
     * so checkout stops. onActivityResult reloads the page when that screen returns.
     */
    private boolean checkUserAddress() {
        boolean flag=true;
        if (!useHaveAdress) {
            Intent intent = new Intent(shopHomeActivity, NewUserAddress.class);

            startActivityForResult(intent, 356);
            flag=false;
        }
        return flag;
    }


    /**
     * Sums price × count over the checked lines and collects their goods ids; only ids go into the
     * order lines, not counts. It returns null after a toast when nothing is checked or the sum is
     * below shopPressPrice. Example: checked lines of 2 × 8.5 and 1 × 3 give 20.0, so a start
     * price of 25 blocks checkout and 20 allows it.
     */
    private UserOrderInfoBean getUserCartBean() {
        UserOrderInfoBean userOrderInfoBean = null;
        double goodsPrice=0;
        ArrayList<UserOrderInfoBean.CartBean> cartBeans = new ArrayList<>();
        for (int i = 0; i < cartGoodsList.size(); i++) {
            UserOrderInfoBean.CartBean cartGood = new UserOrderInfoBean.CartBean();
            ShopGoods cartBean = cartGoodsList.get(i);
            if(cartBean.isCheck()){
                goodsPrice=goodsPrice+cartBean.getPrice()*cartBean.getCount();
                cartGood.setGoods_id(cartBean.getGoods_id());
                cartBeans.add(cartGood);
            }
        }
        if (cartBeans.size()==0) {
            CustomToast.INSTANCE.showToast(getActivity(), "购物车未选中商品,请添加商品");
        }else if(shopPressPrice>goodsPrice){
            CustomToast.INSTANCE.showToast(getActivity(),"还没有满足起送价格哟~~~");
        } else {
            userOrderInfoBean = new UserOrderInfoBean(shopHomeActivity.getContentId(), shopHomeActivity.getUserId(), "", 0, cartBeans);
        }
        return userOrderInfoBean;
    }


    /**
     * A user id of -1 opens the login screen with request code 144 and a "from" extra, and returns
     * false so checkout stops.
     */
    private boolean checkUserId() {
        boolean isLogin=true;
        if(shopHomeActivity.getUserId() != -1) {
        }else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "shophome");
            startActivityForResult(intent,144);
            isLogin=false;
        }
        return isLogin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cart is reloaded after a successful login. After the address screen, the page is
        // reloaded whatever the result.
        if(resultCode==Activity.RESULT_OK&&requestCode==144){
            shopHomeActivity.updateUserCart();
        }
        if (requestCode==356) {
            shopHomeActivity.Update();
        }
    }

    //父页面回调
    public void addCartGoodsNum(int goodsId) {
    }

    public void reduceCartGoodsNum(int goodsId) {
    }

    private void changeCartGoodsNumber(int goodsId, int num) {
        for (int i = 0; i < cartGoodsList.size(); i++) {
        }
    }

    /**
     * num 1 adds one to the count of every goods row with this id; any other value subtracts one.
     */
    private void changeGoodsNumber(int goodsId, int num) {
        ShopGoods shopGoods;
        for (int i = 0; i < shopGoodsList.size(); i++) {
            shopGoods = shopGoodsList.get(i);
            if (shopGoods.getGoods_id() == goodsId) {
                if (num == 1) {
                    shopGoods.setCount(shopGoods.getCount() + 1);
                } else {
                    shopGoods.setCount(shopGoods.getCount() - 1);
                }
            }
        }
    }

    public void setCheckGoodsID(int goodsId) {
    }

    /**
     * A non-zero value only changes the label here; the button becomes clickable later, once the
     * cart has checked lines. Zero greys out and disables checkout and shows the closed label.
     * This must run after the views exist.
     */
    public void setBus(int isbus) {
        this.isBus = isbus;
        if (this.isBus != 0) {
            tv_jiesuan.setText("去结算");
        } else {
            tv_jiesuan.setClickable(false);
            tv_jiesuan.setBackgroundColor(getResources().getColor(R.color.gary));
            tv_jiesuan.setText("休息中");
        }
    }

    /**
     * Rebuilds the category tree and its adapter, then turns cate and category from server ids
     * into group and child positions before loading goods. Example: groups with ids 3 and 5, cate
     * 5, sons with ids 11 and 12, and category 12 give positions 1 and 1. If no group id matches,
     * cate is used unchanged as a position. If the matched group has sons but none matches,
     * category is used unchanged too.
     */
    public void setGoodsCate(ShopCateInfo bean, int cate, int category) {
        if (groupList!= null) {
            groupList.clear();
            childList.clear();
        }
        List<ShopCateInfo.CategoryFirst> data = bean.getData();
        groupList.addAll(data);
        for (int i = 0; i < data.size(); i++) {
            List<ShopCateInfo.CategoryFirst.CategorySon> son = data.get(i).getSon();
            if (son == null) {
                son = new ArrayList<>();
            }
            childList.add(son);
        }
        // A new adapter is built on each call, so the checked category and child are set again on
        // it just below.
        expAdapter = new ShopExpandableListViewAdapter(getActivity(), groupList, childList);
        expListView.setAdapter(expAdapter);
        for (int i = 0; i < groupList.size(); i++) {
            ShopCateInfo.CategoryFirst categoryFirst = groupList.get(i);
            if (categoryFirst.getCategory_id() == cate) {
                cate = i;
                List<ShopCateInfo.CategoryFirst.CategorySon> son = categoryFirst.getSon();
                if (son == null) {
                    category = 0;
                } else {
                    for (int j = 0; j < son.size(); j++) {
                        ShopCateInfo.CategoryFirst.CategorySon categorySon = son.get(j);
                        if (categorySon.getCategory_id() == category) {
                            category = j;
                        }

                    }
                }
            }
        }
        expAdapter.setCheckCategory(cate);
        expAdapter.setCheckChild(category);
        getGoodsList(cate, category);
    }

    /**
     * cate_id is sent only when it is non-zero. Both the success and the error callback hide the
     * loading indicator that getGoodsList started.
     */
    private void getCateGoods(int type, int category_id) {
        HttpUtils httpUtils=HttpUtils.getInstance();
        TreeMap<String, Object> parameter = new TreeMap<>(new PinyinComparator());
        parameter.put("canteen_id", shopHomeActivity.getContentId());
        parameter.put("type",type);
        if (category_id!=0) {
            parameter.put("cate_id",category_id);
        }
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign",sn);
        httpUtils.getAppServer().getCateGoods(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShopGoodsBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug) {
                            CustomToast.INSTANCE.showToast(shopHomeActivity, e.getMessage());
                        } else {
                            CustomToast.INSTANCE.showToast(shopHomeActivity, "异常");

                        }
                        isLoading(false);
                    }

                    @Override
                    public void onNext(ShopGoodsBean bean) {
                        loadGoodsDate(bean);
                        // The loading indicator is hidden after every response, as after a failure.
                        isLoading(false);
                    }
                });

    }

    /**
     * Flattens each response section into shopGoodsList. When a section has a category name, a
     * header row with goods id 9527 and that name goes first, followed by the section's goods. The
     * list is cleared first, so the rows from the previous category are dropped.
     */
    private void loadGoodsDate(ShopGoodsBean bean) {
        List<ShopGoodsBean.DataBean> data = bean.getData();
        if (shopGoodsList == null) {
            shopGoodsList= new ArrayList<>();
        }
        shopGoodsList.clear();
        for (int i = 0; i < data.size(); i++) {
            ShopGoodsBean.DataBean dataBean = data.get(i);
            if (!StringUtils.isEmpty(dataBean.getCategory_name())) {
                ShopGoods shopGoodsTitle = new ShopGoods();
                shopGoodsTitle.setGoods_id(9527);
                shopGoodsTitle.setGoods_name(dataBean.getCategory_name());
                shopGoodsList.add(shopGoodsTitle);
            }
            shopGoodsList.addAll(dataBean.getGoods());
        }
        refreshGoodsDate();
    }

    /**
     * For each goods row, takes the count of any cart line with the same goods id; goods not in
     * the cart keep their count. It then creates the goods adapter on first use or notifies it.
     * Finally it re-expands the checked category, so the category list stays open after each
     * refresh.
     */
    private void refreshGoodsDate() {
        for (int i = 0; i < shopGoodsList.size(); i++) {
            ShopGoods shopGoods = shopGoodsList.get(i);
            for (int j = 0; j < cartGoodsList.size(); j++) {
                ShopGoods cartBean = cartGoodsList.get(j);
                if (cartBean.getGoods_id() == shopGoods.getGoods_id()) {
                    shopGoods.setCount(cartBean.getCount());
                }
            }
        }
        if (goodsAdapter == null) {
            goodsAdapter = new GoodsAdapter(shopHomeActivity, shopGoodsList);
            goodsListView.setAdapter(goodsAdapter);
            goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ShopGoods shopGoods = shopGoodsList.get(position);
                    Intent intent = new Intent(shopHomeActivity, GoodsDetails.class);
                    intent.putExtra("goodsId", shopGoods.getGoods_id() + "");
                    startActivity(intent);
                }
            });
        } else {
            goodsAdapter.notifyDataSetChanged();
        }
        if (expAdapter != null) {
            expListView.expandGroup(expAdapter.getCheckCategory(),false);
        }


    }

    /**
     * One listener shared by the clear, cart-bar, cart-icon and checkout views, which it tells
     * apart by view id.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener() {

        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.deleter_all_cartgoods:
                    showClearCartDialog();
                    break;
                case R.id.rl_car:
                    // When the panel is at the bottom, this saves the cart through the activity
                    // and opens the panel 300 ms later; otherwise it collapses the panel.
                    if(gouwucheLayout.isBottom()){
                        shopHomeActivity.saveUserCart();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gouwucheLayout.maximize();
                            }
                        },300L);

                    } else{
                        gouwucheLayout.minimize();
                    }
                    break;
                case R.id.iv_car:
                    if(!gouwucheLayout.isBottom()){
                        gouwucheLayout.minimize();
                    }
                    break;
                case R.id.tv_jiesuan:
                    // Login is checked before the address. && stops at the first failing check, so
                    // at most one of those screens opens. The panel is collapsed after the checks,
                    // except when getUserCartBean returns null, which returns before that step.
                    if (checkUserId()&&checkUserAddress()) {
                        UserOrderInfoBean userCartBean = getUserCartBean();
                        if (userCartBean==null) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), SubmitOrderActivity.class);
                        intent.putExtra("addressBean", addressListBean);
                        intent.putExtra("userOrderInfo", userCartBean);
                        startActivity(intent);
                    }
                    if(!gouwucheLayout.isBottom()){
                        gouwucheLayout.minimize();
                    }
                    break;

            }
        }
    };

    /**
     * Shows the cart bar and saves the cart only when the bar was hidden, so repeated callbacks do
     * not save the cart again.
     */
    @Override
    public void show() {
        if (!rl_car.isShown()) {
            rl_car.setVisibility(View.VISIBLE);
            shopHomeActivity.saveUserCart();
        }
    }

    @Override
    public void hide() {
        if (rl_car.isShown()) {
            rl_car.setVisibility(View.GONE);
        }
    }

    /**
     * Row holder for the cart panel. ButterKnife fills its fields from the row view through the
     * generated binding class.
     */
    static
    class ViewHolder {


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @BindView(R.id.shoppingcart_goodscontent)
        TextView goodsContent;
        @BindView(R.id.shoppingcart_goodsprice)
        TextView goodsPrice;
        @BindView(R.id.shoppingcart_goodsnumber)
        TextView goodsNumber;
        @BindView(R.id.shoppingcart_goodsreduce)
        TextView reduceGoods;
        @BindView(R.id.shoppingcart_goodsadd)
        TextView addGoods;
        @BindView(R.id.shoppingcart_goodsimg)
        ImageView goodsImg;

    }

    /**
     * Adapter over cartGoodsList, which setShoppingCartData narrows to lines with a non-zero count
     * before notifying it.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cartGoodsList.size();

        }

        @Override
        public Object getItem(int i) {
            return cartGoodsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            // Reuses the holder stored in the recycled row's tag, so the ButterKnife lookups
            // happen only when a row is first inflated.
            ViewHolder holder = null;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_shop_car, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final ShopGoods cartBean = cartGoodsList.get(i);
            // The listener is replaced before setChecked runs at the end, so a recycled row's old
            // listener never sees this line's state. The new listener does fire when setChecked
            // changes the box, and that recomputes the totals through refreshCartGoods.
            CheckBox check = (CheckBox) view.findViewById(R.id.cb_ys);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cartBean.setCheck(isChecked);
                    refreshCartGoods(cartGoodsList);
                }
            });
            holder.goodsContent.setText(cartBean.getGoods_name());
            holder.goodsPrice.setText("¥ " + cartBean.getPrice());
            holder.goodsNumber.setText("" + cartBean.getCount());
            Glide.with(shopHomeActivity).load(cartBean.getDefault_img()).placeholder(R.mipmap.shop_goods_icon).into(holder.goodsImg);
            holder.reduceGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When reducing from a count of 1, the panel is maximized after 100 ms. The
                    // activity carries out the reduction itself.
                    if (cartBean.getCount() == 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gouwucheLayout.maximize();
                            }
                        }, 100L);
                    }
                    ShopHomeActivity shopHomeActivity = (ShopHomeActivity) getActivity();
                    shopHomeActivity.reduceGoods(cartBean);
                }
            });
            holder.addGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopHomeActivity shopHomeActivity = (ShopHomeActivity) getActivity();
                    shopHomeActivity.addGoods(cartBean);
                }
            });
            check.setChecked(cartBean.isCheck());

            return view;
        }
    }

    /**
     * Null until setShoppingCartData first receives a cart with at least one non-zero line.
     */
    private MyAdapter cartGoodsadapter;

    /**
     * Recomputes the totals from checked lines only: price sum, weight sum as an int divided by
     * 1000 for the KG text, and item count. Example: checked lines of 2 × 3.5 at weight 250 and 1
     * × 4 at weight 500 give ¥11.00 and "(已选 3 件,共 1.00 KG)". The pattern always prints two
     * decimals and at least one integer digit.
     */
    private void refreshCartGoods(ArrayList<ShopGoods> cartGoodsList) {
        double price = 0;
        int checkCount = 0;
        int weight = 0;
        for (int i = 0; i < cartGoodsList.size(); i++) {
            ShopGoods shopGoods = cartGoodsList.get(i);
            if (shopGoods.isCheck()) {
                int count = shopGoods.getCount();
                price = price + shopGoods.getPrice() * count;
                weight += shopGoods.getWeight() * count;
                checkCount += count;
            }
        }
        allGoodsPrice.setText("¥" + new DecimalFormat("######0.00").format(price));
        DecimalFormat df = new DecimalFormat("######0.00");
        cartTitle.setText("(已选 "+checkCount+" 件,共 " + df.format(weight/1000.0) + " KG)");
        // The checked count enables or disables checkout only while the shop is delivering. When
        // isBus is 0, the closed state set by setBus is left alone.
        if (isBus != 0) {
            if(checkCount == 0){
                tv_jiesuan.setClickable(false);
                tv_jiesuan.setBackgroundColor(getResources().getColor(R.color.gary));
            }else{
                tv_jiesuan.setClickable(true);
                tv_jiesuan.setBackgroundColor(getResources().getColor(R.color.tabLight));
            }
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        submit();

    }

    private void submit( ) {


    }

    private void submitLoadMore( ){


    }
}
