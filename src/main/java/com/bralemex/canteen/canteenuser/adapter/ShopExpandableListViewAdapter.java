/*
 * Feeds an ExpandableListView from two lists kept index for index: groupList holds the first-level
 * categories, and childList at the same index holds that group's sub-categories. The selection is
 * two plain indices, checkCategory and checkChild. Each setter triggers a redraw through
 * notifyDataSetChanged. getGroupView and getChildView compare their positions with these indices
 * to pick colors. Both indices start at 0, so the first group and its first child begin
 * highlighted.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.ShopCateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's category tree: first-level categories as groups and their sub-categories as
 * children. The checked group and the checked child of that group are highlighted.
 */
public class ShopExpandableListViewAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<ShopCateInfo.CategoryFirst> groupList;
    // One son list per group; a group without sub-categories has an empty list.
    private ArrayList<List<ShopCateInfo.CategoryFirst.CategorySon>> childList;
    /**
     * An index into groupList, not a category id.
     */
    private int checkCategory = 0;
    /**
     * An index within the checked group's son list; the same value in any other group highlights
     * nothing.
     */
    private int checkChild = 0;

    public ShopExpandableListViewAdapter(Context context, ArrayList<ShopCateInfo.CategoryFirst> groupList,
                                         ArrayList<List<ShopCateInfo.CategoryFirst.CategorySon>> childList) {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
    }

    public int getCheckCategory() {
        return checkCategory;
    }

    public void setCheckCategory(int checkCategory) {
        this.checkCategory = checkCategory;
        // Redraws every row, so the old and new checked groups swap colors.
        notifyDataSetChanged();
    }

    public int getCheckChild() {
        return checkChild;
    }

    public void setCheckChild(int checkChild) {
        this.checkChild = checkChild;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ShopCateInfo.CategoryFirst.CategorySon> sons = childList.get(groupPosition);
        // A null son list counts as zero children, so the list never asks getChild for that group.
        return sons == null ? 0 : sons.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position, so ids repeat across groups; hasStableIds returning false fits
        // this.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shop_category_group, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.shop_category_group_name);
        name.setText(groupList.get(groupPosition).getCategory_name());
        boolean checked = groupPosition == checkCategory;
        // Both colors are set on every call because a recycled row may still carry the checked
        // colors of another group. For example, with checkCategory 2, group 2 gets the checked
        // background and text and every other group gets the plain ones.
        convertView.setBackgroundColor(context.getResources().getColor(checked ? R.color.views_category_bg_checked : R.color.views_category_bg));
        name.setTextColor(context.getResources().getColor(checked ? R.color.views_category_text_checked : R.color.views_category_text));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shop_category_child, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.shop_category_child_name);
        name.setText(childList.get(groupPosition).get(childPosition).getCategory_name());
        // Both indices must match. For example, checkCategory 1 with checkChild 0 highlights child
        // 0 of group 1 but not child 0 of group 2.
        boolean checked = groupPosition == checkCategory && childPosition == checkChild;
        // A child changes only its text color and keeps whatever background its layout gives it.
        name.setTextColor(context.getResources().getColor(checked ? R.color.views_category_text_checked : R.color.views_category_text));
        return convertView;
    }

    // Children must be selectable, or the list never reports a child click.
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
