/*
 * Keeps one lazily created shared instance whose public valid flag and appKey cache the
 * authorization result between auth tasks.
 */
package app.map.overlay;

import android.content.Context;

public class AppKeyStore {
	public AppKeyStore(Context context){
	}
	
	public static AppKeyStore getInstance(Context context) {
    	if (AppKeyStore.instance == null) 
    		AppKeyStore.instance = new AppKeyStore((Context)context.getApplicationContext());    	
    	return AppKeyStore.instance;
    }
		
	public static AppKeyStore instance = null; 
	
	public boolean valid = false;
	public String appKey = "";	
}
