/*
 * Computes the block sizes of a version-13 frame for autotest firmware on the Iguana platform. The
 * constructor rejects other platforms and then fills a TestsDescription from a CSV file, picking
 * the directory from the platform revision. Only the autotest block can have a nonzero size. That
 * size comes from the test groups enabled in the settings and from how many tests the CSV lists
 * for each group. The shot, FMC and SW blocks are always zero.
 */
package fr.m2m.hal.platform.portable.generic.fw.autotest.settings.frame;

import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.AGenericFrameSize;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest.GroupTest;

import java.io.File;

public class IguanaFwAutotestFrameSizeV13 extends AGenericFrameSize {

	private final TestsDescription testsDescription;
	
	/**
	 * Header size that FrameCharacterizer gives for frame version 13; it is computed once per
	 * instance, when the instance is built.
	 */
	private final int FRAME_HEADER_SIZE = FrameCharacterizer.getHeaderSize(13);

	public IguanaFwAutotestFrameSizeV13() {
		
		testsDescription = new TestsDescription();

		// IGUANA and IGUANA_EMU are both accepted. The check runs before load, so on any other
		// platform no file is opened.
		if (HwIdentification.get().getPlatform() != EnumPlatform.IGUANA && HwIdentification.get().getPlatform() != EnumPlatform.IGUANA_EMU) {
			throw new HALInternalException("Bad platform; Only on Iguana");
		}

		// Resolves to GEK_HAL_HOME/PlatformPortable/Gen2/<dir>/FWAUTOTEST/testsDescription.csv. If
		// the variable is unset, getenv returns null and File treats the rest as a path relative
		// to the working directory.
		String csvFileName = new File(System.getenv("GEK_HAL_HOME"), "PlatformPortable/Gen2/" + getPlatformDirName()
				+ "/FWAUTOTEST/testsDescription.csv").getAbsolutePath();
		testsDescription.load(csvFileName);
	}

	private static String getPlatformDirName() {
		int igRev = HwIdentification.get().getPlatformRevision();
		final String pfDir;
		// Revisions 0 and 1 share the plain directory "Iguana". Higher revisions get a letter
		// counted from A at revision 1: revision 2 gives "Iguana_RevB" and revision 3 gives
		// "Iguana_RevC".
		switch (igRev) {
		case 0:
			pfDir = "Iguana";
			break;

		case 1:
			pfDir = "Iguana";
			break;

		default:
			pfDir = "Iguana" + "_Rev" + (char) ('A' + (igRev - 1));
			break;
		}
		return pfDir;
	}

	@Override
	public int getFrameHeaderSize() {
		return FRAME_HEADER_SIZE;
	}

	@Override
	public int getShotBlockSize(IFullSettingsData settings) {
		return 0;
	}

	@Override
	public int getFMCBlockSize(IFullSettingsData settings) {
		return 0;
	}

	@Override
	public int getSwBlockSize(IFullSettingsData settings) {
		return 0;
	}

	@Override
	public int getAutotestBlockSize(IFullSettingsData settings) {
		// Seven 4-byte words, 28 bytes. They are added only when at least one group is enabled.
		final int headerSize = 7 * 4;
		int autotestBlockSize = 0;

		// The settings must implement IFullSettingsDataAutotest, otherwise the cast throws
		// ClassCastException.
		IFullSettingsDataAutotest settingsAutotest = (IFullSettingsDataAutotest) settings;
		// Each enabled group adds 4 bytes plus 6 bytes per test. For example, groups with 3 and 5
		// tests give (4+18)+(4+30)=56, plus the 28-byte header, for 84. With no group enabled the
		// result is 0 and no header is added. An enabled group with no CSV rows still adds 4, so
		// the header is added for it too.
		for (GroupTest groupTest : GroupTest.values()) {
			boolean rc = settingsAutotest.isTestEnabled(groupTest);
			if (true == rc) {
				autotestBlockSize += 4;
				autotestBlockSize += getTestCount(groupTest) * (6);
			}
		}

		if (autotestBlockSize > 0) {
			autotestBlockSize += headerSize;
		}

		return autotestBlockSize;
	}

	/**
	 * Number of distinct result ids loaded for the group, or 0 if the CSV never named it.
	 */
	private int getTestCount(GroupTest groupTest) {
		return testsDescription.countOf(groupTest);
	}
}
