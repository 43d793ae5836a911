/*
 * Home screen that wires four buttons, each to start one screen: adding a client, sending an SMS,
 * setting a template and viewing the report.
 */
package com.valrira.vehicleservicereminder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen after sign-in: one button for each of the client and SMS screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        open(R.id.main_add_client, AddClientDetailsActivity.class);
        open(R.id.main_send_sms, SendSmsActivity.class);
        open(R.id.main_sms_template, SetSmsTemplateActivity.class);
        open(R.id.main_sms_report, SmsReportActivity.class);
    }

    /**
     * Finds the button in the layout just set, so it must be called after setContentView; screen
     * is final so that the listener can capture it.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
