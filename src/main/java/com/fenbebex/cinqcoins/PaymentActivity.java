/*
 * Offers two payment methods. A tap stores "granGoud" or "cash" in the cart shared through
 * MyApplication, then opens PreviewOrder, which can read the chosen method from the cart.
 */
package com.fenbebex.cinqcoins;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The user picks how to pay, granGoud or cash; the cart keeps it and the order review opens.
 */
public class PaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        setTitle(Language.s32Text);
        setMethod((Button) findViewById(R.id.granGoudButton), "granGoud");
        setMethod((Button) findViewById(R.id.cashButton), "cash");
    }

    /**
     * The method is stored before PreviewOrder starts. Coming back and tapping again overwrites
     * it.
     */
    private void setMethod(Button button, final String paymentMethod) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyApplication) getApplication()).theCart.paymentMethod = paymentMethod;
                startActivity(new Intent(PaymentActivity.this, PreviewOrder.class));
            }
        });
    }
}
