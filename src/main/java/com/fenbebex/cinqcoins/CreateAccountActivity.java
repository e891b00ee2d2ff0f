/*
 * Creates an account from six fields. Their hints come from Language. On the button, createAccount
 * checks that no field is blank, that the email is well formed and that the two passwords match.
 * The first failing check shows its toast and stops. Only then does it send a GET with the encoded
 * values and the application's storeId. Send shows success and closes the screen, or shows the
 * server's text wrapped in two messages.
 */
package com.fenbebex.cinqcoins;

import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;


/**
 * New account for the branch's store. Every field is required, the email must be one and the two
 * passwords must match before anything is sent.
 */
public class CreateAccountActivity extends AppCompatActivity {
    EditText fname, lname, email, phone, password, password2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        setTitle(Language.s61Text);
        fname = field(R.id.fname, Language.s62Text);
        lname = field(R.id.lname, Language.s63Text);
        email = field(R.id.email, Language.s64Text);
        phone = field(R.id.phone, Language.s65Text);
        password = field(R.id.password, Language.s66Text);
        password2 = field(R.id.password2, Language.s67Text);
        Button createAccountButton = (Button) findViewById(R.id.createAccountButton);
        createAccountButton.setText(Language.s21Text);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAccount();
            }
        });
    }

    /**
     * Finds the field and sets its hint, returning it so each field is assigned in one line.
     */
    private EditText field(int id, String hint) {
        EditText editText = (EditText) findViewById(id);
        editText.setHint(hint);
        return editText;
    }

    public void createAccount() {
        EditText[] fields = {fname, lname, email, phone, password, password2};
        for (EditText f : fields) {
            // Values are trimmed, so whitespace-only input counts as blank, passwords included.
            if (f.getText().toString().trim().equals("")) {
                Toast.makeText(this, Language.s24Text, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
            Toast.makeText(this, Language.s22Text, Toast.LENGTH_LONG).show();
            return;
        }
        // The passwords are compared untrimmed: "abc " and "abc" do not match.
        if (!password.getText().toString().equals(password2.getText().toString())) {
            Toast.makeText(this, Language.s23Text, Toast.LENGTH_LONG).show();
            return;
        }
        // storeId comes from the application object and is appended as is, without Uri.encode.
        String storeId = ((MyApplication) getApplication()).storeId;
        // Uri.encode escapes characters such as & and =, so a name like "a&b" stays one parameter.
        // The password is sent untrimmed, as it was compared.
        new Send().execute("https://food-orders.example/mobile-app/v1/create-account.php?fname=" + Uri.encode(fname.getText().toString().trim())
                + "&lname=" + Uri.encode(lname.getText().toString().trim()) + "&email=" + Uri.encode(email.getText().toString().trim())
                + "&telephone=" + Uri.encode(phone.getText().toString().trim()) + "&password=" + Uri.encode(password.getText().toString())
                + "&storeId=" + storeId);
    }

    /**
     * The server answers "success", or the reason the account was not created.
     */
    private class Send extends GetTask {
        protected void onPostExecute(String result) {
            // Only the exact text "success" counts. Any other answer goes to the else branch,
            // including the error text GetTask returns on an IOException.
            if (result.equals("success")) {
                Toast.makeText(CreateAccountActivity.this, Language.s25Text, Toast.LENGTH_LONG).show();
                finish();
            } else {
                // The server's answer is placed between the two messages.
                Toast.makeText(CreateAccountActivity.this, Language.s26Text + result + Language.s27Text, Toast.LENGTH_LONG).show();
            }
        }
    }
}
