/*
 * Shows stored search terms in a list and reruns a search when one is tapped. Each row shows a
 * term and a delete icon; the icon removes that record through DBTool. Tapping the row calls
 * setSearch, which stores the term again with a fresh time after dropping older copies, then opens
 * SearchResultListActivity. The context must be a SearchActivity, because both paths cast it to
 * refresh the history list.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.SearchActivity;
import com.bralemex.canteen.canteenuser.activity.SearchResultListActivity;
import com.bralemex.canteen.canteenuser.bean.HistoryBean;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.DBTool;
import com.bralemex.canteen.canteenuser.utils.intent.DebugUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryRecordAdapter extends BaseAdapter {
    private List<HistoryBean> history_list;
    private Context context;
    /**
     * Passed on to the results screen; a non-empty shop_home turns the request into an in-shop
     * search that also carries canteen_id and city_name.
     */
    private String shop_home,canteen_id,city_name,lat,lng;


    public HistoryRecordAdapter(Context context, List<HistoryBean> history_list, String shop_home, String canteen_id, String city_name, String lat, String lng) {
        this.context = context;
        this.history_list=history_list;
        this.shop_home=shop_home;
        this.canteen_id=canteen_id;
        this.city_name=city_name;
        this.lat=lat;
        this.lng=lng;
    }

    @Override
    public int getCount() {
        return history_list.size();
    }

    @Override
    public Object getItem(int position) {
        return history_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored in a recycled row's tag, so findViewById runs only when a row
        // is first inflated.
        ViewHolder holder=null;
             if(null==convertView){
                 holder=new ViewHolder();
                 convertView=LayoutInflater.from(context).inflate(R.layout.layout_history_item,null);
                 holder.tv=(TextView)convertView.findViewById(R.id.tv);
                 holder.iv=(ImageView)convertView.findViewById(R.id.iv);
                 convertView.setTag(holder);
             }else{
                 holder=(ViewHolder)convertView.getTag();
             }

        // Listeners are set again on every call so a recycled row acts on its current position,
        // not on the one it was created for.
        holder.tv.setText(history_list.get(position).history_name);
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by history_id, then has SearchActivity reload the list so the removed
                // row disappears.
                DBTool.deleteOne(context,history_list.get(position).history_id);
                ((SearchActivity)context).updateSearchHistory();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_search=history_list.get(position).history_name;
                setSearch(str_search);
            }
        });
        return convertView;
    }

    /**
     * An empty or null term only shows a toast; nothing is stored and no screen is opened.
     */
    public void setSearch(String str_search) {
        HistoryBean bean=new HistoryBean();
        if(TextUtils.isEmpty(str_search)){
            CustomToast.INSTANCE.showToast(context,"搜索词不能为空");
        }else{
            bean.history_name=str_search;
            // Stamps the record with the current time as a 14-digit, year-to-second string.
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
            bean.history_time=dateFormat.format(System.currentTimeMillis());
            List<HistoryBean> data= DBTool.query(context);
            DebugUtil.error(data.size()+"===");
            // 已存在的同名记录先删除，再插入新记录
            if(data!=null&&data.size()>0){
                // Every stored record with exactly the same name is deleted, so repeated searches
                // leave one entry. The comparison is case-sensitive, so "Rice" and "rice" stay
                // separate.
                for(int i=0;i<data.size();i++){
                    if(data.get(i).history_name.equals(str_search)){
                        DBTool.deleteOne(context,data.get(i).getHistory_id());
                        ((SearchActivity)context).updateSearchHistory();
                    }
                }

            }
            // Inserted after the deletions so the new copy is not among the records removed.
            DBTool.insert(context,bean);
            Intent mIntent=new Intent(context, SearchResultListActivity.class);
            // Without shop_home, only shop_name is passed.
            if(!TextUtils.isEmpty(shop_home)){
                mIntent.putExtra("search_inshop","search_inshop");
                mIntent.putExtra("canteen_id",canteen_id);
                mIntent.putExtra("city_name",city_name);
            }
            mIntent.putExtra("shop_name",str_search);
            context.startActivity(mIntent);
            // Called after startActivity, so the results screen opens with no animation.
            ((SearchActivity)context).overridePendingTransition(0,0);

        }
    }


    /**
     * Caches a row's text and delete icon; it is stored as the row's tag.
     */
    public class ViewHolder{
        TextView tv;
        ImageView iv;
    }
}
