package com.fenbebex.cinqcoins;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The branch's name and address, with the way to its map and to its promotions.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(Language.s2Text);
        String restoId = getIntent().getStringExtra("restoId");
        ((TextView) findViewById(R.id.restoName)).setText(getIntent().getStringExtra("restoName"));
        // Same split as MainActivity: "739" has the first address, any other id the second.
        ((TextView) findViewById(R.id.address)).setText(restoId.equals("739") ? Settings.address : Settings.address2);

        findViewById(R.id.mapButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this, MapHomeLocationActivity.class));
            }
        });
        findViewById(R.id.eventsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this, EventsActivity.class));
            }
        });
    }
}
