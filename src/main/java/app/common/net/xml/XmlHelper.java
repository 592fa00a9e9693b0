/*
 * Builds HTTP requests to a URL and turns the XML that comes back into a DOM document, then reads
 * single values out of it. A caller opens a connection with openGet or openPost, passes it to
 * parse, and queries the resulting elements with getText. None of the methods keep state between
 * calls.
 */
package app.common.net.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Reads the XML replies of the map service. */
public class XmlHelper {

    /** Text of the first descendant with that tag, null when there is none. */
    public static String getText(Element element, String tag) {
        // getElementsByTagName searches every depth below element in document order, so a nested
        // match can come before a later direct child.
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return null;
        }
        // getTextContent joins the text of every node below the match, and an empty element gives
        // an empty string rather than null.
        return nodes.item(0).getTextContent();
    }

    /**
     * The reply body as a document, or null when it is not XML. Names are taken as written
     * ("tmap:taxiFare"), without namespaces.
     */
    public static Document parse(URLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (IOException e) {
            // Read failures on the connection reach the caller; only parser and configuration
            // failures become null.
            throw e;
        } catch (Exception e) {
            return null;
        } finally {
            in.close();
        }
    }

    /** A POST of the form body to url, sent and waiting for its reply. */
    public static HttpURLConnection openPost(String url, String body, boolean useCaches) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setUseCaches(useCaches);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return conn;
    }

    /** A GET of url with the query added to it. */
    public static HttpURLConnection openGet(String url, String query, boolean useCaches) throws IOException {
        // The query text is appended unchanged, joined with & when url already holds a ?, so it
        // must already be encoded.
        HttpURLConnection conn = (HttpURLConnection) new URL(url + (url.indexOf('?') < 0 ? "?" : "&") + query).openConnection();
        conn.setUseCaches(useCaches);
        return conn;
    }
}
