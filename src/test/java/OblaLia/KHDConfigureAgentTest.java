/*
 * Drives KHDConfigureAgent's warehouse proxy configuration window through its Swing components on
 * a temporary work dir. open starts the program's main on a copy of the shipped hd.config and
 * returns the window's components in tree order. part, click, answer and type then reach those
 * components by class and index or by button text. Clicks are queued on the event thread, so the
 * modal dialogs they open can be answered from the test thread. The close tests use closeInOwnJvm,
 * which runs this class's main as a separate java process and checks its output and exit code.
 */
package OblaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrerio.twh.ksz.kszutil;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import javax.swing.*;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KHDConfigureAgentTest {
    /**
     * A fresh temporary directory for each test serves as the work dir; config/hd.config and d.jar
     * are written into it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    static JFrame frame;

    /** Starts the program's main on work dir wd holding the shipped hd.config; the window's parts in tree order. */
    static List<Component> open(File wd) throws Exception {
        // Set to the work dir for this test and cleared again in close.
        System.setProperty("db2stub.dir", wd.getPath());
        File cfg = new File(wd, "config/hd.config");
        // The shipped file is copied only when mkdirs creates the config directory. A test that
        // wrote its own config/hd.config beforehand therefore keeps it, and a second open on the
        // same work dir keeps the file the first one saved.
        if (cfg.getParentFile().mkdirs()) Files.copy(Paths.get("002_com/src/main/resources/config/hd.config"), cfg.toPath());
        KHDConfigureAgent.main(new String[] {wd.getPath()});
        // If no showing frame has this title, frame keeps its earlier value, and parts fails on
        // null the first time.
        for (Frame f : Frame.getFrames()) if (f.isShowing() && f.getTitle().equals("Configure Warehouse Proxy Agent")) frame = (JFrame) f;
        return parts(frame, new ArrayList<>());
    }

    static List<Component> parts(Container c, List<Component> out) {
        // Depth-first, each component before its children, with the root left out; the indexes
        // passed to part rely on this order.
        for (Component k : c.getComponents()) { out.add(k); if (k instanceof Container) parts((Container) k, out); }
        return out;
    }

    static <T> T part(List<Component> all, Class<T> cls, int n) {
        // n counts from 0 among instances of cls, subclasses included; get throws
        // NoSuchElementException when there are n or fewer.
        return cls.cast(all.stream().filter(cls::isInstance).skip(n).findFirst().get());
    }

    static void click(List<Component> all, String text) throws Exception {
        AbstractButton b = (AbstractButton) all.stream().filter(k -> k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())).findFirst().get();
        // invokeAndWait would not return until a modal dialog opened by the click closed, blocking
        // the test thread. The empty invokeAndWait returns once the click has run, or once the
        // dialog's own event loop takes the next event.
        SwingUtilities.invokeLater(b::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Waits for the modal dialog, gives it to answer (on the event thread) and returns its message or title. */
    static String answer(java.util.function.Consumer<JDialog> answer) throws Exception {
        // Up to 100 polls 50 ms apart, about 5 seconds, for the first showing JDialog among all
        // windows.
        for (int i = 0; i < 100; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    // The text is read before answer runs, because answering closes the dialog.
                    String text = message((JDialog) w);
                    SwingUtilities.invokeAndWait(() -> answer.accept((JDialog) w));
                    while (w.isShowing()) Thread.sleep(20);
                    return text;
                }
        throw new AssertionError("no dialog");
    }

    static String message(JDialog d) {
        // A JOptionPane's message when the dialog holds one, else the dialog title; that is how
        // the file chooser shows up as "Select JDBC Drivers".
        return parts(d.getContentPane(), new ArrayList<>()).stream().filter(k -> k instanceof JOptionPane).map(k -> "" + ((JOptionPane) k).getMessage()).findFirst().orElse(d.getTitle());
    }

    static void press(JDialog d, String text) {
        // Clicks every button with that text in the content pane; it is called from inside answer,
        // so it runs on the event thread.
        parts(d.getContentPane(), new ArrayList<>()).stream().filter(k -> k instanceof JButton && text.equals(((JButton) k).getText())).forEach(k -> ((JButton) k).doClick());
    }

    static void type(JTextField f, String s) throws Exception {
        SwingUtilities.invokeAndWait(() -> f.setText(s));
    }

    @After
    public void close() throws Exception {
        if (frame != null) SwingUtilities.invokeAndWait(frame::dispose);
        System.clearProperty("db2stub.dir");
    }

    @Test
    public void addsAndDeletesJarsAndTestsTheConnectionWithAListedJar() throws Exception {
        // d.jar holds driver t.D, which is not on the test class path, so later connections can
        // load it only through the listed jar.
        File jar = KSYConfigureAgentTest.driverJar(tmp.getRoot());
        List<Component> w = open(tmp.getRoot());
        click(w, "Add");
        assertEquals("Select JDBC Drivers", answer(d -> {
            JFileChooser fc = part(parts(d, new ArrayList<>()), JFileChooser.class, 0);
            // other.jar does not exist; it becomes entry 1 and is removed by Delete at index 1,
            // which leaves the real jar.
            fc.setSelectedFiles(new File[] {jar, new File(tmp.getRoot(), "other.jar")});
            fc.approveSelection();
        }));
        JList<?> jars = part(w, JList.class, 0);
        SwingUtilities.invokeAndWait(() -> jars.setSelectedIndex(1));
        click(w, "Delete");
        assertEquals(1, jars.getModel().getSize());
        assertEquals(jar.getPath(), jars.getModel().getElementAt(0));

        type(part(w, JTextField.class, 0), "jdbc:db2:WH");
        type(part(w, JTextField.class, 1), "t.D");
        click(w, "Test database connection");
        assertEquals("Database connection successful.", answer(d -> press(d, "OK")));
        // No registered driver accepts the jdbc:db2x prefix, so the connection attempt reports
        // that no suitable driver was found.
        type(part(w, JTextField.class, 0), "jdbc:db2x:WH");
        click(w, "Test database connection");
        assertTrue(answer(d -> press(d, "OK")).startsWith("Database connection failed. No suitable driver"));
    }

    @Test
    public void savesEncryptedSwapsTypesAndReloads() throws Exception {
        List<Component> w = open(tmp.getRoot());
        JTextField url = part(w, JTextField.class, 0), driver = part(w, JTextField.class, 1), user = part(w, JTextField.class, 2);
        JPasswordField pw = part(w, JPasswordField.class, 0);
        JComboBox<?> type = part(w, JComboBox.class, 0);
        type(url, "jdbc:db2:WH");
        type(user, "itmuser");
        type(pw, "s3cret");
        click(w, "Use Batch");
        click(w, "Save");
        List<String> lines = Files.readAllLines(tmp.getRoot().toPath().resolve("config/hd.config"));
        assertEquals("[KHD_WAREHOUSE_JARS=, KHD_DBMS=DB2, KHD_JDBCURL=jdbc:db2:WH, KHD_JDBCDRIVER=COM.ibm.db2.jdbc.app.DB2Driver, "
            + "KHD_WAREHOUSE_SCHEMA=ITMUSER]", lines.subList(0, 5).toString());
        // 19 is the length of "KHD_WAREHOUSE_USER=", and 23 on the next line that of
        // "KHD_WAREHOUSE_PASSWORD=", so only the encrypted values are decrypted.
        assertEquals("itmuser", new kszutil().KSZDecrypt(lines.get(5).substring(19)));
        assertEquals("s3cret", new kszutil().KSZDecrypt(lines.get(6).substring(23)));
        assertEquals("[KHD_BATCH_USE=Y, KHD_CLASSPATH=]", lines.subList(7, 9).toString());
        assertTrue(!lines.get(6).contains("s3cret"));

        SwingUtilities.invokeAndWait(() -> type.setSelectedIndex(2));
        // Index 2 fills in the Oracle URL template and driver.
        assertEquals("jdbc:oracle:thin:@<server>:<port>:<database> oracle.jdbc.driver.OracleDriver", url.getText() + " " + driver.getText());
        type(user, "other");
        // Back at index 0 the DB2 entries typed earlier return, so "other", typed while Oracle was
        // chosen, does not carry over.
        SwingUtilities.invokeAndWait(() -> type.setSelectedIndex(0));
        assertEquals("jdbc:db2:WH itmuser s3cret", url.getText() + " " + user.getText() + " " + new String(pw.getPassword()));

        click(w, "Reload");
        // Reload is expected to show the shipped URL and an unchecked batch box, not the values
        // saved above.
        assertEquals("jdbc:db2:WAREHOUS itmuser false", url.getText() + " " + user.getText() + " " + part(w, JCheckBox.class, 0).isSelected());
    }

    @Test
    public void closeAsksOnlyAfterChangesAndSavesOnYes() throws Exception {
        // With "unchanged" no entry is edited, so the child prints closing and is never asked.
        String out = closeInOwnJvm("unchanged");
        assertTrue(out, out.contains("closing") && !out.contains("asked"));
        out = closeInOwnJvm("");
        assertTrue(out, out.contains("asked: Entries have changed. Click yes to save changes made."));
        String saved = Files.readAllLines(tmp.getRoot().toPath().resolve("config/hd.config")).get(5);
        assertEquals("changed", new kszutil().KSZDecrypt(saved.substring(19)));
    }

    @Test
    public void titleBarCloseAsksLikeCloseAndSavesOnYes() throws Exception {
        String out = closeInOwnJvm("window");
        assertTrue(out, out.contains("asked: Entries have changed. Click yes to save changes made."));
        String saved = Files.readAllLines(tmp.getRoot().toPath().resolve("config/hd.config")).get(5);
        assertEquals("changed", new kszutil().KSZDecrypt(saved.substring(19)));
    }

    @Test
    public void lineWithoutEqualsIsKeptAndTheChangesAreSaved() throws Exception {
        File cfg = new File(tmp.getRoot(), "config/hd.config");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), (new String(Files.readAllBytes(Paths.get("002_com/src/main/resources/config/hd.config"))) + "KHD_NOTE\n").getBytes());
        List<Component> w = open(tmp.getRoot());
        click(w, "Use Batch");
        click(w, "Save");
        List<String> lines = Files.readAllLines(cfg.toPath());
        assertTrue(lines.toString(), lines.contains("KHD_BATCH_USE=Y") && lines.contains("KHD_NOTE"));
    }

    String closeInOwnJvm(String arg) throws Exception {
        // Uses the same java and class path as this JVM; the child runs main below with the work
        // dir and the mode as its two arguments.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            KHDConfigureAgentTest.class.getName(), tmp.getRoot().getPath(), arg).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // The child's fallback exit code is 1, so 0 means the program ended itself after the
        // answer; otherwise the output becomes the failure message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** Run by the last test in a JVM of its own, since Close ends the program (System.exit); with "unchanged" it changes nothing, with "window" it closes through the title bar. */
    public static void main(String[] args) throws Exception {
        List<Component> w = open(new File(args[0]));
        // Field 2 is the user, so any mode but "unchanged" leaves a change for the window to ask
        // about.
        if (!args[1].equals("unchanged")) type(part(w, JTextField.class, 2), "changed");
        System.out.println("closing");
        // A WINDOW_CLOSING event posted to the system queue acts like closing through the title
        // bar.
        if (args[1].equals("window")) Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        else click(w, "Close");
        // With "unchanged" no dialog appears, and the program is expected to exit while answer is
        // still polling.
        answer(d -> { System.out.println("asked: " + message(d)); press(d, "Yes"); });
        // Reached only if the program has not exited; exit code 1 then makes closeInOwnJvm fail.
        Thread.sleep(10000);
        System.exit(1);
    }
}
