/*
 * Binds the recommended goods of one nearby shop into RecyclerView rows, each with a picture
 * loaded by Glide, a name and a price. The adapter keeps the list it was built with.
 * onCreateViewHolder inflates a row and ViewHolder looks up its three views once. onBindViewHolder
 * fills those views for a position. A row click goes to the listener set through
 * setOnItemClickLitener, if there is one; the listener is read at click time, so it can be set
 * before or after binding.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.NearShopBean;

import java.util.List;

/**
 * The horizontal strip of a nearby shop's recommended goods: picture, name and price of each.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * Callback for a tapped row: view is the whole row, and position is the holder's layout
     * position when the tap happens.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private List<NearShopBean.DataBean.GoodsBean> goods;
    /**
     * Null until setOnItemClickLitener is called; while null, clicks do nothing.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public GalleryAdapter(Context context, List<NearShopBean.DataBean.GoodsBean> goods) {
        this.context = context;
        this.goods = goods;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching it, so the row's layout params come from the
        // RecyclerView, which adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        NearShopBean.DataBean.GoodsBean goodsBean = goods.get(position);
        // Joining with an empty string turns the name into text, so a null name shows as the word
        // null instead of throwing.
        holder.goodsName.setText("" + goodsBean.getGoods_name());
        holder.goodsPrice.setText("\u00a5" + goodsBean.getPrice());
        Glide.with(context).load(goodsBean.getDefault_img()).placeholder(R.mipmap.shop_goods_icon).into(holder.goodsImg);
        // A new listener is made on every bind and captures this holder, replacing any listener
        // left on a recycled row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    // The holder's current position, so a moved item reports where it is now.
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
    }

    /**
     * Finds the three child views once per inflated row, so binding never searches the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView goodsImg;
        TextView goodsName, goodsPrice;

        ViewHolder(View view) {
            super(view);
            goodsImg = (ImageView) view.findViewById(R.id.gallery_item_img);
            goodsName = (TextView) view.findViewById(R.id.gallery_item_name);
            goodsPrice = (TextView) view.findViewById(R.id.gallery_item_price);
        }
    }
}
