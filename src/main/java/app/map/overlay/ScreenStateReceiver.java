/*
 * Registers itself for screen-off and screen-on broadcasts with the application context as soon as
 * it is constructed. It sets the view's appInactive flag on each broadcast.
 */
package app.map.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Stops the map drawing while the screen is off (MapView.appInactive). */
public class ScreenStateReceiver extends BroadcastReceiver {

	public final MapView view;

	public ScreenStateReceiver(MapView view) {
		this.view = view;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		view.getContext().getApplicationContext().registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		view.appInactive = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
		// postInvalidate may be called off the UI thread and makes the view redraw with the new
		// flag.
		view.postInvalidate();
	}
}
