// Stand-in for the portal server's client model (candle.fw.model), which can't be had: values by property id, kept in the
// order they were put.
package candle.fw.model;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class PropertySet extends PBased {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putProperty(String id, Object value) {
        values.put(id, value);
    }

    public Enumeration propertyElements() {
        Vector<PropertyElement> elements = new Vector<>();
        for (String id : values.keySet()) {
            elements.add(new PropertyElement(id));
        }
        return elements.elements();
    }

    public Class getType(String id) {
        Object value = values.get(id);
        return value == null ? null : value.getClass();
    }

    public Object getValue(String id) {
        return values.get(id);
    }

    public String toString() {
        return values.toString();
    }
}
