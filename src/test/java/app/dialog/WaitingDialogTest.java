/*
 * Shows a WaitingDialog over a fully set-up AppCompatActivity and checks one show-then-dismiss
 * cycle. The dialog must report that it is showing, its progressBar must have a maximum of 100,
 * and dismiss must set its dismissed flag.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaitingDialogTest {

    @Test
    public void showsUnderTheAppThemeWithItsProgressBar() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WaitingDialog dialog = new WaitingDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(100, dialog.progressBar.getMax());
        dialog.dismiss();
        assertTrue(dialog.dismissed);
    }
}
