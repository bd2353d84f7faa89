// Stand-in for the maker's presentation library (candle.fw.pres.adapters), which can't be had: a date field whose popup
// is a month calendar ("<" and ">" turn the month); the day picked is written into the editor's text field, in the
// format set by setFormat.
package candle.fw.pres.adapters;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public class JCCalendarPopupAdapter extends JComboBox {
    protected String format = "yyyyMMdd";

    public JCCalendarPopupAdapter() {
        setEditable(true);
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void updateUI() {
        setUI(new BasicComboBoxUI() {
            protected ComboPopup createPopup() {
                return new CalendarPopup();
            }
        });
    }

    private class CalendarPopup extends JPopupMenu implements ComboPopup, ActionListener {
        private final Calendar shown = Calendar.getInstance();
        private final JLabel title = new JLabel("", JLabel.CENTER);
        private final JPanel days = new JPanel(new GridLayout(0, 7));
        private final JList list = new JList();
        private final MouseListener toggle = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (JCCalendarPopupAdapter.this.isEnabled()) setPopupVisible(!isPopupVisible());
            }
        };

        CalendarPopup() {
            JPanel head = new JPanel(new BorderLayout());
            head.add(button("<"), BorderLayout.WEST);
            head.add(title);
            head.add(button(">"), BorderLayout.EAST);
            setLayout(new BorderLayout());
            add(head, BorderLayout.NORTH);
            add(days);
        }

        private JButton button(String text) {
            JButton b = new JButton(text);
            b.addActionListener(this);
            return b;
        }

        private void fill() {
            days.removeAll();
            title.setText(new SimpleDateFormat("MMMM yyyy").format(shown.getTime()));
            Calendar c = (Calendar) shown.clone();
            c.set(Calendar.DAY_OF_MONTH, 1);
            String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
            for (int i = 0; i < 7; i++) days.add(new JLabel(names[(c.getFirstDayOfWeek() + i - 1) % 7 + 1], JLabel.CENTER));
            for (int i = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7; i > 0; i--) days.add(new JLabel());
            for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) days.add(button(String.valueOf(d)));
            pack();
        }

        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if (cmd.equals("<") || cmd.equals(">")) {
                shown.add(Calendar.MONTH, cmd.equals("<") ? -1 : 1);
                fill();
                return;
            }
            shown.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cmd));
            ((JTextField) getEditor().getEditorComponent()).setText(new SimpleDateFormat(format).format(shown.getTime()));
            hide();
        }

        public void show() {
            fill();
            show(JCCalendarPopupAdapter.this, 0, JCCalendarPopupAdapter.this.getHeight());
        }

        public void hide() {
            setVisible(false);
        }

        public JList getList() {
            return list;
        }

        public MouseListener getMouseListener() {
            return toggle;
        }

        public MouseMotionListener getMouseMotionListener() {
            return null;
        }

        public KeyListener getKeyListener() {
            return null;
        }

        public void uninstallingUI() {
        }
    }
}
