// Stand-in for outside code: the client of the device's hardware-control (HCM) service
// (fr.hcm.client), written from the HAL's calls. It reads this machine: system name, free
// memory and swap (from /proc/meminfo, else the JVM's OperatingSystemMXBean), and samples them
// as "probes" into a CSV file on a daemon thread.
package fr.hcm.client;

import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HCMSystem implements IHCMSystem {

    private static final Path MEMINFO = Paths.get("/proc/meminfo");

    private final com.sun.management.OperatingSystemMXBean os =
            (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    private volatile EnumPowerSaveMode powerSaveMode;
    /** Runs the probe sampling while monitoring is on; null otherwise. */
    private ScheduledExecutorService probeMonitoring;

    @Override
    public String getSystemName() {
        final String name = System.getenv("COMPUTERNAME");
        if (name != null) {
            return name;
        }
        try {
            return Files.readString(Paths.get("/proc/sys/kernel/hostname")).trim();
        } catch (IOException e) {
            return System.getenv().getOrDefault("HOSTNAME", "localhost");
        }
    }

    @Override
    public long getAvailablePhysicalMemorySize() {
        final long kib = readMeminfoKiB("MemAvailable:");
        return kib >= 0 ? kib : os.getFreeMemorySize() / 1024;
    }

    @Override
    public long getAvailablePagingFileSize() {
        final long kib = readMeminfoKiB("SwapFree:");
        return kib >= 0 ? kib : os.getFreeSwapSpaceSize() / 1024;
    }

    /** The value in KiB of a /proc/meminfo line, or -1 when it cannot be read. */
    private static long readMeminfoKiB(final String key) {
        try {
            for (final String line : Files.readAllLines(MEMINFO)) {
                if (line.startsWith(key)) {
                    return Long.parseLong(line.substring(key.length()).replace("kB", "").trim());
                }
            }
        } catch (IOException | NumberFormatException e) {
            // not Linux: the caller falls back to the JVM's figures
        }
        return -1;
    }

    @Override
    public boolean setPowerSaveMode(final EnumPowerSaveMode mode) {
        powerSaveMode = mode;
        return true;
    }

    /** Fails when monitoring is already on. */
    @Override
    public synchronized boolean startProbeMonitoring(final String csvLogFile, final int periodMs) {
        if (probeMonitoring != null) {
            return false;
        }
        probeMonitoring = Executors.newSingleThreadScheduledExecutor(r -> {
            final Thread t = new Thread(r, "HCM probe monitoring");
            t.setDaemon(true);
            return t;
        });
        if (csvLogFile != null) {
            final Path csv = Paths.get(csvLogFile);
            try {
                Files.write(csv, List.of("time;availablePhysicalMemoryKiB;availablePagingFileKiB;"
                        + "systemLoadAverage;powerSaveMode"), StandardCharsets.UTF_8);
            } catch (IOException e) {
                probeMonitoring.shutdown();
                probeMonitoring = null;
                return false;
            }
            probeMonitoring.scheduleAtFixedRate(() -> writeProbes(csv), 0, periodMs, TimeUnit.MILLISECONDS);
        }
        return true;
    }

    private void writeProbes(final Path csv) {
        final String line = LocalDateTime.now() + ";" + getAvailablePhysicalMemorySize() + ";"
                + getAvailablePagingFileSize() + ";" + os.getSystemLoadAverage() + ";" + powerSaveMode;
        try {
            Files.write(csv, List.of(line), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("HCM probe monitoring: cannot write " + csv + ": " + e);
        }
    }

    /** Fails when monitoring is not on. */
    @Override
    public synchronized boolean stopProbeMonitoring() {
        if (probeMonitoring == null) {
            return false;
        }
        probeMonitoring.shutdown();
        probeMonitoring = null;
        return true;
    }

    /** This stand-in starts no toggle application: nothing to end. */
    @Override
    public void terminateToggleApp() {
    }

    @Override
    public void terminate() {
        stopProbeMonitoring();
    }
}
