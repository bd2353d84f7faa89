// Stand-in for the maker's utility library (candle.kjr.util), which can't be had: the colours of the configuration windows.
package candle.kjr.util;

import java.awt.Color;
import javax.swing.UIManager;

public class Colors {
    public static Color borderTextForeground() {
        Color c = UIManager.getColor("TitledBorder.titleColor");
        return c != null ? c : Color.black;
    }
}
