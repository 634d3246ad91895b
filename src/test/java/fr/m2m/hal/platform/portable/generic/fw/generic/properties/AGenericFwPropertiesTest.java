/*
 * Loads each shipped firmware folder through its family's properties class and checks what the
 * flash slot lookup relies on. For each row, the category a SlotInfo derives from the firmware's
 * version and timestamp must equal the family's category index; the timestamp must be positive,
 * the frame version 13 and the high protect count above the low one. The packed
 * version-and-timestamp key must also be unique within each family folder.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.properties.GekkoFwATFMProperties;
import fr.m2m.hal.platform.portable.gekko.fw.standard.properties.GekkoFwStandardProperties;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.properties.GekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.generic.controller.SlotInfo;
import fr.m2m.hal.platform.portable.iguana.fw.autotest.properties.IguanaFwAutoTestProperties;
import fr.m2m.hal.platform.portable.iguana.fw.standard.properties.IguanaFwStandardProperties;
import fr.m2m.hal.platform.portable.iguana.fw.tfm.properties.IguanaFwTFMProperties;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider.FwGroup;
import fr.m2m.hal.platform.portable.mantis.fw.standard.properties.MantisFwStandardProperties;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.properties.MantisFwTFMProperties;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.properties.SalamanderFwATFMProperties;
import fr.m2m.hal.platform.portable.salamander.fw.standard.properties.SalamanderFwStandardProperties;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.properties.SalamanderFwTFMProperties;

/** Loads every shipped firmware folder through its family's properties class. */
class AGenericFwPropertiesTest {

    /**
     * Reads fw.properties then fw_auto_generated.properties from
     * registry/PlatformPortable/<family>/FW<category>, relative to the working directory, and
     * returns the same object so calls can chain.
     */
    static <P extends AGenericFwProperties> P load(final P properties, final String family, final String category) {
        final File dir = new File("registry/PlatformPortable/" + family + "/FW" + category);
        properties.load(new File(dir, "fw.properties"), new File(dir, "fw_auto_generated.properties"));
        return properties;
    }

    @Test
    void everyFirmwareCarriesItsFamilysCategoryIndexAndADistinctSlotKey() {
        // family, category, properties, category index of the family's getCategoryIndex
        final Object[][] firmwares = {
            { "Gen1/Gekko", "STANDARD", new GekkoFwStandardProperties(), 2 },
            { "Gen1/Gekko", "TFM", new GekkoFwTFMProperties(), 4 },
            { "Gen1/Gekko", "ATFM", new GekkoFwATFMProperties(), 1 },
            { "Gen1/Mantis", "STANDARD", new MantisFwStandardProperties(), 2 },
            { "Gen1/Mantis", "TFM", new MantisFwTFMProperties(), 3 },
            { "Gen1/Salamander", "STANDARD", new SalamanderFwStandardProperties(), 2 },
            { "Gen1/Salamander", "TFM", new SalamanderFwTFMProperties(), 4 },
            { "Gen1/Salamander", "ATFM", new SalamanderFwATFMProperties(), 1 },
            { "Gen2/Iguana", "STANDARD", new IguanaFwStandardProperties(), 2 },
            { "Gen2/Iguana", "TFM", new IguanaFwTFMProperties(), 4 },
            { "Gen2/Iguana", "AUTOTEST", new IguanaFwAutoTestProperties(), 0 },
        };
        // Keys seen so far, per family folder; the same key in two families is allowed.
        final Map<String, Set<Long>> keys = new HashMap<>();
        for (final Object[] fw : firmwares) {
            final IHALFirmwareProperties p = load((AGenericFwProperties) fw[2], (String) fw[0], (String) fw[1]);
            // Group and slot index are the same in every row, so only version and timestamp differ
            // between the slots compared.
            final SlotInfo slot = new SlotInfo(FwGroup.Applicative, 0, p.getFwVersion(), p.getFwTimestamp());
            assertEquals(fw[3], slot.getCategory(), fw[0] + " " + fw[1]);
            assertTrue(p.getFwTimestamp() > 0);
            assertEquals(13, p.getFrameVersion());
            assertTrue(p.getRbProtectFrameCountHigh() > p.getRbProtectFrameCountLow());
            // Version in the upper 32 bits, timestamp in the lower: version 0x0201 gives
            // 0x0000020100000000 | timestamp. Set.add returns false on a repeat, failing the
            // assertion.
            assertTrue(keys.computeIfAbsent((String) fw[0], f -> new HashSet<>())
                    .add(((long) p.getFwVersion() << 32) | p.getFwTimestamp()));
        }
        // VERSION is bare hexadecimal.
        final IHALFirmwareProperties standard = load(new GekkoFwStandardProperties(), "Gen1/Gekko", "STANDARD");
        // 0x0201 is 513; the same digits read as decimal would give 201.
        assertEquals(0x0201, standard.getFwVersion());
    }
}
