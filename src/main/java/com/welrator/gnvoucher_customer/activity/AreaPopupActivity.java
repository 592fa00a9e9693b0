/*
 * Lists the area entries held by GroupRegistry and lets the user pick one. The list is filled from
 * copyEntries. A tap on a row writes that AreaInfo into a new Intent, returns it with result code
 * 22 and closes the screen. Tapping the background closes without a result.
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

import app.adapter.AreaInfo;
import app.adapter.AreaListAdapter;
import app.session.GroupRegistry;

import com.welrator.gnvoucher_customer.R;

public class AreaPopupActivity extends AppCompatActivity {
    public ListView areaList;

    public void onClick(View view) {
        if (view.getId() == R.id.clAP_Background) {
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_popup);
        setTitle("지역 선택");
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.areaList = findViewById(R.id.lvAP_Area);

        this.areaList.setAdapter(new AreaListAdapter(GroupRegistry.getInstance().copyEntries()));
        this.areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cast relies on AreaListAdapter handing back AreaInfo objects as its items.
                AreaInfo item = (AreaInfo) adapterView.getItemAtPosition(position);
                Intent createResultIntent = new Intent();
                item.writeToIntent(createResultIntent);
                // Result code 22 is the value the caller must check before reading the area from
                // the Intent; CallAreaPopupActivity returns 23 for the same list.
                AreaPopupActivity.this.setResult(22, createResultIntent);
                AreaPopupActivity.this.finish();
            }
        });
    }
}
