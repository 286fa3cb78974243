/*
 * Feeds an ExpandableListView with parent categories and their subcategories. Parents are taken
 * from a list by position, and each parent's children are found in the map under that parent's
 * category name. getChild, getChildrenCount and getChildView therefore all need the map to hold an
 * entry for every parent name. Parent rows show the name and an image loaded from its URL; child
 * rows show the name and the post count.
 */
package online.ixdenex.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

import online.ixdenex.Model.CategoryModel;
import online.ixdenex.R;

public class CategoryAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<CategoryModel> expandableListParent;
    private HashMap<String, List<CategoryModel>> expandableListChild;

    public CategoryAdapter(Context context,
            List<CategoryModel> expandableListParent,
            HashMap<String, List<CategoryModel>> expandableListChild) {
        this.context = context;
        this.expandableListParent = expandableListParent;
        this.expandableListChild = expandableListChild;
    }
    /**
     * Two-step lookup: position to parent, parent name to child list, then child position; parents
     * with the same name share one child list.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return this.expandableListChild.get(this.expandableListParent.get(groupPosition).getCategoryName()).get(childPosition);
    }

    /**
     * IDs are plain positions, which matches hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final CategoryModel childText = (CategoryModel) getChild(groupPosition, childPosition);
        if (convertView == null) {
            // Inflated with no parent, so the layout_ attributes on the row's root are not
            // applied; recycled rows keep their view and only the texts are reset.
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_child_row, null);
        }
        TextView name_txt = (TextView) convertView.findViewById(R.id.child_tv);
        TextView count_txt = (TextView) convertView.findViewById(R.id.count_tv);
        name_txt.setText(childText.getCategoryName());
        count_txt.setText(childText.getTotalposts());
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return this.expandableListChild.get(this.expandableListParent.get(groupPosition).getCategoryName()).size();
    }

    public Object getGroup(int groupPosition) {
        return this.expandableListParent.get(groupPosition);
    }

    public int getGroupCount() {
        return this.expandableListParent.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CategoryModel parentText = (CategoryModel) getGroup(groupPosition);
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_parent_row, null);
        }
        TextView name_txt = (TextView) convertView.findViewById(R.id.parent_tv);
        SimpleDraweeView image = convertView.findViewById(R.id.parentcat_iv);
        // No base address is added here, unlike the thumbnail adapters, so the URL is used exactly
        // as the model holds it.
        Uri uri = Uri.parse(parentText.getCategoryImgUrl());
        image.setImageURI(uri);
        name_txt.setText(parentText.getCategoryName());
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
