package testutil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs a program's main and gives back what it printed to System.out. */
public final class Capture {
    public interface Main {
        void run() throws Throwable;
    }

    public static String stdout(Main main) throws Throwable {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString("UTF-8");
    }
}
