/*
 * Merges library Android manifests into an app manifest and writes the result to the first
 * argument. main parses the app file and records a key (tag plus absolute android:name) for every
 * element already under the root and under application. It then walks each library in argument
 * order, copying permission elements ahead of the app's application element and application
 * children into it whenever their key is new. copy imports a node into the app document, and fix
 * then rewrites its attributes recursively. The shared seen set is what makes the first occurrence
 * win across the app and all libraries.
 */
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A small stand-in for the Android Gradle plugin's manifest merger, run by build/aapt.sh with
 * the JDK's source launcher:
 *   java build/MergeManifests.java OUT APP_MANIFEST LIB_MANIFEST...
 * Copies into the app manifest, unless the app (or an earlier library) already names them:
 * each library's uses-permission elements and its application components (activity,
 * activity-alias, service, receiver, provider, meta-data, uses-library). Relative class names
 * (".Foo") are made absolute with the library's package, ${applicationId} becomes the app's
 * package, tools:* attributes are dropped. uses-sdk and application attributes stay the app's.
 */
public class MergeManifests {
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String TOOLS = "http://schemas.android.com/tools";

    public static void main(String[] args) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getAttributeNS, getNamespaceURI and getLocalName to
        // see the android and tools namespaces; on a non-aware DOM getLocalName returns null.
        f.setNamespaceAware(true);
        DocumentBuilder b = f.newDocumentBuilder();
        Document app = b.parse(new File(args[1]));
        Element appRoot = app.getDocumentElement();
        String appPackage = appRoot.getAttribute("package");
        Element appApplication = firstChild(appRoot, "application");
        // An app manifest without application gets an empty one appended, so library components
        // have a home and the insertBefore anchor below exists.
        if (appApplication == null) {
            appApplication = app.createElement("application");
            appRoot.appendChild(appApplication);
        }
        // The app's own keys go in first, so an app declaration always beats a library's, and each
        // library's additions join the set so later libraries can't add them again. Example: in
        // app package a.b an activity named .Main has key "activity|a.b.Main", so a library
        // activity named a.b.Main is skipped.
        Set<String> seen = new HashSet<>();
        for (Element e : children(appRoot)) {
            seen.add(key(e, appPackage));
        }
        for (Element e : children(appApplication)) {
            seen.add(key(e, appPackage));
        }
        for (int i = 2; i < args.length; i++) {
            Element lib = b.parse(new File(args[i])).getDocumentElement();
            String libPackage = lib.getAttribute("package");
            for (Element e : children(lib)) {
                // startsWith also matches uses-permission-sdk-23. Set.add returns false for a key
                // already present, so this one call both tests and records the key.
                if (e.getTagName().startsWith("uses-permission") && seen.add(key(e, libPackage))) {
                    // Inserting before application keeps the permissions ahead of the application
                    // element in document order.
                    appRoot.insertBefore(copy(app, e, libPackage, appPackage), appApplication);
                }
            }
            Element libApplication = firstChild(lib, "application");
            // A library without application contributes only its permissions.
            if (libApplication == null) {
                continue;
            }
            for (Element e : children(libApplication)) {
                if (seen.add(key(e, libPackage))) {
                    appApplication.appendChild(copy(app, e, libPackage, appPackage));
                }
            }
        }
        // Whitespace-only text from the parsed files is removed so the indenting transformer lays
        // out the whole tree afresh.
        stripBlankText(appRoot);
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        // This property name is an extension read by the JDK's built-in transformer; INDENT alone
        // doesn't set the step width.
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        t.transform(new DOMSource(app), new StreamResult(new File(args[0])));
    }

    /**
     * Example: android:name ".Sync" on a service in package com.lib gives "service|com.lib.Sync".
     * Elements without android:name all get "tag|", since getAttributeNS returns an empty string
     * for a missing attribute, so only the first such element of each tag is kept.
     */
    static String key(Element e, String pkg) {
        return e.getTagName() + "|" + className(e.getAttributeNS(ANDROID, "name"), pkg);
    }

    /**
     * Only a leading dot counts as relative; any other name, including a bare "Foo", is returned
     * unchanged.
     */
    static String className(String name, String pkg) {
        return name.startsWith(".") ? pkg + name : name;
    }

    static Node copy(Document to, Element e, String libPackage, String appPackage) {
        // With deep set to true, importNode copies the element and its whole subtree into the app
        // document; a node owned by the library document can't be appended there directly.
        Element c = (Element) to.importNode(e, true);
        fix(c, libPackage, appPackage, true);
        return c;
    }

    static void fix(Element e, String libPackage, String appPackage, boolean top) {
        NamedNodeMap attrs = e.getAttributes();
        // Walks backwards because removing an attribute shifts later indexes of the live
        // NamedNodeMap; going forwards would skip the attribute after each removed tools one.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (TOOLS.equals(a.getNamespaceURI())) {
                e.removeAttributeNode(a);
                continue;
            }
            // The placeholder is replaced in every attribute at every depth. Example: with app
            // package a.b, authorities "${applicationId}.files" becomes "a.b.files".
            String v = a.getValue().replace("${applicationId}", appPackage);
            // Only the copied element's own android:name is made absolute; names on nested
            // children, such as intent-filter actions or meta-data inside a component, stay as
            // written.
            if (top && ANDROID.equals(a.getNamespaceURI()) && "name".equals(a.getLocalName())) {
                v = className(v, libPackage);
            }
            a.setValue(v);
        }
        for (Element child : children(e)) {
            fix(child, libPackage, appPackage, false);
        }
    }

    static void stripBlankText(Node n) {
        for (Node c = n.getFirstChild(); c != null; ) {
            // next is read first because removeChild detaches c, and a detached node's next
            // sibling is null.
            Node next = c.getNextSibling();
            // Only whitespace-only text nodes are removed; other text and comments stay and are
            // recursed into, where the loop simply finds no children.
            if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().isEmpty()) {
                n.removeChild(c);
            } else {
                stripBlankText(c);
            }
            c = next;
        }
    }

    static Element firstChild(Element parent, String tag) {
        for (Element e : children(parent)) {
            if (e.getTagName().equals(tag)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Returns only element children, in document order. The list is a snapshot, so a caller may
     * append to the parent while iterating over it.
     */
    static java.util.List<Element> children(Element parent) {
        java.util.List<Element> out = new java.util.ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                out.add((Element) nodes.item(i));
            }
        }
        return out;
    }
}
