/*
 * Lays out the order preview as one list: a row per cart product, then a totals row, then a
 * continue button row that runs the click listener supplied by PreviewOrder. Each row's type is
 * chosen from its position compared with the product count, and every row is inflated afresh.
 * Totals come from the three-entry Total list plus the delivery fee, pickup-or-delivery text and
 * payment method read from the Cart, with labels taken from Language strings.
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class PreviewOrderAdapter extends BaseAdapter {

    Activity activity;
    /**
     * The initial empty list is discarded; the constructor replaces it with the list it receives.
     */
    ArrayList<Product> customListDataModelArrayList = new ArrayList<Product>();
    LayoutInflater layoutInflater = null;
    ViewHolder viewHolder = null;
    ViewHolder2 viewHolder2 = null;
    View.OnClickListener listener;
    ArrayList<Total> data;
    Cart theCart;


    /**
     * The product list arrives as a raw ArrayList and is used as a list of Product; data must hold
     * subtotal, tax and total at indexes 0, 1 and 2.
     */
    public PreviewOrderAdapter(Activity activity, ArrayList customListDataModelArrayList, ArrayList<Total> data, View.OnClickListener listener, Cart theCart) {

        this.theCart = theCart;

        this.activity = activity;
        this.customListDataModelArrayList = customListDataModelArrayList;
        this.data = data;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }


    @Override
    public int getCount() {
        // Two rows beyond the products: e.g. 3 products give 5 rows, positions 0 to 2 for
        // products, 3 for totals and 4 for the button; an empty cart still shows totals and the
        // button.
        return customListDataModelArrayList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return customListDataModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < customListDataModelArrayList.size()) {

            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.checkout_list_item, null);
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.checkout_item_name);
            viewHolder.userOptions = (TextView) convertView.findViewById(R.id.checkout_user_options);
            viewHolder.itemPrice = (TextView) convertView.findViewById(R.id.checkout_item_price);
            viewHolder.image_view = (ImageView) convertView.findViewById(R.id.itemImage);
            viewHolder.delete = (ImageButton) convertView.findViewById(R.id.deleteItem);
            // INVISIBLE hides the delete button but keeps its space in the shared item layout, so
            // nothing can be removed from this screen.
            viewHolder.delete.setVisibility(View.INVISIBLE);
            convertView.setTag(viewHolder);

            viewHolder.itemName.setText(customListDataModelArrayList.get(position).name);
            // getPrice returns base plus picked option prices as text, so it is parsed back here
            // and shown with two decimals, e.g. "12.5" becomes 12.50.
            double price = Double.parseDouble(customListDataModelArrayList.get(position).getPrice());
            viewHolder.itemPrice.setText(String.format("%.2f", price));
            viewHolder.image_view.setImageBitmap(customListDataModelArrayList.get(position).img);
            // Products with nothing picked hide the options line with GONE, so it takes no height.
            if (!customListDataModelArrayList.get(position).isNoOptions()) {
                viewHolder.userOptions.setText(customListDataModelArrayList.get(position).getOptionChoiceText());
            } else {
                viewHolder.userOptions.setText("");
                viewHolder.userOptions.setVisibility(View.GONE);
            }


        } else if (position == customListDataModelArrayList.size()) {

            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.preview_order_list_total, null);
            viewHolder.subtotal = (TextView) convertView.findViewById(R.id.subtotalText);
            viewHolder.tax = (TextView) convertView.findViewById(R.id.taxText);
            viewHolder.total = (TextView) convertView.findViewById(R.id.totalText);
            viewHolder.deliveryFee = (TextView) convertView.findViewById(R.id.deliveryFee);
            viewHolder.pickupDelivery = (TextView) convertView.findViewById(R.id.pickupDelivery);
            viewHolder.paymentMethod = (TextView) convertView.findViewById(R.id.paymentMethod);
            viewHolder.subtotal.setText(data.get(0).totalPrice);
            viewHolder.tax.setText(data.get(1).totalPrice);
            // Only the total carries the "HTG " prefix; the delivery fee is shown as the raw
            // number from the delivery area.
            viewHolder.total.setText("HTG " + data.get(2).totalPrice);
            viewHolder.deliveryFee.setText(String.valueOf(theCart.deliveryArea.price));
            viewHolder.pickupDelivery.setText(theCart.pickupDelivery);
            viewHolder.paymentMethod.setText(theCart.paymentMethod);



            // The label views have generic ids in the layout; their texts come from Language so
            // they follow the chosen language.
            viewHolder.subtotalLabel = (TextView) convertView.findViewById(R.id.textView6);
            viewHolder.taxLabel = (TextView) convertView.findViewById(R.id.textView4);
            viewHolder.deliveryFeeLabel = (TextView) convertView.findViewById(R.id.textView11);
            viewHolder.deliveryPickupLabel = (TextView) convertView.findViewById(R.id.textView13);
            viewHolder.paymentMethodLabel = (TextView) convertView.findViewById(R.id.textView15);


            viewHolder.subtotalLabel.setText(Language.s50Text);
            viewHolder.taxLabel.setText(Language.s52Text);
            viewHolder.deliveryFeeLabel.setText(Language.s53Text);
            viewHolder.deliveryPickupLabel.setText(Language.s54Text);
            viewHolder.paymentMethodLabel.setText(Language.s55Text);


        } else if (position == customListDataModelArrayList.size() + 1) {

            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.button_in_list, null);

            // Both colours are strings from MyApplication and must be in a form Color.parseColor
            // accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
            String dominantColor = ((MyApplication) activity.getApplication()).dominantColor;
            String textColor = ((MyApplication) activity.getApplication()).textColor;

            viewHolder.continueButton = (Button) convertView.findViewById(R.id.addToOrder);
            viewHolder.continueButton.setText(Language.s45Text);
            viewHolder.continueButton.setTextColor(Color.parseColor(textColor));
            viewHolder.continueButton.setBackgroundColor(Color.parseColor(dominantColor));
            // This is PreviewOrder's listener, so a tap starts the balance check and the
            // confirmation dialogs.
            viewHolder.continueButton.setOnClickListener(listener);
        }

        return convertView;
    }


    /**
     * One holder for all three row types; each row fills only its own fields, and only product
     * rows store it as the view tag.
     */
    private static class ViewHolder {

        TextView itemName;
        TextView itemPrice;
        ImageView image_view;
        ImageButton delete;
        TextView subtotal;
        TextView tax;
        TextView total;
        TextView deliveryFee;
        TextView pickupDelivery;
        TextView paymentMethod;
        Button continueButton;
        TextView userOptions;
        TextView subtotalLabel;
        TextView taxLabel;
        TextView deliveryFeeLabel;
        TextView deliveryPickupLabel;
        TextView paymentMethodLabel;

    }


    private static class ViewHolder2 {

        TextView itemName;
        TextView itemPrice;
        ImageView image_view;
        SeekBar seekBar;

    }


}
