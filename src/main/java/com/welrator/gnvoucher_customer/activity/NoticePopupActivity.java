/*
 * Shows the registry's notices as a popup list and closes when the user taps outside the notice
 * rows. The tap can land either on the background view, through onClick, or on the empty area of
 * the list below its rows. For the list, the touched flag carries state from the down event to the
 * up event, so only a press that both starts outside every row and is then released closes the
 * popup. The activity is handed to NoticePopupAdapter as its host.
 */
package com.welrator.gnvoucher_customer.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.NoticePopupAdapter;
import app.session.TnoRegistry;

import com.welrator.gnvoucher_customer.R;

//
// Notice Popup Activity class.
//
public class NoticePopupActivity
        extends AppCompatActivity
        implements NoticePopupAdapter.NoticePopupHost
{

    public ListView noticeList;

    /**
     * True only between an ACTION_DOWN that landed outside every row and the following ACTION_UP.
     */
    public boolean touched = false;

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.clNP_Background:
            {
                finish();
                break;
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notice_popup);
        setTitle("공지사항 선택");
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Ensures no stale press survives recreation.
        touched = false;

        noticeList = findViewById(R.id.lvNP_Notice);
        noticeList.setAdapter(new NoticePopupAdapter(TnoRegistry.getInstance().copyItems(), this));
        noticeList.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                switch(motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // a down on a row may begin a scroll: only one below the rows closes
                        touched = (ListView.INVALID_POSITION == noticeList.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY()));
                        break;
                    case MotionEvent.ACTION_UP:
                        // For example, a press below the last row sets touched at DOWN and
                        // finishes at UP, whereas a press on a row that is dragged and released
                        // leaves touched false.
                        if(true == touched)
                        {
                            touched = false;
                            finish();
                        }
                        break;
                    // Other actions such as move or cancel keep the flag as it is; the next DOWN
                    // recomputes it.
                    default:
                        break;
                }
                // Never consumes the event, so the list still scrolls and its rows still react to
                // touches.
                return false;
            }

        });
    }
}
