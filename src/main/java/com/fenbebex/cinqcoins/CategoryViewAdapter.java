/*
 * Backs a grid with one cell per ProductHolder, showing its image and name, plus one extra
 * "Suivant" cell at the end. The extra cell has no item behind it, so screens using this adapter
 * treat position == holders.length as "go on without a product".
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One cell per product holder, with its picture and name, then one last cell that goes on to the
 * next step without choosing a product.
 */
public class CategoryViewAdapter extends BaseAdapter {
    ProductHolder[] holders;
    LayoutInflater layoutInflater;

    public CategoryViewAdapter(Activity activity, ProductHolder[] holders) {
        this.holders = holders;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // For example, 3 holders give 4 cells at positions 0 to 3.
        return holders.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // The last position returns null, so callers must check the position before using the
        // item.
        return position < holders.length ? holders[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call.
        View view = layoutInflater.inflate(R.layout.category_grid_button, null);
        ImageView image = (ImageView) view.findViewById(R.id.gridImage);
        TextView text = (TextView) view.findViewById(R.id.gridText);
        if (position < holders.length) {
            image.setImageResource(holders[position].productImage);
            text.setText(holders[position].productName);
        } else {
            // Only the text is set for the extra cell; its image is whatever the layout holds.
            text.setText("Suivant");
        }
        return view;
    }
}
