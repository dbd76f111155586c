/*
 * Lists nearby shops in a ListView, one row per NearShopBean.DataBean. Each row shows business
 * state, name, goods count, distance, start price, delivery fee, a round logo, the shop's
 * promotions and a horizontal RecyclerView of recommended goods. getView reuses a recycled row
 * through the ViewHolder kept in its tag, fills it from the bean at that position and hands the
 * promotion list to setShopActive. Tapping a recommended good starts ShopHomeActivity with that
 * shop and the good's category ids.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.ShopHomeActivity;
import com.bralemex.canteen.canteenuser.bean.NearShopBean;
import com.bralemex.canteen.canteenuser.fragment.GlideCircleTransform;
import com.bralemex.canteen.canteenuser.utils.intent.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/*
    列出对应分类联通商品的小卖部
 */
public class MainCantentListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing data, kept by reference and indexed directly by ListView position, so every position
     * asked for must be below its size.
     */
    private ArrayList<NearShopBean.DataBean> cantentBeens;

    public MainCantentListAdapter(Context context, ArrayList<NearShopBean.DataBean> cantentBeens) {
        this.context = context;
        this.cantentBeens = cantentBeens;
    }

    @Override
    public int getCount() {
        return cantentBeens.size();
    }

    @Override
    public Object getItem(int position) {
        return cantentBeens.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag set below. Only a brand-new row
        // is inflated and bound.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_cantent_listitem, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Final so the click listener created below can still read this row's bean after getView
        // returns.
        final NearShopBean.DataBean dataBean = cantentBeens.get(position);

        //营业状态
        holder.shopState.setSelected(dataBean.getIs_businessing() == 1 ? true : false);
        //小卖部名字
        holder.cantentName.setText("" + dataBean.getCanteen_name());
        //商品数量
        holder.cantentGoodsNum.setText(dataBean.getGoods_num() + "件商品");
        //距离
        int radius = dataBean.getRadius();
        // Distances of 1000 or more are shown in km with one decimal, e.g. 1234 becomes 1.234,
        // formatted as "距离1.2km". Smaller values stay whole, e.g. 850 gives "距离850m".
        if (radius >= 1000) {
            DecimalFormat df = new DecimalFormat("######0.0");
            holder.cantentRadius.setText("距离" + df.format(radius / 1000d) + "km");
        } else {
            holder.cantentRadius.setText("距离" + radius + "m");
        }

        //起送价格
        holder.startPrice.setText("¥" + dataBean.getStart_price());
        //配送费
        holder.dcPrice.setText("¥" + dataBean.getFirst_weight_price());

        //店铺logo
        Glide.with(context).load(dataBean.getLogo()).centerCrop().placeholder(R.mipmap.shop_defatl_image).transform(new GlideCircleTransform(context)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.shopLogo);

        //店铺活动信息
        List<NearShopBean.DataBean.ActiveBean> active = dataBean.getActive();
        // Called for every row, new or recycled. It hides all four promotion layouts before
        // showing the matching ones, so a reused row never keeps the previous shop's promotions.
        setShopActive(holder, active);

        // Final for the same reason as dataBean: the listener indexes this list with the tapped
        // item's position.
        final List<NearShopBean.DataBean.GoodsBean> goods = dataBean.getGoods();

        //推荐商品
        //创建布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        //设置RecyclerView的排放方式
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //加载LayoutManager
        holder.mRecyclerView.setLayoutManager(linearLayoutManager);
        //创建适配器，导入资源数据
        GalleryAdapter mAdapter = new GalleryAdapter(context, goods);
        //为RecyclerView的Item设置监听
        mAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            // Here position is the index inside the goods gallery, not the ListView row. It picks
            // the good whose cate_id and category_id are sent along with the shop's canteen id and
            // business flag.
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("cantentId", dataBean.getCanteen_id());
                intent.putExtra("isbus", dataBean.getIs_businessing());
                intent.putExtra("cate_id", goods.get(position).getCate_id());
                intent.putExtra("category_id", goods.get(position).getCategory_id());
                context.startActivity(intent);
            }
        });
        //加载适配器
        holder.mRecyclerView.setAdapter(mAdapter);

        return convertView;
    }

    /**
     * Builds one text per promotion type id and shows the layout of each type that got text.
     * active must not be null, because its size is read first. Types 1, 3 and 4 append every entry
     * with a "; " separator, type 2 keeps only its last entry, and other ids are skipped. Example:
     * type-1 entries with 20/5 and 50/15 give "满20减5; 满50减15".
     */
    private void setShopActive(ViewHolder holder, List<NearShopBean.DataBean.ActiveBean> active) {
        int size = active.size();
        String active1 = "";//常规满减活动  id=1
        String active2 = "";//包邮 id=2
        String active3 = "";//新客满减 id=3
        String active4 = "";//赠送商品 id=4

        // Hidden first because the row may be recycled; only types found in the loop become
        // visible again.
        holder.saleLayout1.setVisibility(View.GONE);
        holder.saleLayout2.setVisibility(View.GONE);
        holder.saleLayout3.setVisibility(View.GONE);
        holder.saleLayout4.setVisibility(View.GONE);

        for (int j = 0; j < size; j++) {
            NearShopBean.DataBean.ActiveBean activeBean = active.get(j);
            //1: 常规活动(满减),  2: 包邮活动 , 3:新人满减活动 ,4:赠送活动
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
            // Runs after each entry, so a growing text is reapplied each time. After the last
            // pass, every layout shows its type's full text.
            if (!StringUtils.isEmpty(active1)) {
                holder.saleLayout1.setVisibility(View.VISIBLE);
                holder.saleText1.setText(active1);
            }
            if (!StringUtils.isEmpty(active2)) {
                holder.saleLayout2.setVisibility(View.VISIBLE);
                holder.saleText2.setText(active2);
            }
            if (!StringUtils.isEmpty(active3)) {
                holder.saleLayout3.setVisibility(View.VISIBLE);
                holder.saleText3.setText(active3);
            }
            if (!StringUtils.isEmpty(active4)) {
                holder.saleLayout4.setVisibility(View.VISIBLE);
                holder.saleText4.setText(active4);
            }
        }
    }

    /**
     * Holds one row's views. Its fields are filled by the generated binding class, and the holder
     * is stored as the row's tag for reuse.
     */
    static class ViewHolder {
        @BindView(R.id.shop_sale_text1)
        TextView saleText1;
        @BindView(R.id.shop_sale_text2)
        TextView saleText2;
        @BindView(R.id.shop_sale_text3)
        TextView saleText3;
        @BindView(R.id.shop_sale_text4)
        TextView saleText4;
        @BindView(R.id.shop_sale_layout1)
        LinearLayout saleLayout1;
        @BindView(R.id.shop_sale_layout2)
        LinearLayout saleLayout2;
        @BindView(R.id.shop_sale_layout3)
        LinearLayout saleLayout3;
        @BindView(R.id.shop_sale_layout4)
        LinearLayout saleLayout4;
        @BindView(R.id.main_listitem_cantentname)
        TextView cantentName;
        @BindView(R.id.main_listitem_cantentgoodsnum)
        TextView cantentGoodsNum;
        @BindView(R.id.main_listitem_cantent_radius)
        TextView cantentRadius;
        @BindView(R.id.main_listitem_cantent_startprice)
        TextView startPrice;
        @BindView(R.id.main_listitem_cantent_dcprice)
        TextView dcPrice;
        @BindView(R.id.main_listitem_cantentstate)
        ImageView shopState;
        @BindView(R.id.nearshop_recview)
        RecyclerView mRecyclerView;
        @BindView(R.id.nearshop_logo)
        ImageView shopLogo;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
