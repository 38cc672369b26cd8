/*
 * Shows the configuration layout and closes it either from its back row or from the system back
 * action, both of which end in onBackPressed.
 */
package com.app.iloveradio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class Config_Activity extends Activity implements View.OnClickListener {

    private LinearLayout lin_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_);

        initializeUI();

        lin_back.setOnClickListener(this);

    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout and
     * lin_back gets its listener right after this call.
     */
    private void initializeUI() {
        lin_back = findViewById(R.id.backlayout);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backlayout:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
