/*
 * onCreate reads the keys LoginActivity saves in "MyPref" and fills the views; a missing key shows
 * as empty text. The back layout acts like the back button.
 */
package com.app.iloveradio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.iloveradio.utils.Constant;
import com.bumptech.glide.Glide;

/**
 * Shows the signed-in user's profile as stored in "MyPref".
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Values are read once here, so later changes show only when the screen is created again;
        // with no names stored, the name line is a single space.
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        ((TextView) findViewById(R.id.nametxtview)).setText(pref.getString("first_name", "") + " " + pref.getString("last_name", ""));
        ((TextView) findViewById(R.id.emailtxtview)).setText(pref.getString("email", ""));
        ((TextView) findViewById(R.id.birthdaytxtview)).setText(pref.getString("DOB", ""));
        ((TextView) findViewById(R.id.countrytxtview)).setText(pref.getString("country", ""));
        ((TextView) findViewById(R.id.gendertxtview)).setText(pref.getString("gender", ""));
        // The stored image path is appended to Base_URL, and the placeholder shows until the image
        // loads, cropped to a circle.
        Glide.with(this).load(Constant.Base_URL + pref.getString("image", "")).placeholder(R.drawable.microphone_icon)
                .circleCrop().into((ImageView) findViewById(R.id.userimageview));
        findViewById(R.id.backlayout).setOnClickListener(view -> onBackPressed());
    }
}
