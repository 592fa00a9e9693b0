/*
 * Shows a two-button confirmation screen. onCreate reads the message, both button captions and a
 * result code from the launching Intent, and onClick closes the screen when any of the three
 * tappable areas is tapped. Only the left button reports the stored code back through setResult.
 * The right button and the background finish without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import app.common.util.CommonUtil;

import com.welrator.gnvoucher_customer.R;

public class AlertActivity extends AppCompatActivity {

    /**
     * Result code returned by the left button; it stays 0 until onCreate replaces it with the
     * "resultCode" extra.
     */
    public int resultCode = 0;

    public AppCompatTextView labelView;
    public AppCompatButton leftButton;
    public AppCompatButton rightButton;

    public void onClick(View view) {
        switch (view.getId()) {
            // For example, if the screen is launched with resultCode 7, a tap here finishes with
            // result 7.
            case R.id.btnA_LeftButton:
                setResult(resultCode);
                // falls through: the left button also closes the alert
            case R.id.btnA_RightButton:
            case R.id.clA_Background:
                finish();
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        setTitle(" ");
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.labelView = findViewById(R.id.tvA_Label);
        this.leftButton = findViewById(R.id.btnA_LeftButton);
        this.rightButton = findViewById(R.id.btnA_RightButton);

        Intent createIntent = getIntent();
        this.resultCode = CommonUtil.getIntExtra(createIntent, "resultCode");
        this.labelView.setText(CommonUtil.getStringExtra(createIntent, "label"));
        this.leftButton.setText(CommonUtil.getStringExtra(createIntent, "leftButton"));
        this.rightButton.setText(CommonUtil.getStringExtra(createIntent, "rightButton"));
    }
}
