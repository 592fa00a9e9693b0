/*
 * Lists saved quick calls from CallDao and starts a call request from a tapped row. A tapped row
 * with callType "2" is opened only if the session is verified and the user has agreed or the row's
 * area code matches the session's; otherwise an info popup is shown. An allowed tap passes the
 * row's data to CallRequestDetailActivity, then this screen closes with a fade. The edit button
 * opens QuickCallRemoveActivity, and on return the list is reloaded from storage whatever the
 * result.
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

import app.common.util.CommonUtil;

import app.adapter.QuickCallAdapter;
import app.adapter.QuickCallItem;
import app.db.CallDao;
import app.session.SessionInfo;

import com.welrator.gnvoucher_customer.R;

// Quick Call Activity class.
//

public class QuickCallActivity extends AppCompatActivity
{

    public ListView quickCallList;

    static public final int defaultFlag = 0;

    public QuickCallActivity()
    {
    }

    public void onClick(View view)
    {
        int viewId;

        viewId = view.getId();
        switch (viewId)
        {
            case R.id.btnQC_Back:
                finish();
                break;
            case R.id.btnQC_RunQuickCallRemoveActivity:
                // The editor is not opened for an empty list.
                if(quickCallList.getCount() > 0)
                {
                    Intent intent;

                    intent = new Intent(this, QuickCallRemoveActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // The onActivityResult check below matches this request code 11.
                    startActivityForResult(intent, 11);
                }
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Rows may have been deleted in the editor, so a new adapter is built from the current
        // store.
        if (11 == requestCode)
        {
            quickCallList.setAdapter(new QuickCallAdapter(CallDao.getInstance().getQuickCalls()));
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_quick_call);

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        quickCallList = findViewById(R.id.lvQC_QuickCall);
        setTitle("간편접수");
        quickCallList.setAdapter(new QuickCallAdapter(CallDao.getInstance().getQuickCalls()));
        quickCallList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                QuickCallItem quickCallItem;
                Intent intent;

                quickCallItem = (QuickCallItem) adapterView.getItemAtPosition(position);
                // Only type "2" rows are restricted; every other type opens the detail screen
                // directly.
                if(true == "2".equals(quickCallItem.callType))
                {
                    SessionInfo sessionInfo = SessionInfo.getInstance();
                    boolean verified;

                    synchronized (sessionInfo)
                    {
                        // verifiedYn is read while holding the session's lock; the agreement and
                        // area checks that follow use separate calls.
                        verified = "Y".equals(sessionInfo.verifiedYn);
                    }
                    // Example: verified, not agreed and area equal is allowed; verified, not
                    // agreed and area different is blocked; not verified is always blocked.
                    if(false == verified ||
                            (false == SessionInfo.getInstance().isAgreed() &&
                                    false == SessionInfo.getInstance().getAreaCode().equals(quickCallItem.areaCode)))
                    {
                        String msg = "서비스 준비\n예정입니다.";
                        CommonUtil.showInfoPopup(QuickCallActivity.this,
                                msg, 1);
                        return;
                    }
                }

                intent = new Intent(QuickCallActivity.this, CallRequestDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The detail screen gets the row's data from the intent extras that writeToIntent
                // adds.
                quickCallItem.writeToIntent(intent);
                startActivity(intent);
                // This list is closed once the detail screen is started, so going back from there
                // does not return here.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

}
