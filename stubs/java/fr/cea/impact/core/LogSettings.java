// Stand-in for outside code: the logging settings of the host application's core library
// (fr.cea.impact.core), written from the HAL's calls. Lines go to standard output, plain.
package fr.cea.impact.core;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LogSettings {

    /** Verbose logs of the frame-size/PRF estimator; off unless a caller turns them on. */
    public static boolean LOG_HALPPE_INFO = false;
    public static boolean LOG_FIR_FREQUENCY = false;
    public static boolean LOG_ACQUISITION_INFO = false;

    /** Shared stopwatch. */
    public static final Chrono chrono = new Chrono();

    /** Keys of the conditions already reported by printLnCond and not reset since. */
    private static final Set<String> raisedConds = ConcurrentHashMap.newKeySet();

    public static void printLn() {
        System.out.println();
    }

    public static void printLn(final String msg) {
        System.out.println(msg);
    }

    public static void printLn(final String msg, final Throwable t) {
        System.out.println(msg);
        t.printStackTrace(System.out);
    }

    /** Prints msg only the first time key is raised; it stays quiet until resetCond(key). */
    public static void printLnCond(final String key, final String msg) {
        if (raisedConds.add(key)) {
            printLn(msg);
        }
    }

    public static void resetCond(final String key) {
        resetCond(key, false);
    }

    /** Clears key; with logReset, says so when the condition was raised. */
    public static void resetCond(final String key, final boolean logReset) {
        if (raisedConds.remove(key) && logReset) {
            printLn(key + ": cleared");
        }
    }

    /** A byte count with a binary prefix, e.g. 1536 gives "1.50 K"; callers append the unit. */
    public static String convertByteSizeToString(final long size) {
        final String[] prefixes = {"", "K", "M", "G", "T"};
        double value = size;
        int i = 0;
        while (Math.abs(value) >= 1024 && i < prefixes.length - 1) {
            value /= 1024;
            i++;
        }
        return i == 0 ? size + " " : String.format(Locale.ROOT, "%.2f %s", value, prefixes[i]);
    }

    /** Measures the time between start() and stop(). */
    public static class Chrono {
        private long startNs;
        private long stopNs;

        public void start() {
            startNs = System.nanoTime();
        }

        public void stop() {
            stopNs = System.nanoTime();
        }

        public String getDeltaMsStr() {
            return String.format(Locale.ROOT, "%.3f ms", (stopNs - startNs) / 1e6);
        }

        public String getDeltaMsStr(final String label) {
            return label + " : " + getDeltaMsStr();
        }
    }
}
