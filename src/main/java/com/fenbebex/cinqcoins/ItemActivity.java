/*
 * Product page. It takes a Product from the intent and fetches that product's options and the
 * branch's open state for the application's storeId. GetOptions parses the answer into
 * ProductOption and Choice objects and stores the list on the product. It then builds the
 * CustomListAdapter, passing the intent's "next", "products" and flag extras. Tapping an option
 * row turns the list position into an option index. drop_down and checkbox options go to
 * OptionActivity for a result keyed by that index; other types use a text dialog. Either way the
 * option is updated in the shared list and the adapter is told to redraw.
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product page. Loads the product's options, and whether the branch takes orders now, then lists
 * them through CustomListAdapter. A drop_down or checkbox option opens OptionActivity; the free-text
 * option takes typed text.
 */
public class ItemActivity extends AppCompatActivity {
    ListView listView;
    Product product;
    CustomListAdapter customListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        product = (Product) getIntent().getSerializableExtra("product");
        setTitle(product.name);
        listView = (ListView) findViewById(R.id.itemListView);
        String storeId = ((MyApplication) getApplication()).storeId;
        // product.id and storeId are appended unencoded.
        new GetOptions().execute("https://orders.example/mobile-app/v1/getProductOptions.php?productId=" + product.id + "&storeId=" + storeId);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows 0 to 2 are the picture, the name and the options header.
                int index = position - 3;
                // For example, position 1 (the name row) gives -2, and a position past the last
                // option gives an index that is too large; both are ignored. Position 5 selects
                // option 2.
                if (index < 0 || index >= product.optionsWithChoices.size()) return;
                ProductOption option = product.optionsWithChoices.get(index);
                if (option.type.equalsIgnoreCase("drop_down") || option.type.equalsIgnoreCase("checkbox")) {
                    Intent intent = new Intent(ItemActivity.this, OptionActivity.class);
                    intent.putExtra("option", option);
                    // The option's index is the request code, which is how onActivityResult knows
                    // which option to replace. It is never negative here.
                    startActivityForResult(intent, index);
                } else {
                    // Every type other than drop_down or checkbox, including unknown ones, is
                    // edited as text.
                    askText(option);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, leaves the option unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The returned option replaces the old one at that index. options, optionsWithChoices
            // and the adapter share this one list, so each of them sees the change.
            product.optionsWithChoices.set(requestCode, (ProductOption) data.getSerializableExtra("option"));
            customListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The typed text becomes the option's one choice, which Cart.tagProduct numbers later.
     */
    public void askText(final ProductOption option) {
        final EditText input = new EditText(this);
        // Pre-filled with the current choice text, so reopening the dialog edits the earlier
        // entry.
        input.setText(option.getUserChoiceText());
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(option.name)
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The earlier choices are replaced. Empty text leaves the list empty,
                        // which clears the option; otherwise the text serves as both the choice's
                        // id and its name.
                        option.userChoices = new ArrayList<>();
                        String text = input.getText().toString().trim();
                        if (!text.equals("")) {
                            Choice choice = new Choice();
                            choice.name = text;
                            choice.id = text;
                            option.userChoices.add(choice);
                        }
                        customListAdapter.notifyDataSetChanged();
                    }
                })
                .show();
    }

    /**
     * The answer is {"isOpen": "1" or "0", "options": [{"id", "name", "type", "required",
     * "choices": [{"id", "name", "price"}]}]}. Without an answer the branch counts as closed.
     */
    private class GetOptions extends GetTask {
        @Override
        protected void onPostExecute(String result) {
            // Stays "0", so the branch counts as closed, if parsing fails before isOpen is read,
            // for example when result is GetTask's error text.
            String isOpen = "0";
            ArrayList<ProductOption> options = new ArrayList<>();
            // On a JSONException the options parsed so far are kept. A bad third option keeps the
            // first two, and isOpen is already set because it is read first.
            try {
                JSONObject obj = new JSONObject(result);
                isOpen = obj.getString("isOpen");
                JSONArray arr = obj.getJSONArray("options");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    ProductOption option = new ProductOption();
                    option.id = o.getString("id");
                    option.name = o.getString("name");
                    option.type = o.getString("type");
                    // "required" is read as a boolean: org.json accepts true/false or the strings
                    // "true"/"false". isOpen, by contrast, is kept as the string "1" or "0".
                    option.required = o.getBoolean("required");
                    JSONArray choices = o.getJSONArray("choices");
                    for (int j = 0; j < choices.length(); j++) {
                        JSONObject c = choices.getJSONObject(j);
                        Choice choice = new Choice();
                        choice.id = c.getString("id");
                        choice.name = c.getString("name");
                        // Prices stay strings, as the server sends them.
                        choice.price = c.getString("price");
                        option.choices.add(choice);
                    }
                    options.add(option);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            product.options = options;
            // Both fields point to the same list, so an edit through one shows through the other.
            product.optionsWithChoices = options;
            Intent intent = getIntent();
            // Missing extras come through as null for "next" and "products" and as false for the
            // three flags.
            customListAdapter = new CustomListAdapter(ItemActivity.this, options, product, null, isOpen,
                    (Class) intent.getSerializableExtra("next"), (ArrayList) intent.getSerializableExtra("products"),
                    intent.getBooleanExtra("accompagnement", false), intent.getBooleanExtra("incrementEntree", false),
                    intent.getBooleanExtra("fromMenu", false));
            // The adapter exists only after the answer arrives; until then row taps have no rows
            // to reach.
            listView.setAdapter(customListAdapter);
        }
    }
}
