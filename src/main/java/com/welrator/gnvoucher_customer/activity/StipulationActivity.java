/*
 * Shows the terms-of-service agreement screen, with four agreement checkboxes, an all-agree
 * checkbox and button, and a confirm button. A single onClick dispatcher routes each click by view
 * id. Every checkbox path ends in updateAllAgreeState, which recomputes the all-agree box and
 * whether the confirm button is activated from the four items. The confirm button has an effect
 * only while activated: it then stores stipulation=true in the "call" preferences and closes. The
 * detail buttons open StipulationDetailActivity with a title and page address.
 */
package com.welrator.gnvoucher_customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.welrator.gnvoucher_customer.R;

public class StipulationActivity extends AppCompatActivity
{
    /**
     * Its checked state is rewritten by updateAllAgreeState to mirror whether all four item boxes
     * are checked.
     */
    public AppCompatCheckBox allAgreeCheckBox = null;
    public AppCompatCheckBox agree1CheckBox = null;
    public AppCompatCheckBox agree2CheckBox = null;
    public AppCompatCheckBox agree3CheckBox = null;
    public AppCompatCheckBox agree4CheckBox = null;
    /**
     * Its activated state, not its enabled state, is what gates saving in onClick.
     */
    public AppCompatButton stipulationButton = null;
    public AppCompatButton allAgreeButton = null;

    public StipulationActivity()
    {
        ;
    }

    @Override
    public void onCreate(Bundle instanceBundle)
    {
        super.onCreate(instanceBundle);

        setContentView(R.layout.activity_stipulation);
        setTitle("서비스 제공 약관");

        // The portrait lock is requested on every API level except 26 (O), where it is skipped.
        if (Build.VERSION_CODES.O != Build.VERSION.SDK_INT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        allAgreeCheckBox = findViewById(R.id.cbS_AllAgree);
        agree1CheckBox = findViewById(R.id.cbS_Agree1);
        agree2CheckBox = findViewById(R.id.cbS_Agree2);
        agree3CheckBox = findViewById(R.id.cbS_Agree3);
        agree4CheckBox = findViewById(R.id.cbS_Agree4);

        stipulationButton = findViewById(R.id.btnS_Stipulation);
        allAgreeButton = findViewById(R.id.btnS_AllAgree);

        // Runs after every view is bound, because it reads all four boxes and writes the all-agree
        // box, the confirm button and the all-agree button.
        updateAllAgreeState();
    }

    /**
     * Checkbox cases run after the box has already toggled, so they read its new checked state.
     */
    public void onClick(View buttonView)
    {
        int buttonId = buttonView.getId();

        switch (buttonId)
        {
            case R.id.btnS_Back:
                finish();
                break;

            // The button forces the all-agree box on and then falls into the checkbox case, so all
            // four items are checked the same way.
            case R.id.btnS_AllAgree:
                allAgreeCheckBox.setChecked(true);
                // falls through to check every item

            case R.id.cbS_AllAgree:
                // Checking all-agree checks every item; updateAllAgreeState then keeps all-agree
                // on and activates the confirm button.
                if (true == allAgreeCheckBox.isChecked())
                {
                    agree1CheckBox.setChecked(true);
                    agree2CheckBox.setChecked(true);
                    agree3CheckBox.setChecked(true);
                    agree4CheckBox.setChecked(true);
                    updateAllAgreeState();
                }
                else
                {
                    // Unchecking all-agree leaves the items alone, so if all four are still
                    // checked updateAllAgreeState turns it back on; it clears only when an item is
                    // cleared.
                    updateAllAgreeState();
                }
                break;

            case R.id.cbS_Agree1:
            case R.id.cbS_Agree2:
            case R.id.cbS_Agree3:
            case R.id.cbS_Agree4:
                updateAllAgreeState();
                break;

            // Detail buttons only open the matching page and do not change any checkbox.
            case R.id.btnS_Agree1:
                openStipulationDetail("이용약관", "http://terms.example/privacy/agree.html");
                break;

            case R.id.btnS_Agree2:
                openStipulationDetail("위치기반 서비스 이용", "http://terms.example/privacy/pos.html");
                break;

            case R.id.btnS_Agree3:
                openStipulationDetail("개인정보 처리방침", "http://terms.example/privacy/personnal.html");
                break;

            case R.id.btnS_Agree4:
                openStipulationDetail("만 14세 이상 서비스 이용", "http://terms.example/privacy/14age.html");
                break;

            case R.id.btnS_Stipulation:
                // While the button is not activated (some item unchecked), the click reaches the
                // final break and does nothing.
                if (true == stipulationButton.isActivated())
                {
                    Context context = getApplicationContext();

                    // Without an application context the screen closes without saving the flag.
                    if (null == context)
                    {
                        finish();
                        break;
                    }

                    // commit writes synchronously, so the flag is stored before finish runs.
                    SharedPreferences settings = context.getSharedPreferences("call", Context.MODE_PRIVATE);

                    if (null != settings)
                    {
                        SharedPreferences.Editor edit = settings.edit();
                        edit.putBoolean("stipulation", true);
                        edit.commit();
                    }

                    finish();
                    break;
                }
                break;
        }
    }

    /**
     * isAllAgreed is the AND of the four item boxes; for example true, true, false, true gives
     * false, which clears all-agree and deactivates the confirm button.
     */
    public void updateAllAgreeState()
    {
        boolean isAllAgreed = true;

        if (true != agree1CheckBox.isChecked())
        {
            isAllAgreed = false;
        }

        if (true != agree2CheckBox.isChecked())
        {
            isAllAgreed = false;
        }

        if (true != agree3CheckBox.isChecked())
        {
            isAllAgreed = false;
        }

        if (true != agree4CheckBox.isChecked())
        {
            isAllAgreed = false;
        }

        allAgreeCheckBox.setChecked(isAllAgreed);
        stipulationButton.setActivated(isAllAgreed);
        // The description follows the all-agree box so screen readers announce whether it is
        // selected.
        allAgreeButton.setContentDescription(allAgreeCheckBox.isChecked() ?
            "선택됨 모두 확인 전체 동의하기" : "선택 안됨  모두 확인 전체 동의하기");
        // accessibility 적용
    }

    /**
     * The extra names "title" and "url" must match what StipulationDetailActivity reads.
     */
    public final void openStipulationDetail(String title, String url)
    {
        Intent intent = new Intent(this, StipulationDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
