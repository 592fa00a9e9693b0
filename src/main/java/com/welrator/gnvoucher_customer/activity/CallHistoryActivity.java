/*
 * Shows the calls CallDao holds in state "4" and lets the user rate a driver or wipe the history.
 * Tapping a row's status button opens CallKindnessDriverActivity with request code 14 when the
 * call still needs a driver rating, and a result of 3 from it reloads the list. The remove-all
 * button asks for confirmation with code 7. A result of 7 for request code 20 deletes every row in
 * CallListContent and reloads the list.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.util.CommonUtil;

import app.adapter.CallInfo;
import app.adapter.CallListAdapter;
import app.db.CallDao;

import com.welrator.gnvoucher_customer.R;

public class CallHistoryActivity extends AppCompatActivity implements CallListAdapter.CallActionListener {
    public ListView historyList;

    @Override
    public void onCallAction(int viewId, CallInfo callInfo) {
        // Clicks on any other view in a row, and calls where needsDrvPoint is false, are ignored.
        if (viewId == R.id.btnCL_List_CallStatus && true == callInfo.needsDrvPoint()) {
            Intent intent = new Intent(this, CallKindnessDriverActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            callInfo.writeToIntent(intent);
            startActivityForResult(intent, 14);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (14 == requestCode) {
            if (3 == resultCode) {
                // A new adapter is built from a fresh query, so the rating saved through
                // updateCallDrvPoint by the rating screen appears in the list.
                this.historyList.setAdapter(new CallListAdapter(CallDao.getInstance().getCallsByState("4"), this));
            }
        } else if (20 == requestCode && 7 == resultCode) {
            CallDao callDao = CallDao.getInstance();
            // Locking on the shared CallDao instance keeps the delete from running at the same
            // time as other code that synchronizes on it.
            synchronized (callDao) {
                SQLiteDatabase writableDatabase = callDao.helper.getWritableDatabase();
                if (writableDatabase != null) {
                    try {
                        writableDatabase.execSQL("DELETE FROM CallListContent;");
                    } catch (SQLException e) {
                        e.toString();
                    }
                    writableDatabase.close();
                }
            }
            // Reloading after the delete leaves the list empty unless rows in state "4" were
            // written after it.
            this.historyList.setAdapter(new CallListAdapter(CallDao.getInstance().getCallsByState("4"), this));
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCH_Back:
                finish();
                break;
            case R.id.btnCH_RemoveAll:
                CommonUtil.showConfirmPopup(this, 7, "콜이력 전체를 삭제하시겠습니까?", "삭제", "취소");
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.historyList = findViewById(R.id.lvCH_CallHistory);
        setTitle("콜 이력");

        this.historyList.setAdapter(new CallListAdapter(CallDao.getInstance().getCallsByState("4"), this));
    }
}
