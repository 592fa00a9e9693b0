/*
 * Shows saved quick calls through QuickCallRemoveAdapter, with this activity as its listener, and
 * offers to delete them all at once. The remove-all button opens a confirm popup. If it is
 * accepted, onActivityResult deletes every QUICK_CALL row while holding CallDao's lock and then
 * rebuilds the list from the store.
 */
package com.welrator.gnvoucher_customer.activity;

import android.annotation.SuppressLint;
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

import app.adapter.QuickCallRemoveAdapter;
import app.db.CallDao;

import com.welrator.gnvoucher_customer.R;

// Quick Call Remove Activity class.
//

public class QuickCallRemoveActivity
extends AppCompatActivity
implements QuickCallRemoveAdapter.RemoveActionListener
{

    public ListView quickCallList;

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnQCR_Back:
                finish();
                break;
            case R.id.btnQCR_RemoveAll:
            {
                String reqMessage;

                reqMessage = "간편접수 전체를 삭제하시겠습니까?";
                // onActivityResult below acts on request code 20 with result code 8, the same 8
                // passed here.
                CommonUtil.showConfirmPopup(this, 8, reqMessage, "삭제", "취소");
                break;
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_quick_call_remove);

        setTitle("간편접수 편집");

        // Portrait is locked on every release except Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        quickCallList = findViewById(R.id.lvQCR_QuickCall);
        quickCallList.setAdapter(new QuickCallRemoveAdapter(CallDao.getInstance().getQuickCalls(), this));
    }

    public void onActivityResult(int intReqCode, int intResCode, Intent intent)
    {
        super.onActivityResult(intReqCode, intResCode, intent);

        if(20 == intReqCode)
        {
            // Any other result, such as the cancel choice, leaves the table untouched.
            if(8 == intResCode)
            {
                CallDao callDao = CallDao.getInstance();
                // Holding CallDao's lock keeps the delete apart from other code that also locks
                // it.
                synchronized (callDao)
                {
                    SQLiteDatabase writableDatabase = callDao.helper.getWritableDatabase();
                    if (writableDatabase != null)
                    {
                        try
                        {
                            // The statement has no WHERE clause, so every quick call row is
                            // removed.
                            writableDatabase.execSQL("DELETE FROM QUICK_CALL;");
                        }
                        catch (SQLException e)
                        {
                            e.toString();
                        }
                        writableDatabase.close();
                    }
                }
                // The list is rebuilt even if the delete failed, so it always shows what the table
                // now holds.
                quickCallList.setAdapter(new QuickCallRemoveAdapter(CallDao.getInstance().getQuickCalls(),this));
            }
        }
    }
}
