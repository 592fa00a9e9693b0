/*
 * Shows the login layout with the window title set, locks portrait except on Android 8.0 (API 26),
 * and closes when its back button is tapped.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.welrator.gnvoucher_customer.R;

// Login Activity Class.
//
public class LoginActivity extends AppCompatActivity
{

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnL_Back:
            {
                finish();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);

        setTitle("로그인");
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
