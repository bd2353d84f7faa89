// Stand-in for the portal client's global settings (candle.fw.util), which can't be had: keeps the settings the programs
// put (user, DataBus URL). The requests themselves are answered by candle.fw.model.PBasedRequest from a file.
package candle.fw.util;

import java.util.Properties;

public class CNPGlobalAppContext {
    private static final Properties properties = new Properties();

    public static void make(boolean applet, Object context) {
        properties.clear();
    }

    public static void putProperty(String key, String value) {
        properties.setProperty(key, value);
    }
}
