// Stand-in for the maker's trace library (candle.kjr.trace), which can't be had.
// kjr.trace.params names the trace classes that are on (e.g. "ERROR DETAIL", any case, space or comma separated);
// lines go to the file that kjr.trace.file names (appended), else to stderr.
package candle.kjr.trace;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Client {
    private static PrintWriter out;

    public static synchronized void initialize(Object context) {
        if (out != null) {
            return;
        }
        String file = System.getProperty("kjr.trace.file");
        try {
            out = file == null || file.isEmpty()
                ? new PrintWriter(System.err, true) : new PrintWriter(new FileWriter(file, true), true);
        } catch (IOException e) {
            System.err.println("Cannot open trace file " + file + ": " + e);
            out = new PrintWriter(System.err, true);
        }
    }

    public static synchronized void terminate() {
        if (out != null) {
            out.flush();
        }
    }

    static boolean isOn(classOf traceClass) {
        String params = System.getProperty("kjr.trace.params", "").toUpperCase();
        for (String p : params.split("[\\s,]+")) {
            if (p.equals(traceClass.name)) {
                return true;
            }
        }
        return false;
    }

    static synchronized void write(String line) {
        initialize(null);
        out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + line);
    }
}
