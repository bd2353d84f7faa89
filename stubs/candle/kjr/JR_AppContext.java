// Stand-in for the maker's application context (candle.kjr), which can't be had: keeps the applet the program runs in
// (none for the command-line programs).
package candle.kjr;

public class JR_AppContext {
    private static Object applet;

    public static void setApplet(Object anApplet) {
        applet = anApplet;
    }
}
