// Stand-in for the outside map service that the app's map code calls (config restUrl + "/tmap/..."
// and tileUrl): reverse geocoding, places around a point, place search by keyword, autocomplete,
// routes with taxi fare and time, the app-key check and map tiles. Answers are computed from the
// request and the places in stubs/places.tsv (read from the working directory). The app-key check
// is a licence server's: it always refuses. Listens on port 9300; stubs/hosts points map.example here.
// The label at a point (geo/reverseLabel) is the place within 30 m of it, if any.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class MapServiceStub {
    public static final int PORT = 9300;

    static HttpServer server;
    // name, city_do, gu_gun, roadName, buildingNo, lon, lat, id (line number), distance (around only)
    static final List<String[]> places = new ArrayList<>();
    static byte[] tile;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        places.clear();
        for (String line : Files.readAllLines(Paths.get("stubs/places.tsv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] p = Arrays.copyOf(line.split("\t", -1), 9);
            p[7] = "" + (places.size() + 1);
            places.add(p);
        }
        BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEE, 0xEC, 0xE4));
        g.fillRect(0, 0, 512, 512);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        tile = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress(PORT), 0);
        server.createContext("/", MapServiceStub::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("map service stand-in on port " + PORT);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        // Routes come as a form body (POST) when a key mode is on.
        if ("POST".equals(ex.getRequestMethod())) q.putAll(params(read(ex.getRequestBody())));
        try {
            // Every tile path gets the same blank one-colour PNG made in start(), whatever its
            // zoom and coordinates, unlike a real tile server, which returns map imagery for the
            // tile named in the path.
            if (path.matches("/tile/-?\\d+/-?\\d+/-?\\d+\\.png")) {
                send(ex, 200, "image/png", tile);
            } else if (path.equals("/tmap/auth/android")) {
                send(ex, 401, "application/json;charset=UTF-8",
                        "{\"error\":{\"code\":\"INVALID_API_KEY\",\"message\":\"유효하지 않은 앱 키입니다.\"}}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/tmap/geo/reversegeocoding")) {
                xml(ex, reverse(num(q, "lat"), num(q, "lon"), q.get("addressType")));
            } else if (path.equals("/tmap/pois/search/around")) {
                xml(ex, pois(around(num(q, "centerLat"), num(q, "centerLon"), num(q, "radius"), count(q)), true));
            } else if (path.equals("/tmap/pois")) {
                xml(ex, pois(byKeyword(q.get("searchKeyword"), count(q), "all".equals(q.get("searchType"))), false));
            } else if (path.equals("/tmap/poi/autoComplete")) {
                StringBuilder x = new StringBuilder("<poiAutoComplete>");
                for (String[] p : byKeyword(q.get("searchKeyword"), 20, false)) {
                    tag(x.append("<suggestions>"), "keyword", p[0]).append("</suggestions>");
                }
                xml(ex, x.append("</poiAutoComplete>").toString());
            } else if (path.equals("/tmap/geo/reverseLabel")) {
                StringBuilder x = new StringBuilder("<poiInfos>");
                for (String[] p : around(num(q, "centerLat"), num(q, "centerLon"), 0.030, 1)) {
                    tag(tag(tag(tag(x.append("<poiInfo>"), "id", p[7]), "poiLat", p[6]), "poiLon", p[5]), "name", p[0]).append("</poiInfo>");
                }
                xml(ex, x.append("</poiInfos>").toString());
            } else if (path.equals("/tmap/routes")) {
                xml(ex, route(num(q, "startX"), num(q, "startY"), num(q, "endX"), num(q, "endY")));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (NumberFormatException e) {
            send(ex, 400, "text/plain", new byte[0]);
        }
    }

    /**
     * The nearest place's province and district (the data has no finer boundaries); its road name
     * and building number only when the point is within 50 m of it, its name as buildingName within 30 m.
     */
    static String reverse(double lat, double lon, String addressType) {
        String[] p = around(lat, lon, Double.MAX_VALUE, 1).get(0);
        boolean beside = km(lat, lon, p) <= 0.050;
        StringBuilder x = new StringBuilder("<addressInfo>");
        tag(x, "fullAddress", p[1] + " " + p[2] + (beside ? " " + p[3] + " " + p[4] : ""));
        tag(x, "addressType", addressType);
        tag(x, "city_do", p[1]);
        tag(x, "gu_gun", p[2]);
        tag(x, "roadName", beside ? p[3] : "");
        tag(x, "buildingIndex", beside ? p[4] : "");
        if (km(lat, lon, p) <= 0.030) tag(x, "buildingName", p[0]);
        return x.append("</addressInfo>").toString();
    }

    /** Places within radiusKm of the point, nearest first. */
    static List<String[]> around(double lat, double lon, double radiusKm, int count) {
        List<String[]> found = new ArrayList<>();
        for (String[] p : places) {
            double km = km(lat, lon, p);
            if (km <= radiusKm) {
                p = p.clone();
                p[8] = String.format(Locale.ROOT, "%.3f", km);
                found.add(p);
            }
        }
        found.sort(Comparator.comparingDouble(p -> Double.parseDouble(p[8])));
        return found.subList(0, Math.min(count, found.size()));
    }

    /**
     * Places in file order where each word of the keyword stands in the name or, with addresses (the
     * search type "all"), in the province (full, or equal to its short name), district or road name.
     */
    static List<String[]> byKeyword(String keyword, int count, boolean addresses) {
        List<String[]> found = new ArrayList<>();
        String[] words = keyword == null ? new String[0] : keyword.trim().split("\\s+");
        for (String[] p : places) {
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String w : words) all &= p[0].contains(w) || addresses && (p[1].contains(w) || shortName(p[1]).equals(w) || p[2].contains(w) || p[3].contains(w));
            if (all && found.size() < count) found.add(p);
        }
        return found;
    }

    static String pois(List<String[]> found, boolean around) {
        StringBuilder x = new StringBuilder("<searchPoiInfo>");
        tag(x, "totalCount", "" + found.size());
        tag(x, "count", "" + found.size());
        x.append("<pois>");
        for (String[] p : found) {
            String[] no = p[4].split("-", 2);
            x.append("<poi>");
            tag(x, "id", p[7]);
            tag(x, "name", p[0]);
            tag(x, "noorLat", p[6]);
            tag(x, "noorLon", p[5]);
            tag(x, "upperAddrName", shortName(p[1]));
            tag(x, "middleAddrName", p[2]);
            tag(x, "roadName", p[3]);
            tag(x, around ? "buildingNo1" : "firstBuildNo", no[0]);
            tag(x, around ? "buildingNo2" : "secondBuildNo", no.length > 1 ? no[1] : "");
            if (around) tag(x, "radius", p[8]);
            x.append("</poi>");
        }
        return x.append("</pois></searchPoiInfo>").toString();
    }

    /** An L-shaped polyline (east-west, then north-south) from start to end, with its measure. */
    static String route(double sx, double sy, double ex, double ey) {
        long[] m = measure(sx, sy, ex, ey);
        StringBuilder x = new StringBuilder("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:tmap=\"urn:map-stand-in\"><Document>");
        tag(x, "tmap:totalDistance", "" + m[0]);
        tag(x, "tmap:totalTime", "" + m[1]);
        tag(x, "tmap:taxiFare", "" + m[2]);
        x.append("<Placemark><LineString>");
        tag(x, "coordinates", sx + "," + sy + " " + ex + "," + sy + " " + ex + "," + ey);
        return x.append("</LineString></Placemark></Document></kml>").toString();
    }

    /**
     * {metres, seconds, fare} of the L-shaped route: time at 30 km/h, fare 4800 won for the first
     * 1.6 km and 100 won for every 131 m after. The gateway stand-in charges voucher rides with it.
     */
    static long[] measure(double sx, double sy, double ex, double ey) {
        String[] corner = {"", "", "", "", "", "" + ex, "" + sy, "", ""};
        long meters = Math.round(1000 * (km(sy, sx, corner) + km(ey, ex, corner)));
        return new long[] {meters, Math.round(meters * 3.6 / 30), 4800 + (long) Math.ceil(Math.max(0, meters - 1600) / 131.0) * 100};
    }

    /** Great-circle distance in km from (lat, lon) to place p. */
    static double km(double lat, double lon, String[] p) {
        double lat2 = Math.toRadians(Double.parseDouble(p[6])), lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(p[5]) - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The short province name a place search gives, e.g. 경상남도 -> 경남, 부산광역시 -> 부산. */
    static String shortName(String cityDo) {
        return cityDo.length() == 4 && cityDo.endsWith("도") ? "" + cityDo.charAt(0) + cityDo.charAt(2) : cityDo.substring(0, 2);
    }

    static int count(Map<String, String> q) {
        return q.containsKey("count") ? Integer.parseInt(q.get("count")) : 20;
    }

    static double num(Map<String, String> q, String key) {
        if (q.get(key) == null) throw new NumberFormatException(key + " missing");
        return Double.parseDouble(q.get(key));
    }

    static StringBuilder tag(StringBuilder x, String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return x.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
    }

    static Map<String, String> params(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("[&?]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void xml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/xml;charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
