/*
 * Lists notices taken from TnoRegistry when the screen is created, with no refresh afterwards.
 * Tapping a row opens WebViewActivity, passing the row's title and url as the "title" and "url"
 * extras.
 */
package com.welrator.gnvoucher_customer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.NoticeItem;
import app.adapter.NoticeListAdapter;
import app.session.TnoRegistry;

import com.welrator.gnvoucher_customer.R;

// Notice Activity Class.
//

public class NoticeActivity extends AppCompatActivity
{

    public ListView noticeList;

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnN_Back:
                finish();
                break;
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notice);

        // Portrait is locked on every release except Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        noticeList = findViewById(R.id.lvN_Notice);
        setTitle("공지사항");
        noticeList.setAdapter(new NoticeListAdapter(TnoRegistry.getInstance().copyItems()));
        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                NoticeItem noticeItem;
                Intent intent;

                // The adapter's rows are NoticeItem objects, so the cast holds for every position.
                noticeItem = (NoticeItem) adapterView.getItemAtPosition(position);
                intent = new Intent(NoticeActivity.this, WebViewActivity.class);
                // WebViewActivity receives the title and url under these two extra keys.
                intent.putExtra("title", noticeItem.title);
                intent.putExtra("url", noticeItem.url);
                startActivity(intent);
            }
        });
    }
}
