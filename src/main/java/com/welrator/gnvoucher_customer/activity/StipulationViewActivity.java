/*
 * Lists four fixed terms documents in a ListView backed by StipulationAdapter. Each row is a
 * StipulationItem that pairs a title with a page address. Tapping a row reads its item back by
 * position and opens WebViewActivity with the title and address passed as the "title" and "url"
 * extras. The back button closes the screen.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.StipulationAdapter;
import app.adapter.StipulationItem;

import com.welrator.gnvoucher_customer.R;

import java.util.ArrayList;

public class StipulationViewActivity extends AppCompatActivity
{
    public ListView listView = null;

    public StipulationViewActivity()
    {
        ;
    }

    @Override
    public void onCreate(Bundle instanceBundle)
    {
        super.onCreate(instanceBundle);

        setContentView(R.layout.activity_stipulation_view);
        setTitle("서비스 제공 약관");

        if (Build.VERSION_CODES.O != Build.VERSION.SDK_INT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        listView = findViewById(R.id.lvSV_Stipulation);

        // The list is fixed here and repeats the four titles and pages behind
        // StipulationActivity's detail buttons; the order added is the order passed to the
        // adapter.
        ArrayList<StipulationItem> items = new ArrayList<>();
        items.add(new StipulationItem("이용약관", "http://terms.example/privacy/agree.html"));
        items.add(new StipulationItem("위치기반 서비스 이용", "http://terms.example/privacy/pos.html"));
        items.add(new StipulationItem("개인정보 처리방침", "http://terms.example/privacy/personnal.html"));
        items.add(new StipulationItem("만 14세 이상 서비스 이용", "http://terms.example/privacy/14age.html"));

        listView.setAdapter(new StipulationAdapter(items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast expects the adapter to return StipulationItem objects; item.detail
                // holds the page address sent as the url extra.
                StipulationItem item = (StipulationItem) parent.getItemAtPosition(position);

                // The page opens in WebViewActivity, which reads the same two extra names.
                Intent intent = new Intent(StipulationViewActivity.this, WebViewActivity.class);
                intent.putExtra("title", item.title);
                intent.putExtra("url", item.detail);
                startActivity(intent);
            }
        });
    }

    public void onClick(View buttonView)
    {
        int buttonId = buttonView.getId();

        switch (buttonId)
        {
            // Back is the only handled id; other clicks are ignored.
            case R.id.btnSV_Back:
                finish();
                break;
        }
    }
}
