package melnevex.libv3.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Plain main: starts Robolectric by running the launcher class through JUnitCore. `mvn -q test-compile exec:exec`
 * runs it in a JVM of its own with surefire's system properties (hosts file, trust store, backend data and keystore),
 * so name resolution reads the hosts file from the start.
 */
public class AppMain {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(FragmentTabsLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("AppMain: " + (result.wasSuccessful() ? "ok" : "FAILED") + " in " + result.getRunTime() + " ms");
        // Robolectric leaves a non-daemon "SDK 35 Main Thread" running; the JVM would wait for it forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
