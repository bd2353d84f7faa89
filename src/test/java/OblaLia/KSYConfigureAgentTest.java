/*
 * Exercises each job of KSYConfigureAgent's configuration window against the work dir and config
 * file of the AgentFixture rule, and reads the saved settings back with values. The tests use the
 * five tabs for the source, default, scheduling, work day and additional parameter settings.
 * Components are found by the text of a label or button plus an offset within the same panel
 * (next), or by class and index in tree order (at). Clicks are queued with invokeLater, then modal
 * dialogs are found by polling (shown) and answered on the event thread (answer). The close tests
 * run main in a child JVM through ChildJvm.
 */
package OblaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrerio.twh.ksy.AgentFixture;
import com.syrerio.twh.ksz.kszutil;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import javax.swing.*;
import javax.tools.ToolProvider;
import candle.fw.pres.adapters.JCCalendarPopupAdapter;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import testutil.ChildJvm;

/** Each job of the configuration window, driven through its components on a work dir holding the shipped sy.config. */
public class KSYConfigureAgentTest {
    /**
     * Supplies workDir, the config file path, set for editing a key before open, and run for
     * starting the agent on the saved file.
     */
    @Rule public AgentFixture agent = new AgentFixture();
    static JFrame frame;
    static JTabbedPane tabs;

    @Test
    public void sourcesAddsAndDeletesJarsChoosesDb2AndTestsTheConnectionThroughAListedJar() throws Exception {
        File jar = driverJar(agent.workDir);
        open();
        Container src = tab(0);
        JTextField url = next(src, "Warehouse URL", 1), driver = next(src, "Warehouse Driver", 1);
        JComboBox<?> type = next(src, "Database", 1);
        // Index 2 is expected to fill in the Oracle driver; index 0 then brings back the DB2
        // values read from sy.config.
        edt(() -> type.setSelectedIndex(2));
        assertEquals("oracle.jdbc.driver.OracleDriver", driver.getText());
        edt(() -> type.setSelectedIndex(0));
        assertEquals("jdbc:db2:WAREHOUS COM.ibm.db2.jdbc.app.DB2Driver itmuser",
            url.getText() + " " + driver.getText() + " " + ((JTextField) next(src, "Warehouse User", 1)).getText());
        edt(() -> driver.setText("t.D"));
        // No jar is listed yet, so t.D cannot be loaded and the message carries the
        // ClassNotFoundException.
        click(button(src, "Test database connection"));
        assertEquals("Database connection failed. t.Djava.lang.ClassNotFoundException: t.D", answer(0));

        click(button(src, "Add"));
        JFileChooser chooser = shown(JFileChooser.class);
        // other.jar, relative and missing, becomes entry 1 and is deleted, so only d.jar stays
        // listed.
        edt(() -> { chooser.setSelectedFiles(new File[] {jar, new File("other.jar")}); chooser.approveSelection(); });
        JList<?> jars = at(src, JList.class, 0);
        edt(() -> jars.setSelectedIndex(1));
        click(button(src, "Delete"));
        assertEquals(1, jars.getModel().getSize());
        click(button(src, "Test database connection"));
        // With d.jar listed, t.D loads and the connection succeeds.
        assertEquals("Database connection successful.", answer(0));
        edt(() -> url.setText("jdbc:db2x:WH"));
        click(button(src, "Test database connection"));
        assertTrue(answer(0).startsWith("Database connection failed. No suitable driver"));
        click(button(frame, "Save"));
        assertEquals(Arrays.asList(jar.getPath(), "t.D"), values("KSY_WAREHOUSE_JARS", "KSY_WAREHOUSE_DRIVER"));
    }

    /** A jar off the class path holding driver t.D, the warehouse stand-in under a name of its own. */
    static File driverJar(File dir) throws Exception {
        File jar = new File(dir, "d.jar");
        // D extends the DB2 driver class, so it is compiled against the test class path. Only
        // t/D.class goes into the jar, and the work dir is not on the class path, so t.D loads
        // only through d.jar.
        Files.write(dir.toPath().resolve("D.java"), "package t; public class D extends COM.ibm.db2.jdbc.app.DB2Driver { }".getBytes());
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), dir + "/D.java");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("t/D.class"));
            out.write(Files.readAllBytes(dir.toPath().resolve("t/D.class")));
        }
        return jar;
    }

    @Test
    public void defaultsSetsIntervalsLevelsAndPruningAndResetsToInitialSettings() throws Exception {
        open();
        Container d = tab(1);
        edt(() -> {
            ((JComboBox<?>) next(d, "Collection Interval", 1)).setSelectedItem("30 minutes");
            ((JComboBox<?>) next(d, "Collection Location", 1)).setSelectedItem("TEMS");
            ((JComboBox<?>) next(d, "Warehouse Interval", 1)).setSelectedItem("1 hour");
            // setSelected clears all six boxes without firing their actions. The doClick on Weekly
            // then fires, and the saved aggregation "week,day,hour" expects that click to check
            // daily and hourly as well.
            for (String level : new String[] {"Yearly", "Quarterly", "Monthly", "Weekly", "Daily", "Hourly"}) button(d, level).setSelected(false);
            button(d, "Weekly").doClick();
            ((JTextField) next(d, "Keep daily data for ", 1)).setText("2");
            ((JComboBox<?>) next(d, "Keep daily data for ", 2)).setSelectedItem("Months");
            // Unchecking the hourly box drops the hourly entry, so the saved pruning list has no
            // hour part; the daily part reads day.2.month from the 2 and Months set above.
            button(d, "Keep hourly data for ").doClick();
        });
        click(button(frame, "Save"));
        // TEMS is expected to be saved as S.
        List<String> saved = Arrays.asList("30", "S", "1", "week,day,hour", "year.3.year,quarter.3.year,month.3.year,week.2.year,day.2.month,raw.7.day");
        String[] keys = {"KSY_DEFAULT_COLLECTION_INTERVAL", "KSY_DEFAULT_COLLECTION_LOCATION", "KSY_DEFAULT_WAREHOUSE_INTERVAL",
            "KSY_DEFAULT_AGGREGATION", "KSY_DEFAULT_PRUNING"};
        assertEquals(saved, values(keys));
        // Reset to initial settings changes only the fields; the second values check shows the
        // file still holds what was saved.
        click(button(d, "Reset to initial settings"));
        StringBuilder shown = new StringBuilder();
        // Builds one string from the tab in tree order: each combo box adds its item and a space,
        // each check box + or -, and each text field its text.
        for (Component c : parts(d, new ArrayList<>()))
            if (c instanceof JComboBox) shown.append(((JComboBox<?>) c).getSelectedItem()).append(' ');
            else if (c instanceof JCheckBox) shown.append(((JCheckBox) c).isSelected() ? "+" : "-");
            else if (c instanceof JTextField) shown.append(((JTextField) c).getText());
        assertEquals("-5 minutes TEMA 1 hour ++++++" + "+3Years +3Years +3Years +2Years +1Years +3Months +7Days ", shown.toString());
        assertEquals(saved, values(keys));
    }

    @Test
    public void warehouseIntervalOffIsReadBackWithTheLevelsLockedAndKept() throws Exception {
        open();
        Container d = tab(1);
        edt(() -> ((JComboBox<?>) next(d, "Warehouse Interval", 1)).setSelectedItem("Off"));
        click(button(frame, "Save"));
        // The window is disposed and opened again, so the settings are read back from the saved
        // file.
        dispose();
        open();
        Container again = tab(1);
        assertEquals("Off", ((JComboBox<?>) next(again, "Warehouse Interval", 1)).getSelectedItem());
        // With the warehouse interval Off, the level and keep boxes are expected to be disabled.
        assertTrue(!button(again, "Hourly").isEnabled() && !button(again, "Keep detailed data for ").isEnabled());
        click(button(frame, "Save"));
        // Saving again keeps Off and writes empty aggregation and pruning values.
        assertEquals(Arrays.asList("Off", "", ""), values("KSY_DEFAULT_WAREHOUSE_INTERVAL", "KSY_DEFAULT_AGGREGATION", "KSY_DEFAULT_PRUNING"));
    }

    @Test
    public void schedulingRunsEveryNDaysAtATime() throws Exception {
        open();
        Container s = tab(2);
        JSpinner time = next(s, "at", 1);
        edt(() -> {
            ((JSpinner) next(s, "Run every", 1)).setValue(3);
            time.setValue(new GregorianCalendar(2000, 0, 1, 23, 30).getTime());
            // The spinner is set to 23:30 and its first button is clicked once. The expected 12 AM
            // and minute 30 are 0:30 on a 12-hour clock, one hour past the time set.
            at(time, JButton.class, 0).doClick();
        });
        click(button(frame, "Save"));
        assertEquals(Arrays.asList("3", "12", "AM", "30"), values("KSY_EVERY_N_DAYS", "KSY_HOUR_TO_RUN", "KSY_HOUR_AM_PM", "KSY_MINUTE_TO_RUN"));
    }

    @Test
    public void workDaysSetsWeekStartMovesShiftHoursAndAddsAndDeletesVacationDays() throws Exception {
        open();
        Container w = tab(3);
        JList<?> off = at(w, JList.class, 0), peak = at(w, JList.class, 1), days = at(w, JList.class, 2);
        edt(() -> {
            ((JComboBox<?>) next(w, "Week starts on", 1)).setSelectedItem("Monday");
            button(w, "Specify shifts").doClick();
            // 18:00 moves from list 0 to list 1 and 9:00 back from list 1. KSY_SHIFT2_HOURS is
            // then expected to be 10 to 18, and every other hour to stay in KSY_SHIFT1_HOURS.
            off.setSelectedValue("18:00", false);
            button(w, ">").doClick();
            peak.setSelectedValue("9:00", false);
            button(w, "<").doClick();
            button(w, "Specify vacation days").doClick();
        });
        // First the 1st of next month, then the 15th of this month; the list keeps them in that
        // order, unsorted.
        vacation(w, ">", "1");
        vacation(w, null, "15");
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // yyyyMM plus the day, as both the list and KSY_VACATION_DAYS show it; it is built from
        // the current date, so it follows the month the test runs in.
        String day15 = new SimpleDateFormat("yyyyMM").format(new java.util.Date()) + "15";
        assertEquals("[" + new SimpleDateFormat("yyyyMM").format(next.getTime()) + "01, " + day15 + "]", "" + ((DefaultListModel<?>) days.getModel()));
        // Deleting entry 0 leaves only the 15th.
        edt(() -> days.setSelectedIndex(0));
        click(button(w, "Delete"));
        click(button(frame, "Save"));
        // A save after a shift change first shows a warning; pressing button 0 lets the save go
        // ahead.
        assertTrue(answer(0).startsWith("If you have already collected summarized data, changing the shifts"));
        assertEquals(Arrays.asList("1", "Y", "0,1,2,3,4,5,6,7,8,9,19,20,21,22,23", "10,11,12,13,14,15,16,17,18", "Y", day15), values("KSY_START_OF_WEEK_DAY",
            "KSY_SHIFTS_ENABLED", "KSY_SHIFT1_HOURS", "KSY_SHIFT2_HOURS", "KSY_VACATIONS_ENABLED", "KSY_VACATION_DAYS"));
    }

    @Test
    public void additionalParametersTakeDigitsOnlyAndTheTimezone() throws Exception {
        open();
        Container a = tab(4);
        JTextField rows = next(a, "Maximum rows per database transaction", 1);
        edt(() -> {
            rows.setText("");
            // Each character is sent as a KEY_TYPED event so the field's key handling applies: the
            // x is dropped and 500 is saved.
            for (char c : "5x00".toCharArray()) rows.dispatchEvent(new KeyEvent(rows, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            ((JComboBox<?>) next(a, "Use timezone offset from", 1)).setSelectedItem("Warehouse");
            ((JTextField) next(a, "Summarize hourly data older than", 1)).setText("4");
            ((JTextField) next(a, "Summarize daily data older than", 1)).setText("2");
        });
        click(button(frame, "Save"));
        assertEquals(Arrays.asList("500", "WAREHOUSE", "4", "2"),
            values("KSY_MAX_ROWS_PER_TRANSACTION", "KSY_TIMEZONE_IND", "KSY_HOUR_AGE_UNITS", "KSY_DAY_AGE_UNITS"));
    }

    @Test
    public void saveEncryptsUserAndPasswordTheAgentRunsWithThemAndReloadBringsBackTheStart() throws Throwable {
        open();
        Container src = tab(0);
        JTextField user = next(src, "Warehouse User", 1), host = next(src, "TEP Server Host", 1);
        edt(() -> { user.setText("dbuser"); ((JTextField) next(src, "Warehouse Password", 1)).setText("secret"); host.setText("tephost"); });
        click(button(frame, "Save"));
        List<String> saved = values("KSY_WAREHOUSE_SCHEMA", "KSY_WAREHOUSE_USER", "KSY_WAREHOUSE_PASSWORD", "KSY_CNP_SERVER_HOST");
        // The schema is the user name in upper case; user and password are stored encrypted and
        // decrypt to what was typed.
        assertEquals(Arrays.asList("DBUSER", "dbuser", "secret", "tephost"),
            Arrays.asList(saved.get(0), new kszutil().KSZDecrypt(saved.get(1)), new kszutil().KSZDecrypt(saved.get(2)), saved.get(3)));
        // These shipped lines, one of them not a key=value setting, must survive the save.
        assertTrue(Files.readAllLines(agent.config()).containsAll(Arrays.asList("* itmuser / itmpswd1", "KSY_ON_DEMAND=Y")));
        // The agent, run on the saved file, must log in as dbuser and use schema DBUSER, so it
        // reads the values the window encrypted.
        String out = agent.run("takeSample");
        assertTrue(out, out.contains("user : (dbuser)") && out.contains("for schema (DBUSER)") && out.contains("agent successfully ended"));

        click(button(frame, "Reload"));
        // Reload brings back the start values in the window without writing the file, as the next
        // check shows.
        assertEquals("itmuser localhost", user.getText() + " " + host.getText());
        assertEquals(saved, values("KSY_WAREHOUSE_SCHEMA", "KSY_WAREHOUSE_USER", "KSY_WAREHOUSE_PASSWORD", "KSY_CNP_SERVER_HOST"));
    }

    @Test
    public void closeAsksOnlyAfterChangesAndSaves() throws Exception {
        // The child gets the work dir through ibm.tdw.workDir. With "unchanged" it only visits
        // every tab, which must not count as a change, so no question appears.
        String out = ChildJvm.run(Arrays.asList("-Dibm.tdw.workDir=" + agent.workDir), KSYConfigureAgentTest.class.getName(), "unchanged");
        assertTrue(out, out.contains("closing") && !out.contains("asked"));
        // Without an argument the child sets Run every to 5, is asked on Close and presses the
        // first button, which saves.
        out = ChildJvm.run(Arrays.asList("-Dibm.tdw.workDir=" + agent.workDir), KSYConfigureAgentTest.class.getName());
        assertTrue(out, out.contains("asked: Entries have changed. Click yes to save changes made."));
        assertEquals(Arrays.asList("5"), values("KSY_EVERY_N_DAYS"));
    }

    @Test
    public void titleBarCloseAsksLikeCloseAndSaves() throws Exception {
        String out = ChildJvm.run(Arrays.asList("-Dibm.tdw.workDir=" + agent.workDir), KSYConfigureAgentTest.class.getName(), "window");
        assertTrue(out, out.contains("asked: Entries have changed. Click yes to save changes made."));
        assertEquals(Arrays.asList("5"), values("KSY_EVERY_N_DAYS"));
    }

    /** Run by the tests above in a JVM of its own, since Close ends the program (System.exit); with "window" it closes through the title bar, with another argument it only visits every tab. */
    public static void main(String[] args) throws Exception {
        try {
            open();
            JSpinner every = next(tab(2), "Run every", 1);
            // args.length is tested first, so a run without arguments never reads args[0].
            boolean window = args.length > 0 && args[0].equals("window");
            if (args.length == 0 || window) edt(() -> every.setValue(5));
            else for (int i = 0; i < 5; i++) tab(i);
            System.out.println("closing");
            if (window) Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            else click(button(frame, "Close"));
            // The question is printed before it is answered, because the parent looks for it in
            // the output.
            System.out.println("asked: " + shown(JOptionPane.class).getMessage());
            answer(0);
            Thread.sleep(10000);
        } catch (Throwable t) {
            // A failure is printed so that it reaches the parent's output, and the child still
            // ends through System.exit.
            t.printStackTrace();
        }
        System.exit(1);
    }

    @Test
    public void invalidValueIsLoggedAndResetAndListedJarsSaveWithoutAClassPathLine() throws Exception {
        // Written before open, so the window meets the invalid value while loading.
        agent.set("KSY_EVERY_N_DAYS", "abc");
        agent.set("KSY_WAREHOUSE_JARS", "/opt/db2/db2jcc.jar");
        open();
        // "abc" is shown as 1, logged in logs/KSYCFG.LOG and saved as 1.
        assertEquals(1, ((JSpinner) next(tab(2), "Run every", 1)).getValue());
        // doClick inside invokeAndWait returns only after the whole save, which works here because
        // no dialog is expected.
        edt(() -> button(frame, "Save").doClick());
        assertEquals(Arrays.asList("1"), values("KSY_EVERY_N_DAYS"));
        assertTrue(new String(Files.readAllBytes(agent.workDir.toPath().resolve("logs/KSYCFG.LOG")))
            .contains("KSY_EVERY_N_DAYS value of 'abc' is invalid, reset to 1"));
    }

    @Test
    public void lowerCasePmKeepsTheAfternoonHour() throws Exception {
        agent.set("KSY_HOUR_TO_RUN", "2");
        // Lower-case pm is expected to be kept as the afternoon and saved in upper case.
        agent.set("KSY_HOUR_AM_PM", "pm");
        open();
        click(button(frame, "Save"));
        assertEquals(Arrays.asList("2", "PM"), values("KSY_HOUR_TO_RUN", "KSY_HOUR_AM_PM"));
    }

    @Test
    public void pruningEntryWithoutAUnitIsResetAndTheWindowOpens() throws Exception {
        // A pruning entry without its unit must be logged and reset, and open must still succeed.
        agent.set("KSY_DEFAULT_PRUNING", "raw.7");
        open();
        click(button(frame, "Save"));
        assertTrue(new String(Files.readAllBytes(agent.workDir.toPath().resolve("logs/KSYCFG.LOG")))
            .contains("KSY_DEFAULT_PRUNING value of 'raw.7' is invalid, reset to "));
    }

    @Test
    public void lineWithoutEqualsIsKeptAndTheChangesAreSaved() throws Exception {
        // A line without = is appended and must survive a save that changes another key.
        Files.write(agent.config(), "KSY_NOTE\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
        open();
        JSpinner every = next(tab(2), "Run every", 1);
        edt(() -> every.setValue(3));
        click(button(frame, "Save"));
        assertEquals(Arrays.asList("3"), values("KSY_EVERY_N_DAYS"));
        assertTrue(Files.readAllLines(agent.config()).contains("KSY_NOTE"));
    }

    static void open() throws Exception {
        KSYConfigureAgent.main(new String[0]);
        // The title is matched by prefix; the last showing match wins.
        for (Frame f : Frame.getFrames()) if (f.isShowing() && f.getTitle().startsWith("Configure Summarization")) frame = (JFrame) f;
        tabs = at(frame, JTabbedPane.class, 0);
    }

    @After
    public void dispose() throws Exception {
        if (frame != null) edt(frame::dispose);
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static List<Component> parts(Component c, List<Component> out) {
        // Unlike parts in KHDConfigureAgentTest, this one includes the root, so at and named can
        // also match the root.
        out.add(c);
        if (c instanceof Container) for (Component k : ((Container) c).getComponents()) parts(k, out);
        return out;
    }

    static <T> T at(Component root, Class<T> cls, int n) {
        return cls.cast(parts(root, new ArrayList<>()).stream().filter(cls::isInstance).skip(n).findFirst().get());
    }

    static String text(Component c) {
        // Only labels and buttons have text here; any other component gives null and never
        // matches.
        return c instanceof JLabel ? ((JLabel) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
    }

    static Component named(Component root, String text) {
        // First match in tree order; get throws NoSuchElementException when no label or button has
        // the text.
        return parts(root, new ArrayList<>()).stream().filter(c -> text.equals(text(c))).findFirst().get();
    }

    static AbstractButton button(Component root, String text) {
        return (AbstractButton) named(root, text);
    }

    /** The component k places after the label or box with this text, in the same panel. */
    static <T> T next(Component root, String text, int k) {
        Component c = named(root, text);
        Container p = c.getParent();
        // The cast is unchecked, so a wrong type fails at the caller's assignment; an offset past
        // the panel's end throws.
        return (T) p.getComponent(Arrays.asList(p.getComponents()).indexOf(c) + k);
    }

    static Container tab(int i) throws Exception {
        // The tab is selected on the event thread before its component is returned; main visits
        // tabs this way without changing anything.
        edt(() -> tabs.setSelectedIndex(i));
        return (Container) tabs.getComponentAt(i);
    }

    /** Clicks later, so that a modal dialog it opens can be answered. */
    static void click(AbstractButton b) throws Exception {
        SwingUtilities.invokeLater(b::doClick);
        // The empty invokeAndWait returns once the click has run, or once a modal dialog it opened
        // is pumping events.
        edt(() -> { });
    }

    static <T> T shown(Class<T> cls) throws Exception {
        // Up to 200 polls 50 ms apart, about 10 seconds, over every window's tree, the window
        // itself included; only showing components count.
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                for (Component c : parts(w, new ArrayList<>())) if (cls.isInstance(c) && c.isShowing()) return cls.cast(c);
        throw new AssertionError("no " + cls);
    }

    /** Presses button n of the message dialog shown, lets the click that opened it end, and gives the message. */
    static String answer(int n) throws Exception {
        JOptionPane pane = shown(JOptionPane.class);
        // Button n is counted in tree order within the option pane.
        edt(() -> at(pane, JButton.class, n).doClick());
        edt(() -> { });
        // The pane still holds its message after the dialog closes, so the message is read last.
        return "" + pane.getMessage();
    }

    List<String> values(String... keys) throws Exception {
        List<String> lines = Files.readAllLines(agent.config()), out = new ArrayList<>();
        // Values come in key order. A missing key adds nothing and a repeated key adds each of its
        // values, so comparing whole lists also checks that each key occurs once.
        for (String key : keys) lines.stream().filter(l -> l.startsWith(key + "=")).forEach(l -> out.add(l.substring(key.length() + 1)));
        return out;
    }

    /** Adds a vacation day picked in the calendar popup (after turning the month with "<" or ">" if turn is given). */
    static void vacation(Container workDays, String turn, String day) throws Exception {
        click(button(workDays, "Add"));
        JCCalendarPopupAdapter cal = shown(JCCalendarPopupAdapter.class);
        JButton arrow = at(cal, JButton.class, 0);
        // A MOUSE_PRESSED event with the left button at (2, 2) on the calendar's first button
        // opens the day menu.
        edt(() -> arrow.dispatchEvent(new MouseEvent(arrow, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
        JPopupMenu menu = shown(JPopupMenu.class);
        // "<" or ">" turns the month before the day is picked.
        if (turn != null) edt(() -> button(menu, turn).doClick());
        edt(() -> button(menu, day).doClick());
        // Ok is in the dialog window that holds the calendar.
        edt(() -> button(SwingUtilities.getWindowAncestor(cal), "Ok").doClick());
        // Lets the events that Ok started finish before the next step.
        edt(() -> { });
    }
}
