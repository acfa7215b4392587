package host;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Host stand-in: reads the plug-in's registration (plugin.xml on the class path) and creates the
 * classes it names, as the host program does when it loads the plug-in.
 */
public final class PluginRegistry {

    private static Element root;

    private PluginRegistry() {
    }

    /**
     * Every element of the given name, each as its attributes.
     */
    public static synchronized List<Map<String, String>> entries(String tag) {
        if (root == null) {
            try (InputStream in = PluginRegistry.class.getResourceAsStream("/plugin.xml")) {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            } catch (Exception e) {
                throw new IllegalStateException("Can't read plugin.xml", e);
            }
        }
        List<Map<String, String>> result = new ArrayList<>();
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            NamedNodeMap attributes = nodes.item(i).getAttributes();
            Map<String, String> entry = new LinkedHashMap<>();
            for (int k = 0; k < attributes.getLength(); k++) {
                entry.put(attributes.item(k).getNodeName(), attributes.item(k).getNodeValue());
            }
            result.add(entry);
        }
        return result;
    }

    /**
     * The element of the given name whose attribute {@code key} is {@code value}.
     */
    public static Map<String, String> entry(String tag, String key, String value) {
        return entries(tag).stream().filter(e -> value.equals(e.get(key))).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("plugin.xml has no " + tag + " with " + key + "=" + value));
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't create " + className, e);
        }
    }

    /**
     * A new instance of the class that the element of the given name registers for the object's
     * class, in the attribute {@code class}.
     */
    public static <T> T createFor(String tag, Class<?> objectClass) {
        return create(entry(tag, "object", objectClass.getName()).get("class"));
    }
}
