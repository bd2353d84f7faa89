// Stand-in for the portal server's client model (candle.fw.model), which can't be had: one attribute (column) of a table,
// described by its properties.
package candle.fw.model;

public class Attribute {
    private final PropertySet properties;

    Attribute(PropertySet properties) {
        this.properties = properties;
    }

    public PropertySet getProperties() {
        return properties;
    }
}
