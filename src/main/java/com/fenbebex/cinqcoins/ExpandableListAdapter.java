/*
 * Adapts the menu to an expandable list. listDataHeader gives the category names and their order.
 * listDataChild maps each name to its products. Group rows take the branch's background and text
 * colours, which Color.parseColor reads on every draw. Child rows show the product's name and its
 * price after "HTG ".
 */
package com.fenbebex.cinqcoins;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * The menu's categories, in the branch's colours, each opening onto its products' names and
 * prices.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    Context context;
    List<String> listDataHeader;
    HashMap<String, List<Product>> listDataChild;
    /**
     * Both colours must be strings Color.parseColor accepts, such as "#C62828"; otherwise it
     * throws IllegalArgumentException.
     */
    String dominantColor;
    String textColor;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<Product>> listDataChild, String dominantColor, String textColor) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.dominantColor = dominantColor;
        this.textColor = textColor;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map shows as a group with no children rather than failing.
        List<Product> children = listDataChild.get(listDataHeader.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // This expects the header to have a list in the map; only getChildrenCount handles the
        // missing case.
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions and repeat across groups, which fits hasStableIds returning
        // false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Passing parent with false takes the parent's layout parameters without attaching the
        // view.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(listDataHeader.get(groupPosition));
        text.setTextColor(Color.parseColor(textColor));
        view.setBackgroundColor(Color.parseColor(dominantColor));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Product product = (Product) getChild(groupPosition, childPosition);
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(product.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText("HTG " + product.price);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so taps on product rows reach the list's child click listener.
        return true;
    }
}
