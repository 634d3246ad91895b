/*
 * Loads each family's shipped platform.properties into its properties class and checks the values
 * derived from it. It also checks the rejection of a file missing a key or not matching the mux,
 * and the revisions taken from the hardware identification. The revision test points
 * HwIdentification at generated files through a system property and puts the shipped setting back
 * afterwards.
 */
package fr.m2m.hal.platform.portable.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.IHardwareRevision.Revision;
import fr.m2m.hal.platform.portable.gekko.PlatformGekkoNormalProperties;
import fr.m2m.hal.platform.portable.iguana.PlatformIguanaProperties;
import fr.m2m.hal.platform.portable.mantis.PlatformMantisProperties;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamanderProperties;

/** Loads the shipped platform.properties of each family (hwIdentification: revisions 0). */
class PlatformGekkoGenericPropertiesTest {

    /**
     * A relative path, so these tests must run with the project directory as the working
     * directory.
     */
    static final File ROOT = new File("registry/PlatformPortable");

    /**
     * Returns the instance it was given, after load, so the typed subclass stays usable in
     * assertions.
     */
    static <P extends PlatformGekkoGenericProperties> P load(final P properties, final String family) {
        properties.load(new File(ROOT, family + "/platform.properties"));
        return properties;
    }

    @Test
    void eachFamilyDerivesItsPulseTensionsPerGroup() {
        final PlatformGekkoGenericProperties gekko = load(new PlatformGekkoNormalProperties(false, EnumMuxUS.MUX_64x64), "Gen1/Gekko");
        // Gekko reads four pulse tension groups; group 3 ranges from 10 up to a firmware setting
        // of 100.
        assertEquals(4, gekko.getPaPulseTensionGroupCount());
        assertEquals(10, gekko.getPaPulseTensionMinPerGroup(3));
        assertEquals(100, gekko.getPaPulseTensionMaxPerGroupSettingFw(3));

        final PlatformGekkoGenericProperties mantis = load(new PlatformMantisProperties(false, EnumMuxUS.MUX_16x64), "Gen1/Mantis");
        assertEquals(2, mantis.getPaPulseTensionGroupCount());
        assertEquals(100, mantis.getPaPulseTensionMaxPerGroup(1));

        // Salamander and Iguana split the PA tension between their two groups.
        final PlatformGekkoGenericProperties salamander = load(new PlatformSalamanderProperties(EnumMuxUS.MUX_64x128, false), "Gen1/Salamander");
        assertEquals(100, salamander.getPaPulseTensionMaxPerGroup(0));
        assertEquals(10, salamander.getPaPulseTensionMinPerGroup(1));

        final PlatformIguanaProperties iguana = load(new PlatformIguanaProperties(EnumMuxUS.MUX_64x64, false), "Gen2/Iguana");
        assertEquals(100, iguana.getPaPulseTensionMaxPerGroupSettingFw(1));

        // An unknown battery reference falls back to the DEFAULT level.
        assertEquals(55, iguana.getBatteryTemperatureWarningLevel("unknown"));
    }

    @Test
    void theMuxMustFitTheChannelCountsOfTheFile() {
        final EnumMuxUS mux = EnumMuxUS.MUX_32x128;
        // The reception channel maximum comes from the mux given to the constructor, checked
        // against the file.
        final PlatformGekkoGenericProperties salamander = load(new PlatformSalamanderProperties(mux, false), "Gen1/Salamander");
        assertEquals(mux.getCountOfPAChannelReceptionMax(), salamander.getCountOfPAChannelReceptionMax());
        final HALInternalException e = assertThrows(HALInternalException.class,
                () -> load(new PlatformMantisProperties(false, EnumMuxUS.MUX_64x64), "Gen1/Mantis"));
        assertEquals("Incoherent count of PA channel emission", e.getMessage());
    }

    @Test
    void aMissingKeyIsRejected(@TempDir final Path dir) throws IOException {
        final Path file = dir.resolve("platform.properties");
        // Copies the shipped Gekko file without its PrfMax line, so the only difference is the
        // missing key.
        Files.write(file, Files.readAllLines(new File(ROOT, "Gen1/Gekko/platform.properties").toPath()).stream()
                .filter(line -> !line.startsWith("PrfMax=")).toList());
        final PlatformGekkoNormalProperties properties = new PlatformGekkoNormalProperties(false, EnumMuxUS.MUX_64x64);
        assertThrows(IllegalArgumentException.class, () -> properties.load(file.toFile()));
    }

    @Test
    void revisionsAreLookedUpFromTheHardwareIdentification(@TempDir final Path dir) throws IOException {
        final PlatformGekkoGenericProperties gekko = load(new PlatformGekkoNormalProperties(false, EnumMuxUS.MUX_64x64), "Gen1/Gekko");
        // With the shipped identification every revision is 0, which reads as revision A.
        assertEquals(Revision.A, gekko.getRevision());
        // Cut sensor revision A selects the RevA temperature levels.
        assertEquals(70, gekko.getSystemTemperatureWarningLevel());
        // The OS properties get their revision from the same identification.
        assertEquals(Revision.A, gekko.getOSProperties().getRevision());

        // The shipped file setting is saved so the finally block can restore it for later tests.
        final String shipped = System.getProperty(HwIdentification.FILE_PROPERTY);
        try {
            // Platform revision 3 reads as D; 4 is outside the accepted range and rejected with
            // this message.
            assertEquals(Revision.D, withPlatformRevision(dir, 3).getRevision());
            final HALInternalException e = assertThrows(HALInternalException.class, () -> withPlatformRevision(dir, 4));
            assertEquals("Invalid platform revision", e.getMessage());
        } finally {
            System.setProperty(HwIdentification.FILE_PROPERTY, shipped);
            // release() is called again after the restore, so later tests do not see the generated
            // file.
            HwIdentification.get().release();
        }
    }

    private static PlatformIguanaProperties withPlatformRevision(final Path dir, final int revision) throws IOException {
        final Path file = dir.resolve("hw" + revision + ".properties");
        // A minimal identification file: all revisions are 0 except the platform revision under
        // test.
        Files.writeString(file, "Platform=IGUANA\nMuxUS=MUX_64x64\nCPURevision=0\nOSRevision=0\nPlatformRevision=" + revision
                + "\nTemperatureCutSensorRevision=0\n");
        System.setProperty(HwIdentification.FILE_PROPERTY, file.toString());
        // release() runs after the property points at the new file and before the properties are
        // built, so the revision they report comes from this file.
        HwIdentification.get().release();
        return new PlatformIguanaProperties(EnumMuxUS.MUX_64x64, false);
    }
}
