// Stand-in for the maker's trace library (candle.kjr.trace), which can't be had: one traced call; its lines go through Client.
package candle.kjr.trace;

public class Function {
    private final Unit unit;
    private final String function;

    Function(Unit unit, String function) {
        this.unit = unit;
        this.function = function;
    }

    public boolean isTracing(classOf traceClass) {
        return Client.isOn(traceClass);
    }

    public void print(String text) {
        Client.write(unit.name + "." + function + ": " + text);
    }

    public void exit() {
    }

    public Object exitFunction(Object result) {
        return result;
    }

    public int exitFunction(int result) {
        return result;
    }

    public boolean exitFunction(boolean result) {
        return result;
    }
}
