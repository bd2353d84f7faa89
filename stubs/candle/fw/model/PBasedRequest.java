// Stand-in for the portal server's client request (candle.fw.model), which can't be had: answers the history requests from
// a text file, -Dportalstub.file (default history.txt), and writes the saves back into it.
// The file: one "id value" line per property; a line "product", "table" or "attribute" starts a product, a table of the
// last product or an attribute (column) of the last table; the lines before the first product belong to the whole
// configuration. A value "[a,b]" is a list (jgl Array), "{K=v}" a nested PropertySet; lines starting with # are comments.
// Requests: HISTORY -16800 (CMS list, version, products), HISTORY -16807 (a product's tables, by -16805 name), ATTRIBUTE_TYPE
// -16002 "productCode.tableCode" (a table's attributes); op 1 HISTORY -16807 (save) sets the sent properties on the tables
// named in -16803, op 1 HISTORY -16814 (start collection) adds the CMS -16804 to their -16804 list.
package candle.fw.model;

import com.objectspace.jgl.Array;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PBasedRequest {
    private final String type;
    private final int operation;
    private final String objectType;
    private final Object objectId;
    private PropertySet constraints = new PropertySet();
    private Object result;

    public PBasedRequest(String type, int operation, String objectType, Object objectId, QueryModelMgr model) {
        this.type = type;
        this.operation = operation;
        this.objectType = objectType;
        this.objectId = objectId;
    }

    public void addConstraints(PBased based) {
        constraints = (PropertySet) based;
    }

    public Object getResult() {
        return result;
    }

    public void execute() throws Exception {
        synchronized (PBasedRequest.class) {
            Path file = Paths.get(System.getProperty("portalstub.file", "history.txt"));
            List<String> lines = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
            Node config = parse(lines);
            String request = type + " " + operation + " " + objectType;
            if (request.equals("HISTORY 0 -16800")) {
                Array names = new Array();
                Array products = new Array();
                for (Node product : config.parts) {
                    names.add(product.props.getValue("-16805"));
                    products.add(product.props);
                }
                config.props.putProperty("-16802", names);
                config.props.putProperty("-16802a", products);
                result = config.props;
            } else if (request.equals("HISTORY 0 -16807")) {
                Node product = find(config.parts, "-16805", constraints.getValue("-16805"));
                Array tables = new Array();
                for (Node table : product.parts) {
                    tables.add(table.props);
                }
                product.props.putProperty("-16803", tables);
                result = product.props;
            } else if (request.equals("ATTRIBUTE_TYPE 0 -16002")) {
                String[] codes = objectId.toString().split("\\.", 2);
                Node table = find(find(config.parts, "-16805a", codes[0]).parts, "-16808", codes[1]);
                Array attributes = new Array();
                for (Node attribute : table.parts) {
                    attributes.add(new Attribute(attribute.props));
                }
                result = attributes;
            } else if (request.equals("HISTORY 1 -16807") || request.equals("HISTORY 1 -16814")) {
                write(lines, find(config.parts, "-16805", constraints.getValue("-16805")));
                Files.write(file, lines, StandardCharsets.UTF_8);
            } else {
                throw new IllegalArgumentException("No answer for request " + request + " " + objectId);
            }
        }
    }

    // Sets the request's properties on the product's tables named in -16803: a property's own line is replaced, a new one
    // goes right under "table". Tables are done from the last up, so the lines of those still to do keep their place.
    private void write(List<String> lines, Node product) {
        Array names = (Array) constraints.getValue("-16803");
        for (int t = product.parts.size() - 1; t >= 0; t--) {
            Node table = product.parts.get(t);
            if (!names.contains(table.props.getValue("-16816"))) {
                continue;
            }
            PropertySet values = new PropertySet();
            if (objectType.equals("-16814")) {
                Object cmsList = table.props.getValue("-16804");
                Array started = cmsList instanceof Array ? (Array) cmsList : new Array();
                if (!started.contains(constraints.getValue("-16804"))) {
                    started.add(constraints.getValue("-16804"));
                }
                values.putProperty("-16804", started);
            } else {
                values = constraints;
            }
            List<String> added = new ArrayList<>();
            for (Enumeration e = values.propertyElements(); e.hasMoreElements(); ) {
                String id = e.nextElement().toString();
                if (id.equals("-16805") || id.equals("-16803")) {
                    continue;
                }
                String line = id + " " + values.getValue(id);
                if (table.lineOf.containsKey(id)) {
                    lines.set(table.lineOf.get(id), line);
                } else {
                    added.add(line);
                }
            }
            lines.addAll(table.line + 1, added);
        }
    }

    private static Node find(List<Node> nodes, String id, Object value) {
        for (Node node : nodes) {
            if (String.valueOf(value).equals(node.props.getValue(id))) {
                return node;
            }
        }
        throw new IllegalArgumentException("No entry with " + id + " " + value);
    }

    // The whole configuration, a product, a table or an attribute: its properties, the line of each, and its parts.
    private static class Node {
        final int line;
        final PropertySet props = new PropertySet();
        final Map<String, Integer> lineOf = new HashMap<>();
        final List<Node> parts = new ArrayList<>();

        Node(int line) {
            this.line = line;
        }
    }

    private static Node parse(List<String> lines) {
        Node config = new Node(-1);
        Node current = config;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("product")) {
                current = new Node(i);
                config.parts.add(current);
            } else if (line.equals("table")) {
                current = new Node(i);
                last(config.parts).parts.add(current);
            } else if (line.equals("attribute")) {
                current = new Node(i);
                last(last(config.parts).parts).parts.add(current);
            } else {
                String[] idValue = line.split("\\s+", 2);
                current.props.putProperty(idValue[0], value(idValue.length > 1 ? idValue[1] : ""));
                current.lineOf.put(idValue[0], i);
            }
        }
        return config;
    }

    private static Node last(List<Node> nodes) {
        return nodes.get(nodes.size() - 1);
    }

    private static Object value(String text) {
        String inner = text.length() < 2 ? "" : text.substring(1, text.length() - 1).trim();
        if (text.startsWith("[") && text.endsWith("]")) {
            Array list = new Array();
            for (String item : inner.isEmpty() ? new String[0] : inner.split(",", -1)) {
                list.add(item.trim());
            }
            return list;
        }
        if (text.startsWith("{") && text.endsWith("}")) {
            PropertySet set = new PropertySet();
            for (String item : inner.split(",")) {
                String[] keyValue = item.split("=", 2);
                set.putProperty(keyValue[0].trim(), keyValue[1].trim());
            }
            return set;
        }
        return text;
    }
}
