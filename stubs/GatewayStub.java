// Stand-in for the call gateway (https://gateway.example:9200/callappgw/<Cmd>) that dispatches taxis,
// sends SMS and keeps customers. It holds SMS codes, certified uids, calls, safe numbers and voucher
// use in memory; customers, areas and notices come from stubs/customers.tsv, areas.tsv and
// notices.tsv (read from the working directory). An SMS that cannot be sent is printed on the
// console. It keeps the device token each uid last sent and the User-Agent of the last request
// (sent percent-encoded). Dispatch is not rebuilt: a call moves on only when a control request asks:
//   GET /stub/smscode?uid=U                 the SMS code last sent to uid U (404 if none)
//   GET /stub/advance?callId=N[&state=S]    the call's next state (or state S); answers the call
// Listens on port 9200 over TLS with the key and certificate (CN gateway.example) that the build
// makes in target/gateway.p12; the tests' JVM trusts that file (surefire's argLine), and stubs/hosts
// points gateway.example here.
package stubs;

import app.shared.core.util.UidCodec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayStub {
    public static final int PORT = 9200;
    static final String OK = "성공";
    static final String[] KEYS = {"callId", "callType", "rsvYn", "callSeq", "acar_dt", "state", "stateMsg", "areaNm",
            "stNm", "stPosX", "stPosY", "edNm", "edPosX", "edPosY", "carModel", "carNo", "drvNm", "drvTNo",
            "posX", "posY", "takeon_time", "takeoff_time", "memo1", "memo2", "cust_drvpoint"};
    static GatewayStub instance;

    /** A refused request: resultCd, resultMsg and, for NewTaxiCall, a popup message. */
    static class Refused extends Exception {
        final String code, popup;

        Refused(String code, String message, String popup) {
            super(message);
            this.code = code;
            this.popup = popup;
        }
    }

    /** A call: its CallInfo fields (the callList keys), owner, area and the fare a voucher ride used. */
    static class Call {
        final JSONObject fields = new JSONObject();
        String uid, areaCd;
        long fare;
    }

    final HttpsServer server;
    final Map<String, String[]> customers = new HashMap<>(); // phone, areaCd, agreeYn, verifiedYn, cardNo, supportMonFee, supportMonCnt, supportDayFee, supportDayCnt
    final List<String[]> areas = rows("stubs/areas.tsv"); // sidoCd, areaCd, areaNm
    final List<String[]> notices = rows("stubs/notices.tsv"); // noticeId, date, title, url
    final Map<String, String> smsCodes = new HashMap<>();
    final Set<String> certified = new HashSet<>();
    final Map<String, JSONArray> safeTnos = new HashMap<>();
    final Map<String, String> devTokens = new HashMap<>();
    String userAgent;
    final List<Call> calls = new ArrayList<>();
    final Random random = new Random();

    GatewayStub() throws IOException {
        for (String[] c : rows("stubs/customers.tsv")) customers.put(c[0], c);
        server = HttpsServer.create(new InetSocketAddress(PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** TLS with target/gateway.p12 (password "gateway"), which the build makes with keytool. */
    static SSLContext tls() throws IOException {
        char[] password = "gateway".toCharArray();
        try (InputStream in = new FileInputStream("target/gateway.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void start() throws IOException {
        if (instance == null) instance = new GatewayStub();
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("call gateway stand-in on port " + PORT);
    }

    /** The SMS code last sent to uid, or null. */
    public static String smsCode(String uid) {
        synchronized (instance) {
            return instance.smsCodes.get(uid);
        }
    }

    /** The safe-return numbers SafeTnoInfo last gave for uid, or null. */
    public static JSONArray safeTnos(String uid) {
        synchronized (instance) {
            return instance.safeTnos.get(uid);
        }
    }

    /** The device token uid last sent, or null. */
    public static String devToken(String uid) {
        synchronized (instance) {
            return instance.devTokens.get(uid);
        }
    }

    /** The User-Agent of the last request served, decoded. */
    public static String userAgent() {
        synchronized (instance) {
            return instance.userAgent;
        }
    }

    /** The phone number a uid stands for: its letters, last first, as digits ('A' is '0'). */
    static String phone(String uid) {
        StringBuilder phone = new StringBuilder();
        for (int i = uid.length() - 1; i >= 0; i--) {
            phone.append((char) ('0' + (uid.charAt(i) - 'A')));
        }
        return phone.toString();
    }

    /** Certifies phone as SmsGenCertCode and SmsConfirmCertCode would; returns its uid. */
    public static String certify(String phone) {
        synchronized (instance) {
            instance.certified.add(UidCodec.encode(phone));
        }
        return UidCodec.encode(phone);
    }

    /** Moves the call to state, or to its next state when state is null; returns the call. */
    public static JSONObject advance(String callId, String state) throws JSONException, Refused {
        synchronized (instance) {
            Call c = instance.find(null, callId);
            String s = c.fields.getString("state");
            if (state == null) {
                state = "0".equals(s) && "1".equals(c.fields.getString("callType")) ? "21"
                        : "0".equals(s) || "21".equals(s) ? "1" : "1".equals(s) ? "2" : "2".equals(s) ? "3" : "3".equals(s) ? "4" : s;
            }
            instance.setState(c, state);
            return instance.out(c);
        }
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = MapServiceStub.params(ex.getRequestURI().getRawQuery());
        String agent = ex.getRequestHeaders().getFirst("User-Agent");
        synchronized (this) {
            userAgent = agent == null ? null : URLDecoder.decode(agent, "UTF-8");
        }
        String reply = null;
        int status = 200;
        try {
            if (path.startsWith("/callappgw/")) {
                JSONObject res = command(path.substring(11), new JSONObject(MapServiceStub.read(ex.getRequestBody())));
                reply = res == null ? null : res.toString();
            } else if (path.equals("/stub/smscode")) {
                reply = smsCode(q.get("uid"));
            } else if (path.equals("/stub/advance")) {
                reply = advance(q.get("callId"), q.get("state")).toString();
            }
        } catch (JSONException | Refused e) {
            status = 400;
            reply = e.getMessage();
        }
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(reply == null ? 404 : status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer envelope for cmd, or null for a command the gateway does not know. */
    synchronized JSONObject command(String cmd, JSONObject req) throws JSONException {
        String uid = req.getJSONObject("header").getJSONObject("reqHeader").optString("uid");
        JSONObject body = req.optJSONObject("body");
        JSONObject in = body != null && body.optJSONObject("req" + cmd) != null ? body.getJSONObject("req" + cmd) : new JSONObject();
        JSONObject res = new JSONObject();
        String code = "0000", message = OK;
        try {
            if (!run(cmd, uid, in, res)) return null;
        } catch (Refused r) {
            code = r.code;
            message = r.getMessage();
            if (r.popup != null) res.put("popupmsg", r.popup);
        }
        JSONObject resHeader = new JSONObject().put("resultCd", code).put("resultMsg", message);
        return new JSONObject().put("header", new JSONObject().put("resHeader", resHeader))
                .put("body", new JSONObject().put("res" + cmd, res));
    }

    boolean run(String cmd, String uid, JSONObject in, JSONObject res) throws JSONException, Refused {
        String phone = phone(uid);
        if (in.has("devToken")) devTokens.put(uid, in.getString("devToken"));
        if (cmd.equals("SmsGenCertCode")) {
            if (!uid.matches("[A-J]{10,11}")) throw new Refused("1001", "휴대폰 번호를 확인해 주세요.", null);
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            smsCodes.put(uid, code);
            System.out.println("[gateway] SMS to " + phone + ": 인증번호 [" + code + "]");
            return true;
        }
        if (cmd.equals("SmsConfirmCertCode")) {
            if (!in.optString("smsCode").equals(smsCodes.get(uid))) throw new Refused("1002", "인증번호가 일치하지 않습니다.", null);
            smsCodes.remove(uid);
            certified.add(uid);
            return true;
        }
        if (!certified.contains(uid)) throw new Refused("1001", "인증되지 않은 사용자입니다.", null);
        String[] customer = customers.get(phone);
        boolean verified = customer != null && "Y".equals(customer[3]);
        switch (cmd) {
            case "CustomerInfo":
                String[] own = area(customer == null ? "" : customer[1]);
                res.put("sidoCd", own[0]).put("areaCd", own[1]).put("areaNm", own[2]);
                res.put("agreeYn", customer == null ? "N" : customer[2]).put("verifiedYn", verified ? "Y" : "N");
                res.put("cardNo", customer == null ? "" : customer[4]);
                JSONArray noticeList = new JSONArray(), areaList = new JSONArray();
                for (String[] n : notices) {
                    noticeList.put(new JSONObject().put("noticeId", n[0]).put("date", n[1]).put("title", n[2]).put("url", n[3]));
                }
                for (String[] a : areas) areaList.put(areaInfo(a, uid));
                res.put("noticeList", noticeList).put("areaList", areaList);
                return true;
            case "SearchTaxiCallList":
                JSONArray callList = new JSONArray();
                for (Call c : calls) {
                    if (c.uid.equals(uid)) callList.put(out(c));
                }
                res.put("callList", callList);
                return true;
            case "NewTaxiCall":
                return newCall(uid, in, res, verified, customer);
            case "SearchTaxiCallPos":
                Call c = find(uid, in.optString("callId"));
                String state = c.fields.getString("state");
                if ("2".equals(state) || "3".equals(state)) { // the car closes a quarter of the way at each look
                    String to = "2".equals(state) ? "st" : "ed";
                    double x = c.fields.getDouble("posX"), y = c.fields.getDouble("posY");
                    c.fields.put("posX", num(x + (c.fields.getDouble(to + "PosX") - x) / 4)).put("posY", num(y + (c.fields.getDouble(to + "PosY") - y) / 4));
                }
                for (String k : new String[] {"callId", "state", "carNo", "takeon_time", "takeoff_time", "posX", "posY", "cust_drvpoint"}) {
                    res.put(k, c.fields.getString(k));
                }
                return true;
            case "CancelTaxiCall":
                c = find(uid, in.optString("callId"));
                if (!cancellable(c.fields.getString("state"), c.fields.getString("callType"))) throw new Refused("2002", "취소할 수 없는 콜입니다.", null);
                setState(c, "50");
                return true;
            case "KindnessDriver":
                c = find(uid, in.optString("callId"));
                String point = c.fields.getString("cust_drvpoint");
                if (!"4".equals(c.fields.getString("state")) || !(point.isEmpty() || "0".equals(point))) {
                    throw new Refused("2003", "평가할 수 없는 콜입니다.", null);
                }
                if (!in.optString("level").matches("[1-5]")) throw new Refused("2003", "평가 점수를 선택해 주세요.", null);
                c.fields.put("cust_drvpoint", in.getString("level"));
                return true;
            case "SafeTnoInfo":
                safeTnos.put(uid, in.optJSONArray("safeTnoList") == null ? new JSONArray() : in.getJSONArray("safeTnoList"));
                return true;
            case "VoucherSupport":
                if (!verified) throw new Refused("3001", "바우처 인증 회원이 아닙니다.", null);
                long[] left = voucherLeft(uid, customer);
                res.put("supportMonFee", customer[5]).put("remainMonFee", "" + left[0]).put("supportDayFee", customer[7]).put("remainDayFee", "" + left[1]);
                res.put("supportMonCnt", customer[6]).put("remainMonCnt", "" + left[2]).put("supportDayCnt", customer[8]).put("remainDayCnt", "" + left[3]);
                return true;
            default:
                return false;
        }
    }

    boolean newCall(String uid, JSONObject in, JSONObject res, boolean verified, String[] customer) throws JSONException, Refused {
        String[] a = area(in.optString("areacd"));
        String type = in.optString("callType");
        if (a[1].isEmpty() || !a[0].equals(in.optString("sidocd"))) throw new Refused("2004", "접수 지역을 확인해 주세요.", null);
        if (!type.matches("[012]")) throw new Refused("2004", "콜 종류를 확인해 주세요.", null);
        for (String k : new String[] {"stPosX", "stPosY", "edPosX", "edPosY"}) {
            if (Double.isNaN(in.optDouble(k))) throw new Refused("2004", "출발지와 도착지를 확인해 주세요.", null);
        }
        if ("2".equals(type) && !verified) {
            throw new Refused("3001", "바우처 인증 회원이 아닙니다.", "바우처 인증을 받은 회원만 바우처 콜을 요청할 수 있습니다.");
        }
        if ("2".equals(type)) {
            long[] left = voucherLeft(uid, customer);
            if (left[2] <= 0 || left[3] <= 0) throw new Refused("3002", "바우처 지원 횟수를 모두 사용하였습니다.", "이번 달 또는 오늘의 바우처 지원 횟수를 모두 사용하였습니다.");
        }
        Call c = new Call();
        c.uid = uid;
        c.areaCd = a[1];
        for (String k : KEYS) c.fields.put(k, in.optString(k));
        c.fields.put("callId", "" + (1001 + calls.size())).put("areaNm", a[2]).put("callSeq", "");
        c.fields.put("acar_dt", "Y".equals(in.optString("rsvYn")) ? in.optString("rsvTime") : now());
        calls.add(c);
        setState(c, "0");
        res.put("callId", c.fields.getString("callId")).put("callType", type).put("state", "0")
                .put("stateMsg", c.fields.getString("stateMsg")).put("popupmsg", "");
        return true;
    }

    void setState(Call c, String state) throws JSONException {
        String msg = state.matches("5[0-79]|99") ? "콜 취소" : "58".equals(state) ? "예약 거부" : "5".equals(state) ? "배차 실패"
                : "21".equals(state) ? "예약 확정" : "1".equals(state) ? "배차중" : "2".equals(state) ? "차량 이동중"
                : "3".equals(state) ? "승차" : "4".equals(state) ? "하차" : "접수";
        c.fields.put("state", state).put("stateMsg", msg);
        if (state.matches("[234]") && c.fields.getString("carNo").isEmpty()) { // a car and driver come from the call's number
            int n = c.fields.getInt("callId");
            boolean voucher = "2".equals(c.fields.getString("callType"));
            c.fields.put("carModel", voucher ? "쏘나타" : "카니발 리프트").put("acar_dt", now());
            c.fields.put("carNo", String.format(Locale.ROOT, "경남%02d%s%04d", 10 + n % 90, voucher ? "아" : "바", n % 10000));
            c.fields.put("drvNm", "김이박최정".charAt(n % 5) + "기사").put("drvTNo", String.format(Locale.ROOT, "0553%07d", n));
            c.fields.put("posX", num(c.fields.getDouble("stPosX") + 0.01)).put("posY", num(c.fields.getDouble("stPosY") + 0.008));
        }
        if ("3".equals(state) || "4".equals(state)) {
            String at = "3".equals(state) ? "st" : "ed";
            c.fields.put("3".equals(state) ? "takeon_time" : "takeoff_time", now());
            c.fields.put("posX", c.fields.getString(at + "PosX")).put("posY", c.fields.getString(at + "PosY"));
            JSONArray safe = safeTnos.get(c.uid);
            for (int i = 0; safe != null && i < safe.length(); i++) { // the safe-return SMS that cannot be sent
                System.out.println("[gateway] SMS to " + safe.getJSONObject(i).optString("tno") + ": "
                        + phone(c.uid) + " 고객님이 " + c.fields.getString("carNo") + " 차량에서 " + msg + "하였습니다.");
            }
        }
        if ("4".equals(state) && "2".equals(c.fields.getString("callType"))) {
            c.fare = MapServiceStub.measure(c.fields.getDouble("stPosX"), c.fields.getDouble("stPosY"), c.fields.getDouble("edPosX"), c.fields.getDouble("edPosY"))[2];
        }
    }

    /** The call with the fields CallInfo reads; callSeq is its place among its area's waiting calls. */
    JSONObject out(Call c) throws JSONException {
        JSONObject o = new JSONObject(c.fields.toString());
        int seq = 0;
        for (Call w : calls) {
            if (w.areaCd.equals(c.areaCd) && "0".equals(w.fields.getString("state"))) seq++;
            if (w == c) break;
        }
        return o.put("callSeq", "0".equals(c.fields.getString("state")) ? "" + seq : "");
    }

    /** The area's counts from the calls held; spWaitSeq is the asking customer's place, 0 if none. */
    JSONObject areaInfo(String[] a, String uid) throws JSONException {
        int spWait = 0, spWaitSeq = 0, spRsv = 0, car = 0, req = 0, rsv = 0;
        for (Call c : calls) {
            if (!c.areaCd.equals(a[1])) continue;
            String s = c.fields.getString("state"), t = c.fields.getString("callType");
            if ("0".equals(t) && "0".equals(s)) {
                spWait++;
                if (spWaitSeq == 0 && c.uid.equals(uid)) spWaitSeq = spWait;
            }
            if ("1".equals(t) && ("0".equals(s) || "21".equals(s))) spRsv++;
            if ("2".equals(s) || "3".equals(s)) car++;
            if ("2".equals(t) && ("0".equals(s) || "1".equals(s))) req++;
            if ("2".equals(t) && "0".equals(s) && "Y".equals(c.fields.getString("rsvYn"))) rsv++;
        }
        return new JSONObject().put("sidoCd", a[0]).put("areaCd", a[1]).put("areaNm", a[2]).put("spWaitCnt", "" + spWait)
                .put("spWaitSeq", "" + spWaitSeq).put("spRsvCnt", "" + spRsv).put("carCnt", "" + car).put("reqCnt", "" + req).put("rsvCnt", "" + rsv);
    }

    /** {month fee, day fee, month count, day count} left after the voucher rides dropped off this month and today. */
    long[] voucherLeft(String uid, String[] customer) throws JSONException {
        String now = now();
        long monFee = 0, dayFee = 0, monCnt = 0, dayCnt = 0;
        for (Call c : calls) {
            String off = c.fields.getString("takeoff_time");
            if (!c.uid.equals(uid) || !"2".equals(c.fields.getString("callType")) || !"4".equals(c.fields.getString("state"))) continue;
            if (off.startsWith(now.substring(0, 6))) {
                monFee += c.fare;
                monCnt++;
            }
            if (off.startsWith(now.substring(0, 8))) {
                dayFee += c.fare;
                dayCnt++;
            }
        }
        return new long[] {Math.max(0, Long.parseLong(customer[5]) - monFee), Math.max(0, Long.parseLong(customer[7]) - dayFee),
                Math.max(0, Long.parseLong(customer[6]) - monCnt), Math.max(0, Long.parseLong(customer[8]) - dayCnt)};
    }

    /** The rule of CallInfo.isCancellable. */
    static boolean cancellable(String state, String callType) {
        return "1".equals(state) || "2".equals(state) || "0".equals(state) && callType.matches("[012]")
                || "21".equals(state) && "1".equals(callType);
    }

    Call find(String uid, String callId) throws Refused {
        for (Call c : calls) {
            if (c.fields.optString("callId").equals(callId) && (uid == null || c.uid.equals(uid))) return c;
        }
        throw new Refused("2001", "콜 정보가 없습니다.", null);
    }

    /** sidoCd, areaCd, areaNm of the area with code areaCd; blanks if there is none. */
    String[] area(String areaCd) {
        for (String[] a : areas) {
            if (a[1].equals(areaCd)) return a;
        }
        return new String[] {"", "", ""};
    }

    static String num(double v) {
        return String.format(Locale.ROOT, "%.6f", v);
    }

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }

    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) rows.add(line.split("\t", -1));
        }
        return rows;
    }
}
