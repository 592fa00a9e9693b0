/*
 * Small static helpers shared by the app's screens: intent extras with fixed defaults, lenient
 * parsing of numbers and JSON strings, and text for dates, weekdays and amounts. They also open
 * popup activities, check permissions, keep the certified uid and post JSON to the gateway. No
 * method keeps state of its own. keepCertifiedUid writes to shared preferences and to the
 * RegionRegistry instance, and postJson reads its user agent from that same instance.
 */
package app.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.region.RegionRegistry;

import com.welrator.gnvoucher_customer.activity.Alert2Activity;
import com.welrator.gnvoucher_customer.activity.AlertActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * The app's own helpers: intent extras, number and date text, popups, permissions and the JSON
 * post every gateway command goes through.
 */
public class CommonUtil {

    public static String getStringExtra(Intent intent, String name) {
        return intent.getStringExtra(name);
    }

    public static int getIntExtra(Intent intent, String name) {
        // A missing extra reads as 0, the same as one stored as 0.
        return intent.getIntExtra(name, 0);
    }

    public static boolean getBooleanExtra(Intent intent, String name) {
        return intent.getBooleanExtra(name, false);
    }

    /** 0 for null, blank or bad text. */
    public static int parseInt(String text) {
        try {
            // Catching RuntimeException covers both the NullPointerException of null.trim() and
            // the NumberFormatException of bad text; "12.5" or a value past the int range also
            // gives 0.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 0.0 for null, blank or bad text. */
    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0.0;
        }
    }

    /** 0 for null, blank or bad text. */
    public static long toLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** "" for a missing key or a JSON null. */
    public static String getJsonString(JSONObject object, String key) {
        // isNull is true both for an absent key and for JSONObject.NULL; any other value comes
        // back as its string form, so a number 5 gives "5".
        return object.isNull(key) ? "" : object.optString(key);
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens AlertActivity for request 20; its left button returns resultCode, the right one
     * nothing.
     */
    public static void showConfirmPopup(Activity activity, int resultCode, String label,
                                        String leftButton, String rightButton) {
        Intent intent = new Intent(activity, AlertActivity.class);
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("label", label);
        intent.putExtra("leftButton", leftButton);
        intent.putExtra("rightButton", rightButton);
        // Request code 20 is what the calling activity's onActivityResult sees for this popup.
        activity.startActivityForResult(intent, 20);
    }

    /** Opens Alert2Activity with the label; center 1 centres it. */
    public static void showInfoPopup(Activity activity, String label, int center) {
        Intent intent = new Intent(activity, Alert2Activity.class);
        intent.putExtra("label", label);
        intent.putExtra("center", center);
        activity.startActivity(intent);
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCallPhonePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Keeps the certified uid for later starts and sends it with every request from now on. */
    public static void keepCertifiedUid(Context context, String uid) {
        // Stored under key "uid" in the private "call" preferences; apply() writes to disk in the
        // background.
        SharedPreferences settings = context.getSharedPreferences("call", Context.MODE_PRIVATE);
        settings.edit().putString("uid", uid).apply();
        // The field is set while holding the registry's lock, so code that reads uid under the
        // same lock sees the new value.
        synchronized (RegionRegistry.getInstance()) {
            RegionRegistry.getInstance().uid = uid;
        }
    }

    /** Longitude, then latitude: true inside the ranges a coordinate can take, 0, 0 excluded. */
    public static boolean isValidCoordinate(double longitude, double latitude) {
        // Argument order matters: (127.0, 37.5) passes, but the same pair swapped fails because
        // 127 is outside the latitude range; exactly (0, 0) is refused as an unset position.
        return -180 <= longitude && longitude <= 180 && -90 <= latitude && latitude <= 90
                && !(longitude == 0 && latitude == 0);
    }

    public static boolean isValidCoordinateText(String longitude, String latitude) {
        // Bad or missing text parses to 0.0, so two bad values give (0, 0) and read as invalid.
        return isValidCoordinate(parseDouble(longitude), parseDouble(latitude));
    }

    /** State "2": the car is on its way to the customer. */
    public static boolean isCarComing(String state) {
        return "2".equals(state);
    }

    /** "0" immediate, "1" reservation, "2" voucher. */
    public static String getCallTypeName(String callType) {
        // Any other value, null included, falls through to an empty name.
        if ("0".equals(callType)) {
            return "즉시콜";
        } else if ("1".equals(callType)) {
            return "예약콜";
        } else if ("2".equals(callType)) {
            return "바우처콜";
        }
        return "";
    }

    /** yyyyMMddHHmm(ss) as "yyyy.MM.dd HH:mm", yyyyMMdd as "yyyy.MM.dd"; other text unchanged. */
    public static String formatDateText(String date) {
        if (date == null) {
            return "";
        }
        // Twelve or fourteen digits are accepted and any seconds are dropped, so "12345678901234"
        // gives "1234.56.78 90:12".
        if (date.matches("\\d{12}(\\d{2})?")) {
            return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8)
                    + " " + date.substring(8, 10) + ":" + date.substring(10, 12);
        }
        if (date.matches("\\d{8}")) {
            return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8);
        }
        return date;
    }

    /** Calendar.DAY_OF_WEEK (1 = Sunday) as its name; "" out of range. */
    public static String getWeekdayName(int dayOfWeek) {
        // Slot 0 is empty so Calendar's 1-based value indexes the array directly; 0 and 8 give "".
        String[] days = {"", "일요일", "월요일", "화요일", "수요일", "목요일", "금요일", "토요일"};
        return (0 < dayOfWeek && dayOfWeek < 8) ? days[dayOfWeek] : "";
    }

    /** Thousands separators: "1234567" gives "1,234,567". */
    public static String formatNumber(String number) {
        // Text that toLong cannot read, such as "12.5" or null, formats as "0", and "-1234" gives
        // "-1,234". The separator comes from the default locale's DecimalFormat symbols.
        return new DecimalFormat("#,###").format(toLong(number));
    }

    /**
     * Posts the JSON as UTF-8 with the app's user agent (percent-encoded UTF-8: Android's connection
     * refuses header values outside ASCII) and gives back the response body, or null when the request fails.
     */
    public static String postJson(JSONObject json, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read are each limited to 10 seconds; a timeout throws and ends as null
            // through the catch.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // A null userAgent makes URLEncoder throw, which the catch also turns into null.
            connection.setRequestProperty("User-Agent", URLEncoder.encode(RegionRegistry.getInstance().userAgent, "UTF-8"));
            // Opening the output stream connects and sends the headers, so every request property
            // must be set before this line.
            OutputStream out = connection.getOutputStream();
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            // Any status but 200, including other 2xx codes, is treated as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at end of stream, collecting the whole body in memory
            // before decoding.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // disconnect runs on success, failure and early return alike.
                connection.disconnect();
            }
        }
    }
}
