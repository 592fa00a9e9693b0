/*
 * Authorizes the session's app key on a background thread, and does nothing unless the session
 * uses an app key or a biz app id. It first tries to avoid the network. A valid AppKeyStore entry,
 * or a count above 20 recorded for today in the APP_KEY preferences, marks the session authorized
 * and copies the key across. Otherwise it sends a GET to the auth endpoint and reports the outcome
 * to the listener as a message. TmapSession.onAuthSuccess runs only on HTTP 200.
 */
package app.map.overlay;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public final class AppKeyAuthTask extends Thread
{
	public final TmapApi.AuthListener listener;

	@Override
	public void run()
	{
		boolean using_cached = false;

		StringBuilder sb = new StringBuilder();

		if(TmapSession.useAppKey == true || TmapSession.useBizAppId == true) {
			sb.append(TmapApi.baseUrl).append("auth/android?format=json&appKey=").append(TmapSession.appKey);

			// The do/while(false) lets each cache hit break straight to the using_cached check. A
			// failure anywhere inside, such as a non-numeric count, is swallowed and falls through
			// to the network request.
			do {

				// use the cached appKey when it is already valid or today's count is above 20
				try {
					if(AppKeyStore.getInstance(TmapSession.context.getApplicationContext()).valid) {
						TmapSession.authorized = true;
						TmapSession.appKey  = AppKeyStore.getInstance(TmapSession.context.getApplicationContext()).appKey;
						using_cached = true;
						break;
					} else {					
						if(TmapSession.prefs == null)
							TmapSession.prefs = TmapSession.context.getSharedPreferences("APP_KEY", Context.MODE_PRIVATE);
					
						String appKey = TmapSession.prefs.getString("appKey", "");
						String date = TmapSession.prefs.getString("appKeyDate", "");
						String count = TmapSession.prefs.getString("appKeyCount", "");
						String today = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
						if(date.equals(today)){
							// An empty count is treated as 0. For example, "21" dated today takes
							// the cached path, while "20" or yesterday's date goes to the server.
							if((count == null || count.length() <= 0 ? 0 : Integer.parseInt(count)) > 20){
								using_cached = true;
								try {
									TmapSession.authorized = true;
									AppKeyStore.getInstance(TmapSession.context.getApplicationContext()).valid = true;
									AppKeyStore.getInstance(TmapSession.context.getApplicationContext()).appKey = appKey;
									break;
								} catch (Exception e) {}
							}				
						}
					}
				} catch (Exception e1) {}		
			} while(false);
			if(!using_cached) {
				HttpURLConnection conn = null;
				String errorMessage = null;
				try {
					URL url = new URL(sb.toString());
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");

					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						((MapView.MessageCallback) this.listener).onMessage("OK");
						TmapSession.onAuthSuccess();
						return;
					}

					// A non-200 reply is read from the error stream, and its JSON error.message is
					// used when present; otherwise the fixed message below is used.
					BufferedReader es = new BufferedReader(new InputStreamReader(conn.getErrorStream()));					
					StringBuffer ajax = new StringBuffer();
					String temp = "";
					while ((temp = es.readLine()) != null)
						ajax.append(temp);
					es.close();
					try {																	
						JSONObject obj = new JSONObject(ajax.toString());
						JSONObject error = obj.getJSONObject("error");
						errorMessage = error.getString("message");
					} catch (Exception e) {}

					if(errorMessage == null || errorMessage.equals("")){						
						errorMessage = "ApiKey 인증에 실패 했습니다.";
					}

					((MapView.MessageCallback) this.listener).onMessage(errorMessage);
				} catch (Exception e) {
					((MapView.MessageCallback) this.listener).onMessage(e.getMessage());
					return;
				} finally {
					// This runs after the early returns too, so the connection is released on both
					// success and failure.
					if(conn != null)
						conn.disconnect();
				}
			}		
		}
	}

	public AppKeyAuthTask(TmapApi.AuthListener listener) {
		this.listener = listener;
	}
}
