// Stand-in for the portal server's client model (candle.fw.model), which can't be had: one property of a PropertySet,
// shown as its id.
package candle.fw.model;

public class PropertyElement {
    private final String id;

    PropertyElement(String id) {
        this.id = id;
    }

    public String toString() {
        return id;
    }
}
