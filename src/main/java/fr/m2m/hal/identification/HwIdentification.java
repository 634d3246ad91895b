/*
 * Gives typed access to the device identity stored in a Java properties file. get() lazily builds
 * one shared instance from the path in a system property, and the constructor loads the whole file
 * at once. Getters parse their key on every call, so bad values fail at the getter, not at load.
 * Only the calibration date changes: setCalibrationDate updates the loaded properties and rewrites
 * the file. release() drops the instance so that a later get() reloads.
 */
package fr.m2m.hal.identification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

/**
 * Identity of the device the HAL runs on: platform, mux, board revisions and calibration date.
 * <p>
 * The values are read once from the properties file that the system property
 * {@value #FILE_PROPERTY} names (keys: the names of {@link Key}; {@code CalibrationDate} in
 * milliseconds since the epoch, absent when the device was never calibrated).
 * {@link #setCalibrationDate(Date)} writes the date back to that file.
 */
public final class HwIdentification {

    /**
     * Read only when get() builds the instance, so a later change takes effect only after
     * release().
     */
    public static final String FILE_PROPERTY = "hal.hwIdentification";

    /**
     * Lookups use name(), so file keys must match these constants exactly, case included. Renaming
     * a constant changes the file format.
     */
    private enum Key {
        Platform, MuxUS, CPURevision, OSRevision, PlatformRevision, TemperatureCutSensorRevision, CalibrationDate
    }

    /**
     * Guarded by the class monitor: get() is static synchronized, and release() locks
     * HwIdentification.class.
     */
    private static HwIdentification instance;

    private final File file;
    /**
     * Holds every key of the file, including ones outside Key, and store writes them all back.
     */
    private final Properties properties = new Properties();

    private HwIdentification(final File file) {
        this.file = file;
        // Try-with-resources closes the stream even when load fails. A missing file raises
        // FileNotFoundException, an IOException. Because the constructor throws, get() leaves
        // instance null and the next call tries again.
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (final IOException e) {
            throw new HALInternalException("Cannot read the hardware identification " + file, e);
        }
    }

    public static synchronized HwIdentification get() {
        if (instance == null) {
            final String path = System.getProperty(FILE_PROPERTY);
            // An unset property fails every call rather than yielding an empty identification.
            if (path == null) {
                throw new HALInternalException("No hardware identification: set -D" + FILE_PROPERTY);
            }
            instance = new HwIdentification(new File(path));
        }
        return instance;
    }

    /** Forgets the identification read; the next {@link #get()} reads it again. */
    public void release() {
        synchronized (HwIdentification.class) {
            // Only clears the field while it still points at this object. A stale reference kept
            // from before an earlier release cannot drop a newer instance.
            if (instance == this) {
                instance = null;
            }
        }
    }

    private String value(final Key key) {
        final String value = properties.getProperty(key.name());
        if (value == null) {
            throw new HALInternalException("Hardware identification without " + key.name());
        }
        // Trimming lets " GEKKO " and "3 " parse.
        return value.trim();
    }

    private int intValue(final Key key) {
        // Throws NumberFormatException, which is not a HALException, for values such as "2.1".
        return Integer.parseInt(value(key));
    }

    public EnumPlatform getPlatform() {
        // valueOf is case-sensitive: "GEKKO" gives GEKKO, while "gekko" throws
        // IllegalArgumentException.
        return EnumPlatform.valueOf(value(Key.Platform));
    }

    public EnumMuxUS getMuxUS() {
        return EnumMuxUS.valueOf(value(Key.MuxUS));
    }

    public int getCPURevision() {
        return intValue(Key.CPURevision);
    }

    public int getOSRevision() {
        return intValue(Key.OSRevision);
    }

    public int getPlatformRevision() {
        return intValue(Key.PlatformRevision);
    }

    public int getTemperatureCutSensorRevision() {
        return intValue(Key.TemperatureCutSensorRevision);
    }

    public synchronized boolean isCalibrated() {
        // Only presence counts: a key with any value, even an unparsable one, reports calibrated.
        return properties.getProperty(Key.CalibrationDate.name()) != null;
    }

    public synchronized Date getCalibrationDate() {
        // Checking presence first returns null for an uncalibrated device, instead of the
        // HALInternalException that value throws. A stored "5000" gives the Date 5000 ms after the
        // epoch.
        return isCalibrated() ? new Date(Long.parseLong(value(Key.CalibrationDate))) : null;
    }

    /** Stores the calibration date; false when the file cannot be written. */
    public synchronized boolean setCalibrationDate(final Date date) {
        // A null date throws NullPointerException here, before the file is touched.
        properties.setProperty(Key.CalibrationDate.name(), Long.toString(date.getTime()));
        // Opening truncates the file. store then writes a comment line, a timestamp line and every
        // entry, in hash order rather than the original layout. Exceptions other than IOException
        // propagate.
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "Hardware identification");
            return true;
        } catch (final IOException e) {
            return false;
        }
    }
}
