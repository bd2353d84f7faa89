// Stand-in for the maker's trace library (candle.kjr.trace), which can't be had: the trace classes a Function tests for.
package candle.kjr.trace;

public final class classOf {
    public static final classOf Error = new classOf("ERROR");
    public static final classOf Detail = new classOf("DETAIL");

    final String name;

    private classOf(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
