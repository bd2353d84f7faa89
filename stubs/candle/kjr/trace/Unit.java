// Stand-in for the maker's trace library (candle.kjr.trace), which can't be had: a traced class, handing out a Function per call.
package candle.kjr.trace;

public class Unit {
    final String name;

    public Unit(String name, String pkg, String revision) {
        this.name = name;
    }

    public Function entry(entryOf kind, String function) {
        return new Function(this, function);
    }
}
