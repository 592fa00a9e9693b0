/*
 * Lists saved start or arrival places for removal, with the mode chosen by the boolean "start"
 * extra of the launching intent. onCreate reads the mode and builds the list. refreshList builds a
 * fresh adapter from CallDao data and registers this activity as its listener. The remove-all
 * button only opens a confirmation popup; the matching result in onActivityResult clears the whole
 * table for the current mode and rebuilds the list.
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
import androidx.appcompat.widget.AppCompatTextView;

import app.adapter.PoiRemoveAdapter;
import app.db.CallDao;
import app.ui.util.TextHelper;

import app.common.util.CommonUtil;

import com.welrator.gnvoucher_customer.R;

public class RecentPoiRemoveActivity extends AppCompatActivity implements PoiRemoveAdapter.PoiRemoveListener {
    public ListView poiListView;
    /**
     * True selects start places (table CALL_START); false selects arrivals (table CALL_ARRIVE).
     * Set once in onCreate.
     */
    public boolean startMode;
    public AppCompatTextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_poi_remove);
        // The portrait lock is skipped only on API level 26; every other version is fixed to
        // portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.poiListView = findViewById(R.id.lvRPR_Poi);
        this.titleView = findViewById(R.id.tvRPR_Title);
        // Must be read before refreshList, since the mode picks both the title and the data
        // source.
        this.startMode = CommonUtil.getBooleanExtra(getIntent(), "start");
        refreshList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Remove-all confirmation accepted
        if (20 == requestCode && 9 == resultCode) {
            if (true == this.startMode) {
                CallDao callDao = CallDao.getInstance();
                // Locking the CallDao singleton serializes this delete with any other block
                // synchronized on the same instance.
                synchronized (callDao) {
                    SQLiteDatabase db = callDao.helper.getWritableDatabase();
                    if (db != null) {
                        try {
                            db.execSQL("DELETE FROM CALL_START;");
                        } catch (SQLException e) {
                            // A failed delete is swallowed, so the database is still closed and
                            // the list is still refreshed.
                            e.toString();
                        }
                        db.close();
                    }
                }
            } else {
                CallDao callDao = CallDao.getInstance();
                synchronized (callDao) {
                    SQLiteDatabase db = callDao.helper.getWritableDatabase();
                    if (db != null) {
                        try {
                            db.execSQL("DELETE FROM CALL_ARRIVE;");
                        } catch (SQLException e) {
                            e.toString();
                        }
                        db.close();
                    }
                }
            }
            // Rebuilds the adapter so the cleared table shows as an empty list.
            refreshList();
        }
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, so the list always
     * reflects current table contents.
     */
    public final void refreshList() {
        if (true == this.startMode) {
            this.titleView.setText("출발지 편집");
            setTitle("출발지 편집");
            this.poiListView.setAdapter(new PoiRemoveAdapter(CallDao.getInstance().getStarts(), this.startMode, this));
            return;
        }
        this.titleView.setText("도착지 편집");
        setTitle("도착지 편집");
        this.poiListView.setAdapter(new PoiRemoveAdapter(CallDao.getInstance().getArrivals(), this.startMode, this));
    }

    /**
     * Back closes the screen, and remove-all only asks for confirmation, naming the current mode
     * in its message. Any other view id is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRPR_Back :
                finish();
                return;
            case R.id.btnRPR_RemoveAll :
                CommonUtil.showConfirmPopup(this, 9, TextHelper.appendAll(new StringBuilder(), true == this.startMode ? "출발지" : "도착지", " 전체를 삭제하시겠습니까?"), "삭제", "취소");
                return;
            default :
                return;
        }
    }
}
