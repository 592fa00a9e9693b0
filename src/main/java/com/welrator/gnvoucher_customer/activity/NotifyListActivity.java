/*
 * Edits up to three notify contacts and the auto-notify switch held by SafeTnoChecker. While the
 * screen is open the checker is kept inactive; each save writes all three slots to CallDao and
 * turns the checker back on. New contacts come from the system phone picker, which needs
 * READ_CONTACTS. Without that permission, a confirm popup can lead to the app's settings page
 * instead. Picked numbers are normalized and checked for duplicates before they are added.
 */
package com.welrator.gnvoucher_customer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import app.common.util.CommonUtil;

import app.adapter.NotifyItem;
import app.adapter.NotifyListAdapter;
import app.db.CallDao;
import app.session.SafeTnoChecker;

import com.welrator.gnvoucher_customer.R;

//
// Notify List Activity class.
//

public class NotifyListActivity
extends AppCompatActivity
implements NotifyListAdapter.ActionListener
{
    public ListView contactListView;

    public AppCompatCheckBox autoNotifyCheckBox;

    public NotifyListAdapter contactAdapter;

    /**
     * Mirrors the checkbox and is written to storage by saveNotifySettings.
     */
    public boolean autoNotify;

    /**
     * The checker's active state as it was on entry, captured before this screen turns it off.
     */
    public boolean wasActive;

    public NotifyListActivity()
    {
        autoNotify = false;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notify_list);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // Must be read before the next line switches the checker off, or the earlier state is
        // lost.
        wasActive = SafeTnoChecker.getInstance().active;
        SafeTnoChecker.getInstance().setActive(false);

        setTitle("안심귀가 설정");
        contactListView = findViewById(R.id.lvNL_Notify);
        autoNotifyCheckBox = findViewById(R.id.cbNL_AutoNotify);

        // Alerts are cleared on entry and again after each save.
        SafeTnoChecker.getInstance().resetAlerts();
        contactAdapter = new NotifyListAdapter(SafeTnoChecker.getInstance().copySafeTnos(), this);

        // The checkbox starts from the stored setting, and the listener is attached afterwards so
        // this initial setChecked does not trigger a save.
        autoNotify = SafeTnoChecker.getInstance().isEnabled();
        autoNotifyCheckBox.setChecked(autoNotify);
        autoNotifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // Every toggle is saved immediately, together with the current contacts.
                autoNotify = isChecked;
                saveNotifySettings();
            }
        });

        contactListView.setAdapter(contactAdapter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // leaving without a change gives the checker back the state it had before this screen
        if (wasActive)
            SafeTnoChecker.getInstance().setActive(true);
    }

    public void onActivityResult(int intReqCode, int intResCode, Intent intent)
    {
        super.onActivityResult(intReqCode, intResCode, intent);
        // Request 5 is the contact pick started by the add button.
        if (5 == intReqCode)
        {
            // A cancelled pick comes back without data and is ignored.
            if (intent == null || intent.getData() == null)
                return;
            ContentResolver contentResolver;
            Cursor cursor;
            contentResolver = getContentResolver();
            cursor = contentResolver.query(intent.getData(),
                    (new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}), null, null, null);

            if (null != cursor)
            {
                // Only the first row is used, and both requested columns must be present.
                if (cursor.moveToFirst() && cursor.getCount() > 0 && cursor.getColumnCount() > 1)
                {
                    String name;
                    String number;
                    name = cursor.getString(0);

                    number = cursor.getString(1);
                    if(null != number)
                    {
                        // Dashes are removed and the +82 prefix becomes 0; for example
                        // "+8210-1234-5678" becomes "+821012345678" and then "01012345678".
                        number = number.replace("-", "");
                        number = number.replace("+82", "0");
                    }
                    else
                        number = "";

                    // Checked again here because the list can change between starting the picker
                    // and getting its result; a fourth contact is silently dropped.
                    if(contactAdapter.getCount() < 3)
                    {
                        if(null != name && null != number)
                        {
                            if(0 != name.length() && 0 != number.length())
                            {
                                boolean matched;
                                matched = false;
                                // A duplicate needs both name and number to match, so the same
                                // number saved under another name is still added.
                                for(int i =0; i < contactAdapter.getCount(); i++)
                                {
                                    NotifyItem notifyItem;
                                    notifyItem = (NotifyItem) contactAdapter.getItem(i);
                                    if(name.equals(notifyItem.name) && number.equals(notifyItem.number))
                                    {
                                        matched = true;
                                    }
                                }
                                if(false == matched)
                                {
                                    contactAdapter.items.add(new NotifyItem(name, number));
                                    contactAdapter.notifyDataSetChanged(); //사용안하면 뷰갱신 또는 실시간 갱신이 일어나지 않는다.
                                    // Saving also reactivates the checker and resets its alerts.
                                    saveNotifySettings();
                                }
                            }
                        }
                    }
                }
                cursor.close();
            }
            return;
        }
        else if(20 == intReqCode)
        {
            // Request and result code 20 both come from the permission confirm popup; a positive
            // answer opens this app's system settings page.
            if(20 == intResCode)
            {
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)), 3);
            }
        }
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnNL_Back:
                finish();
                break;
            case R.id.btnNL_Add:
            {
                // Without READ_CONTACTS the picker is not opened, and the user is asked to enable
                // the permission.
                if(PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS))
                {
                    CommonUtil.showConfirmPopup(this, 20,"SMS, 주소록 서비스 사용권한을 켜주세요","켜기", "취소");
                }
                else
                {
                    // With three contacts already saved, the add button does nothing.
                    if (contactAdapter.getCount() < 3)
                    {
                        Intent intent;
                        intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(intent, 5);
                    }
                }
                break;
            }
            
        }
    }

    /**
     * Part of NotifyListAdapter.ActionListener, which the adapter receives as this activity. It
     * spreads the adapter's rows into three fixed name and number slots, leaving unused slots as
     * empty strings, and writes them with autoNotify in one call.
     */
    @Override
    public void saveNotifySettings()
    {
        String name0;
        String number0;
        String name1;
        String number1;
        String name2;
        String number2;

        name0 = "";
        number0 = "";
        name1 = "";
        number1 = "";
        name2 = "";
        number2 = "";

        // Rows past index 2 have no slot and are not saved.
        for (int i =0; i < contactAdapter.getCount(); i++)
        {
            NotifyItem notifyItem;

            notifyItem = (NotifyItem)contactAdapter.getItem(i);
            if(0 == i)
            {
                name0 = notifyItem.name;
                number0 = notifyItem.number;
            }
            else if(1 == i)
            {
                name1 = notifyItem.name;
                number1 = notifyItem.number;
            }
            else if(2 == i)
            {
                name2 = notifyItem.name;
                number2 = notifyItem.number;
            }
        }

        SafeTnoChecker safeTnoChecker;

        safeTnoChecker = SafeTnoChecker.getInstance();
        // The store is written and the checker reactivated while holding the checker's lock, so
        // code that also locks the checker sees both changes together.
        synchronized (safeTnoChecker)
        {
            CallDao.getInstance().updateNotifyList(name0, number0, name1, number1, name2, number2, autoNotify);
            safeTnoChecker.setActive(true);
        }
        SafeTnoChecker.getInstance().resetAlerts();
    }
}
