/*
 * Shows a one-button message screen whose text comes from the launching Intent's "label" extra and
 * is centered when the "center" extra is 1; tapping the button or the background closes it without
 * setting a result.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import app.common.util.CommonUtil;

import com.welrator.gnvoucher_customer.R;

public class Alert2Activity extends AppCompatActivity {
    public AppCompatTextView labelView;

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnA_Button || id == R.id.clA_Background) {
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert2);
        setTitle(" ");
        // Portrait is locked on every API level except 8.0 (API 26), where the requested
        // orientation is left as it is.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.labelView = findViewById(R.id.tvA_Label);

        Intent createIntent = getIntent();
        this.labelView.setText(CommonUtil.getStringExtra(createIntent, "label"));
        // Any value other than 1 keeps the gravity set in the layout.
        if (1 == CommonUtil.getIntExtra(createIntent, "center")) {
            this.labelView.setGravity(Gravity.CENTER);
        }
    }
}
