// Stand-in for the maker's presentation library (candle.fw.pres.adapters), which can't be had: a date field whose editor
// receives the date picked, written in the format set by setFormat.
package candle.fw.pres.adapters;

import javax.swing.JComboBox;

public class JCCalendarPopupAdapter extends JComboBox {
    protected String format = "yyyyMMdd";

    public JCCalendarPopupAdapter() {
        setEditable(true);
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
