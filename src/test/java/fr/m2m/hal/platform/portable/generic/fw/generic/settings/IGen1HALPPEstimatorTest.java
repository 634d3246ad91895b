package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jna.Native;

import fr.m2m.hal.platform.portable.iguana.fw.standard.settings.IIguanaHALPPEstimator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IGen1HALPPEstimatorTest {

    private static final IGen1HALPPEstimator HALPPE = Native.load("HALPPEstimator.dll", IGen1HALPPEstimator.class, IGen1HALPPEstimator.OPTIONS);

    private static String config(final String platform, final String firmware) {
        return new File("registry/PlatformPortable/" + platform + "/" + firmware, "HALPPConfig.ini").getAbsolutePath();
    }

    @Test
    void loadsEveryShippedConfigurationAndRefusesAMissingOrInvalidOne(@TempDir final Path dir) throws IOException {
        for (String family : List.of("Gekko", "Mantis", "Salamander")) {
            assertTrue(HALPPE.HALPPE_GEN1_STD_LoadConfig(config("Gen1/" + family, "FWSTANDARD")), family);
            assertTrue(HALPPE.HALPPE_GEN1_TFM_LoadConfig(config("Gen1/" + family, "FWTFM")), family);
        }
        final IIguanaHALPPEstimator iguana = Native.load("HALPPEstimator.dll", IIguanaHALPPEstimator.class, IIguanaHALPPEstimator.OPTIONS);
        assertTrue(iguana.HALPPE_IGU_STD_LoadConfig(config("Gen2/Iguana", "FWSTANDARD")));
        assertTrue(iguana.HALPPE_IGU_TFM_LoadConfig(config("Gen2/Iguana", "FWTFM")));

        assertFalse(HALPPE.HALPPE_GEN1_STD_LoadConfig(dir.resolve("HALPPConfig.ini").toString()));
        final Path invalid = Files.writeString(dir.resolve("invalid.ini"),
                Files.readString(Path.of(config("Gen1/Gekko", "FWSTANDARD"))).replace("fir_latency = 64", "fir_latency = fast"));
        assertFalse(HALPPE.HALPPE_GEN1_STD_LoadConfig(invalid.toString()));
    }

    @Test
    void aLargerWindowOrMoreShotsTakeLongerAndAUserPrfSetsTheShotPeriod() {
        assertTrue(HALPPE.HALPPE_GEN1_STD_LoadConfig(config("Gen1/Gekko", "FWSTANDARD")));
        final double salvo = salvoDuration(20, 8, 0);
        assertTrue(salvoDuration(40, 8, 0) > salvo);
        assertTrue(salvoDuration(20, 16, 0) > salvo);
        // 100 Hz leaves 10000 us per shot, far more than the shot takes.
        assertTrue(salvoDuration(20, 8, 100) >= 8 * 10_000);
    }

    /**
     * A 50 MHz averaged and filtered salvo with a D-scan gate, as the STANDARD generator passes it
     * (material and water times in us, pulse width in ns); user PRF 0 is the maximum rate.
     */
    private static double salvoDuration(final double materialTime, final int shotCount, final double userPrfHz) {
        if (userPrfHz == 0) {
            return HALPPE.HALPPE_GEN1_STD_compute_salvo_total_process_time(materialTime, 5, 50, true, 4, true, true, true,
                    true, true, 2, true, 4, 100, shotCount);
        }
        return HALPPE.HALPPE_GEN1_STD_compute_salvo_total_process_time_at_user_prf(materialTime, 5, 50, true, 4, true, true,
                true, true, true, 2, true, 4, 100, shotCount, userPrfHz);
    }
}
