/*
 * Shows a shop's details page: the layout is inflated once and cached in root, initViews binds its
 * text and image views, and setShopInfoDate later fills them from a ShopInfoBean.DataBean. The
 * views are assigned only inside onCreateView, so setShopInfoDate must run after the view exists
 * or it throws NullPointerException. Images load through Glide, with the logo cropped and passed
 * through GlideCircleTransform.
 */
package com.bralemex.canteen.canteenuser.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.ShopHomeActivity;
import com.bralemex.canteen.canteenuser.bean.ShopInfoBean;
import com.bralemex.canteen.canteenuser.utils.intent.StringUtils;

import java.util.List;

public class DetailsFragment extends Fragment {
    private View root;
    private ShopHomeActivity shopHomeActivity;
    private TextView shopName;
    private TextView shopGoodsNum;
    private TextView shopSaleNum;
    private TextView shopAdddress;
    private TextView shopMobile;
    private TextView shopTime;
    private TextView shopNotice;
    private ImageView shopDetailLogo;
    private ImageView shopImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing root keeps the bound views and their content across view re-creation; on the
        // first pass it is inflated without attaching and bound once.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_details, container, false);
            initViews();
        } else {
            // A View can have only one parent, so returning root while it is still attached would
            // make the container's add fail with IllegalStateException; this clears the old
            // parent, removing every child of it, not just root.
            ViewGroup p = (ViewGroup) root.getParent();
            if (p != null) {
                p.removeAllViewsInLayout();
            }
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        submit();
    }

    private void initViews() {
        // The cast ties this fragment to ShopHomeActivity, and any other host throws
        // ClassCastException; the activity is kept for building the circle transform.
        shopHomeActivity = (ShopHomeActivity) getActivity();
        shopName = (TextView) root.findViewById(R.id.shop_info_name);
        shopGoodsNum = (TextView) root.findViewById(R.id.shop_info_goods_num);
        shopSaleNum = (TextView) root.findViewById(R.id.shop_info_salenum);
        shopAdddress = (TextView) root.findViewById(R.id.shop_info_shopaddress);
        shopMobile = (TextView) root.findViewById(R.id.shop_info_shopmobile);
        shopTime = (TextView) root.findViewById(R.id.shop_info_shop_time);
        shopNotice = (TextView) root.findViewById(R.id.shop_info_shop_notice);
        shopDetailLogo = (ImageView) root.findViewById(R.id.shop_detail_logo);
        shopImage = (ImageView) root.findViewById(R.id.shop_detail_image);
    }

    private void submit() {

    }

    private void submitLoadMore() {
    }

    public void setShopInfoDate(ShopInfoBean.DataBean data) {
        // The + "" forces a String, so a null name or count shows as the text "null".
        shopName.setText(data.getCanteen_name() + "");
        shopGoodsNum.setText("全部商品: " + data.getGoods_num());
        shopSaleNum.setText(data.getThismonth_order_count() + "");
        shopAdddress.setText("门店地址: " + data.getCity_name() + data.getAddress());
        shopMobile.setText("客服电话: " + data.getTelephone());
        List<ShopInfoBean.DataBean.TimeBean> time = data.getTime();
        String shopTine = "营业时间:";
        // An empty time list shows the 24-hour text; otherwise each range is appended after two
        // spaces, so 08:00-12:00 and 14:00-20:00 give "营业时间:  08:00-12:00  14:00-20:00". getTime
        // must not return null.
        if (time.size() == 0) {
            shopTine += " 24小时营业";
        } else {
            for (int i=0;i<time.size();i++){
                ShopInfoBean.DataBean.TimeBean timeBean = time.get(i);
                shopTine += "  "+timeBean.getStart_time()+"-"+timeBean.getEnd_time();
            }
        }
        ShopInfoBean.DataBean.WeekBean week = data.getWeek();
        // Open and close texts go on new lines, indented with spaces under the hours; a close text
        // equal to "不营业" is not shown, and getWeek, getOpen and getClose must not return null.
        if(!week.getOpen().isEmpty()){
            shopTine+="\n                  "+week.getOpen();
        }
        if(!week.getClose().isEmpty()&&!week.getClose().equals("不营业")){
            shopTine+="\n                  "+week.getClose();
        }
        shopTime.setText(shopTine);
        // When the notice is empty, the view keeps whatever text it already had.
        if (!StringUtils.isEmpty(data.getNotice())) {
            shopNotice.setText(data.getNotice() + "");
        }
        Glide.with(this)
                .load(data.getReal_img())
                .placeholder(R.mipmap.shop_bg_nomor)
                .into(shopImage);
        // DiskCacheStrategy.SOURCE caches the original downloaded data rather than the transformed
        // result; the placeholder shows until the load completes.
        Glide.with(this).load(data.getLogo())
                .centerCrop()
                .placeholder(R.mipmap.shop_defatl_image)
                .transform(new GlideCircleTransform(shopHomeActivity))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(shopDetailLogo);
    }
}
