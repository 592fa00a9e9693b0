package app.common.net.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Reads the XML replies of the map service. */
public class XmlHelper {

    /** Text of the first descendant with that tag, null when there is none. */
    public static String getText(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return null;
        }
        return nodes.item(0).getTextContent();
    }
}
