// Stand-in for the maker's trace library (candle.kjr.trace), which can't be had: the kinds of function entry.
package candle.kjr.trace;

public final class entryOf {
    public static final entryOf Public = new entryOf("Public");

    final String name;

    private entryOf(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
