/*
 * Runs the app once by hand rather than testing it. It starts the stubs, certifies the number from
 * the phone system property, builds MainActivity and waits until GroupRegistry has loaded its
 * entries. It then prints the title and menu names and draws the window into target/start.png. The
 * finally block stops the stubs even when a step throws.
 */
package com.welrator.gnvoucher_customer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import org.robolectric.RuntimeEnvironment;

import app.adapter.MenuItem;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app here (README): the stand-ins, then MainActivity as the launcher would for the
 * customer 01012345678, printing the menu and saving target/start.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Passing -Dphone=... picks another customer; the default is used otherwise.
            StandIns.certify(context, System.getProperty("phone", "01012345678"));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The menu is read only after GroupRegistry.entries is set, the same signal
            // CallRequestActivityTest uses for the customer's data having loaded.
            StandIns.waitFor(() -> app.session.GroupRegistry.getInstance().entries != null);
            ListAdapter menu = main.menuList.getAdapter();
            System.out.println("First screen: " + main.getTitle());
            for (int i = 0; i < menu.getCount(); i++) {
                System.out.println("  " + ((MenuItem) menu.getItem(i)).name);
            }
            View root = main.getWindow().getDecorView();
            // NATIVE graphics mode makes the draw produce real pixels. The bitmap takes the
            // laid-out size of the decor view, and createBitmap throws if either side is zero.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start.png");
        } finally {
            StandIns.stop();
        }
    }
}
