package testutil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a program's main in a child JVM on the test class path, for mains that may call System.exit. */
public final class ChildJvm {
    /** The exit status of the last run. */
    public static int exitValue;

    /** Runs {@code java <props> main <args>}; returns what it printed (stdout and stderr together). */
    public static String run(List<String> props, String main, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path")));
        cmd.addAll(props);
        cmd.add(main);
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        exitValue = p.waitFor();
        return out;
    }
}
