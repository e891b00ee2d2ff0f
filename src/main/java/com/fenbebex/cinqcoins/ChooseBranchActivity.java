/*
 * The app's first screen offers the two branches. Each button holds a branch id, store id and
 * name, and a tap passes all three to MainActivity as extras.
 */
package com.fenbebex.cinqcoins;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: the user picks one of the two branches, whose home MainActivity shows.
 */
public class ChooseBranchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_branch);
        // Later screens choose the address and drink ids by these id strings, so "739" and "796"
        // must stay as they are.
        setBranch((Button) findViewById(R.id.branch739), "739", "Pétion-Ville");
        setBranch((Button) findViewById(R.id.branch796), "796", "Delmas");
    }

    /**
     * restoId and restoName are final because the click listener captures them.
     */
    private void setBranch(Button button, final String restoId, final String restoName) {
        button.setText(restoName);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseBranchActivity.this, MainActivity.class);
                intent.putExtra("restoId", restoId);
                // The same pairing as LoginActivity.getStoreIdFromResto.
                intent.putExtra("storeId", restoId.equals("739") ? "19" : "20");
                intent.putExtra("restoName", restoName);
                startActivity(intent);
            }
        });
    }
}
