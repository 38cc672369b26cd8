/*
 * onCreate binds the fields and sends three clicks to onClick. onClick either switches screens and
 * finishes this one, or validates the input and calls Login. Login queues a form POST through
 * Utility's shared queue while a progress dialog shows. Its response handler parses the JSON and
 * then either saves the profile keys and opens MainActivity, or shows the server's message.
 */
package com.app.iloveradio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.app.iloveradio.utils.Constant;
import com.app.iloveradio.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in screen. It posts email and password to Constant.Login_URL and, on success, stores the
 * returned profile in "MyPref" as SignUpActivity does. It also leads to sign-up, or into the app
 * without an account.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edt_email, edt_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edt_email = findViewById(R.id.emailedttext);
        edt_pwd = findViewById(R.id.passwordedttext);
        Button btn_login = findViewById(R.id.loginbutton);
        TextView txt_signup = findViewById(R.id.signuptxtview);
        TextView txt_skip = findViewById(R.id.skiptxtview);
        btn_login.setOnClickListener(this);
        txt_signup.setOnClickListener(this);
        txt_skip.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginbutton:
                String email = edt_email.getText().toString();
                String pass = edt_pwd.getText().toString();
                // Checks run in order and only the first failure is shown; the format rule is
                // SignUpActivity's, and whitespace-only input counts as filled.
                if (email.equalsIgnoreCase("")) {
                    edt_email.setError("Campo vacio");
                } else if (!SignUpActivity.isEmailValid(email)) {
                    edt_email.setError("Email invalido");
                } else if (pass.equalsIgnoreCase("")) {
                    edt_pwd.setError("Campo vacio");
                } else {
                    Login(email, pass);
                }
                break;
            case R.id.signuptxtview:
                startActivity(new Intent(this, SignUpActivity.class));
                // Finishing removes this screen from the back stack, so pressing back on the next
                // screen doesn't return here.
                finish();
                break;
            case R.id.skiptxtview:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    public void Login(final String email, final String pass) {
        RequestQueue queue = Utility.requestQueue(getApplicationContext());
        // Both the response listener and the error listener dismiss this dialog.
        final ProgressDialog progress = ProgressDialog.show(LoginActivity.this, "", "Cargando...");
        StringRequest request = new StringRequest(Request.Method.POST, Constant.Login_URL, response -> {
            progress.dismiss();
            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("success");
                // Success is the text 1; any other value shows the server's message.
                if (status.equalsIgnoreCase("1")) {
                    // A missing key throws before apply, so nothing is saved and the user stays on
                    // this screen; the exception is only printed.
                    JSONObject user = object.getJSONObject("result").getJSONObject("userdata");
                    SharedPreferences.Editor editor = getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                    // Stored as the string "true", not as a boolean.
                    editor.putString("login", "true");
                    editor.putString("id", user.getString("idu"));
                    editor.putString("first_name", user.getString("first_name"));
                    editor.putString("last_name", user.getString("last_name"));
                    editor.putString("email", user.getString("email"));
                    editor.putString("DOB", user.getString("DOB"));
                    editor.putString("country", user.getString("country"));
                    editor.putString("image", user.getString("image"));
                    editor.putString("gender", user.getString("gender"));
                    // apply updates the in-memory values at once and writes them to disk later, so
                    // MainActivity sees them immediately.
                    editor.apply();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> progress.dismiss()) {
            // Volley form-encodes these into the POST body, using the values captured when Login
            // was called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", pass);
                return params;
            }
        };
        queue.add(request);
    }
}
