/*
 * Lets the user pick choices for one ProductOption from the Intent and returns the updated option
 * as the result. For a "drop_down" option a tap stores that single choice and finishes at once.
 * For a "checkbox" option taps toggle positions in selected, which the adapter uses to draw each
 * row, and the done item turns those positions into userChoices. Taps on other option types do
 * nothing.
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class OptionActivity extends Activity {
    ArrayList<Choice> arr;
    GridView listView;
    ProductOption option;
    /**
     * Holds the chosen positions as strings in tap order. Tapping 2 and then 0 gives ["2","0"], so
     * userChoices follows that order.
     */
    ArrayList<String> selected;
    CustomListAdapter2 customListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);
        selected = new ArrayList<>();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        option = (ProductOption)intent.getSerializableExtra("option");
        listView = (GridView) findViewById(R.id.choiceListView);
        arr = this.option.choices;
        setTitle(option.name);
        customListAdapter = new CustomListAdapter2(OptionActivity.this, arr,selected);
        listView.setAdapter(customListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(option.type.equalsIgnoreCase("drop_down"))
                {
                    option.userChoices = new ArrayList<>();
                    option.userChoices.add(arr.get(i));
                    Intent dataIntent = new Intent();
                    dataIntent.putExtra("option",option);
                    setResult(Activity.RESULT_OK, dataIntent);
                    finish();
                }
                else if(option.type.equalsIgnoreCase("checkbox"))
                {
                    // remove with a String argument removes the matching value, not the element at
                    // that index.
                    if(selected.contains(String.valueOf(i))) selected.remove(String.valueOf(i));
                    else selected.add(String.valueOf(i));
                    customListAdapter.notifyDataSetChanged();
                }
            }
        });



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.checkbox_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // A new list replaces any earlier userChoices, so pressing done with nothing selected
            // returns an empty list.
            option.userChoices = new ArrayList<>();
            for(int i=0;i<selected.size();i++)
            {
                option.userChoices.add(arr.get(Integer.parseInt(selected.get(i))));
            }
            Intent dataIntent = new Intent();
            dataIntent.putExtra("option",option);
            setResult(Activity.RESULT_OK, dataIntent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
