/*
 * Shows a splash screen. When AppStatus reports a connection, it waits three seconds, then opens
 * MainActivity if the MyPref login value is true, or LoginActivity if it is unset, empty or false.
 * With no connection it waits one second and shows a full-screen popup whose yes row dismisses it
 * and leaves through onBackPressed. Both delays are posted on handler, which onDestroy clears.
 */
package com.app.iloveradio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.app.iloveradio.utils.AppStatus;

public class SplashActivity extends AppCompatActivity {
    PopupWindow pwindo_logout;
    String islogin;
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (AppStatus.getInstance(this).isOnline()) {

            SharedPreferences settings = getSharedPreferences("MyPref", MODE_PRIVATE);
            // The value is null when the key was never written. SignUpActivity writes true here
            // after a successful sign-up.
            islogin = settings.getString("login", null);

            handler.postDelayed(() -> {
                if (islogin == null || islogin.equalsIgnoreCase("")) {

                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    // The two login paths pass different extras: view_action here, and from for
                    // the stored false value below.
                    intent.putExtra("view_action", "fromsplash");
                    startActivity(intent);
                    finish();

                } else {
                    // Stored values other than true or false start no screen, so the splash stays.
                    if (islogin.equalsIgnoreCase("true")) {

                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.putExtra("view_action", "fromsplash");
                        startActivity(intent);
                        finish();

                    } else if (islogin.equalsIgnoreCase("false")) {

                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        intent.putExtra("from", "fromsplash");
                        startActivity(intent);
                        finish();
                    }
                }
            }, 3000);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initiatePopupWindow_logout();
                }
            }, 1000);
        }
    }

    /** Leaving before the delay ends cancels the pending screen change or popup. */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initiatePopupWindow_logout()
    {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_internet,findViewById(R.id.exitpopup));

            LinearLayout lin_yes = layout.findViewById(R.id.yeslayout);
            lin_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwindo_logout.dismiss();
                    // onBackPressed finishes this activity, so the yes row leaves the app from the
                    // splash.
                    onBackPressed();
                }
            });

            // Assigned before showing, so the yes listener, which runs later, can dismiss it.
            pwindo_logout = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            pwindo_logout.showAtLocation(layout, Gravity.CENTER, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
