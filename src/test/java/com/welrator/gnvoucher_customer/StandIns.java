/*
 * Sets up and queries the gateway and map stubs for the Robolectric tests. start and stop bring
 * MapServiceStub and GatewayStub up and down around each test. certify registers a phone at
 * GatewayStub and writes the consent flag, uid and call database the app reads at start, so it
 * needs start to have run first. post wraps a command in the app's header/body envelope, and
 * newCall and gatewayCall build on it to create a call and read it back. waitFor drives the main
 * looper so results that background tasks post can land.
 */
package com.welrator.gnvoucher_customer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.common.util.CommonUtil;
import app.db.CallDao;
import app.region.RegionRegistry;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.GatewayStub;
import stubs.MapServiceStub;

/** Starts the stand-ins for a test and sets the app up as a certified customer's start does. */
public class StandIns {

    public static void start() throws Exception {
        MapServiceStub.start();
        GatewayStub.start();
    }

    public static void stop() {
        MapServiceStub.stop();
        GatewayStub.stop();
    }

    /** Certifies the phone at the gateway; the app keeps its uid and consent as after a first start. */
    public static String certify(Context context, String phone) {
        String uid = GatewayStub.certify(phone);
        // Sets the same "stipulation" flag in the "call" preferences that the terms screen stores
        // once all four boxes are checked, so screens open as they would after consent; commit
        // writes synchronously, so a screen built right after sees it.
        context.getSharedPreferences("call", Context.MODE_PRIVATE).edit()
                .putBoolean("stipulation", true).commit();
        CommonUtil.keepCertifiedUid(context, uid);
        // Points the shared CallDao at a new open helper over call.db version 1; every test that
        // certifies then reads and writes through this helper.
        CallDao.getInstance().helper = new CallDao.CallDbOpenHelper(context, "call.db", null, 1);
        return uid;
    }

    /** Posts a gateway command as the app does and gives back the response's body.res<cmd>. */
    public static JSONObject post(String cmd, JSONObject request) throws Exception {
        // Builds the envelope: header.reqHeader carries a fixed areaCd and whatever uid
        // RegionRegistry holds now, and the body key is "req" plus cmd. For cmd NewTaxiCall the
        // request goes under reqNewTaxiCall and the answer is read from body.resNewTaxiCall.
        JSONObject json = new JSONObject()
                .put("header", new JSONObject().put("reqHeader", new JSONObject()
                        .put("areaCd", "00001").put("uid", RegionRegistry.getInstance().getUid())))
                .put("body", new JSONObject().put("req" + cmd, request));
        String response = CommonUtil.postJson(json, "https://gateway.example:9200/callappgw/" + cmd);
        return new JSONObject(response).getJSONObject("body").getJSONObject("res" + cmd);
    }

    /** A special-transport call from 경상남도청 to 창원중앙역; gives its callId. */
    public static String newCall() throws Exception {
        // Sends the call with fixed start and end names, coordinates and address parts and returns
        // the callId from the response. Tests then move the call through its states with
        // GatewayStub.advance.
        return post("NewTaxiCall", new JSONObject().put("sidocd", "48").put("areacd", "48120").put("callType", "0")
                .put("orderType", "일반").put("rsvYn", "N").put("rsvTime", "")
                .put("stNm", "경상남도청").put("stPosX", "128.69198823").put("stPosY", "35.23780687")
                .put("stSido", "경상남도").put("stGugun", "창원시 의창구").put("stDong", "중앙대로").put("stJibun", "300")
                .put("edNm", "창원중앙역").put("edPosX", "128.7062").put("edPosY", "35.2466")
                .put("edSido", "경상남도").put("edGugun", "창원시 의창구").put("edDong", "").put("edJibun", "")
                .put("memo1", "").put("memo2", "")).getString("callId");
    }

    /** The call as the gateway holds it now. */
    public static JSONObject gatewayCall(String callId) throws Exception {
        // Scans the customer's whole call list linearly and returns null when no entry has this
        // callId, so a caller that chains getString on the result throws a NullPointerException
        // for an unknown id.
        JSONArray calls = post("SearchTaxiCallList", new JSONObject()).getJSONArray("callList");
        for (int i = 0; i < calls.length(); i++) {
            if (callId.equals(calls.getJSONObject(i).getString("callId"))) {
                return calls.getJSONObject(i);
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass checks the condition, then idles the main looper so posted results run, then
        // sleeps 20 ms so background threads can progress. After 15 seconds it fails the test with
        // an AssertionError. The condition is checked before the first idle, so a condition that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
