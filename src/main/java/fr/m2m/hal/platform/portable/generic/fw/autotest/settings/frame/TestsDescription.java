/*
 * Reads semicolon-separated test descriptions from a CSV file and indexes them first by GroupTest
 * and then by result id, so the number of tests in each group can be queried. load must run before
 * countOf returns anything but 0. Calling load again adds to the same maps, so any row reloaded
 * for the same group throws as a duplicate. Each row is kept as a TestDescription inside the
 * ComponentTest of its group.
 */
package fr.m2m.hal.platform.portable.generic.fw.autotest.settings.frame;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest.GroupTest;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TestsDescription {

	/**
	 * Holds at most one ComponentTest per group, created by load on the first row that names that
	 * group.
	 */
	private final Map<GroupTest, ComponentTest> componentTests;

	public TestsDescription() {
		componentTests = new HashMap<GroupTest, TestsDescription.ComponentTest>();
	}

	public int countOf(GroupTest groupTest) {
		ComponentTest componentTest = componentTests.get(groupTest);
		if (componentTest == null) {
			return 0;
		}
		return componentTest.countOfTests();
	}

	public void load(String csvFileName) {
		try (BufferedReader bufferReader = new BufferedReader(new FileReader(csvFileName))) {
			String line;
			while ((line = bufferReader.readLine()) != null) {
				// Blank lines and lines starting with # are skipped. A line of only spaces is not
				// empty, so it reaches the token check and fails.
				if (line.isEmpty() == false && line.startsWith("#") == false) {
					// String.split drops trailing empty fields. A row whose last fields are empty
					// therefore yields fewer than 11 tokens and is rejected.
					String tokens[] = line.split(";");
					int nbTokens = tokens.length;
					if (nbTokens != 11) {
						throw new HALInternalException("nbTokens = " + nbTokens + " != 11");
					}
					// An unknown group name makes valueOf throw IllegalArgumentException, and a
					// non-numeric id makes Integer.valueOf throw NumberFormatException. Neither is
					// wrapped, because only IOException is caught below.
					GroupTest groupTest = GroupTest.valueOf(tokens[0]);
					Integer componentTestId = Integer.valueOf(tokens[1]);
					ComponentTest componentTest = componentTests.get(groupTest);
					// The component id is taken from the first row of a group. tokens[1] on later
					// rows of that group is ignored.
					if (componentTest == null) {
						componentTest = new ComponentTest(groupTest, componentTestId);
						componentTests.put(groupTest, componentTest);
					}
					componentTest.insert(tokens);
				}
			}
		} catch (IOException e) {
			// A missing file surfaces here too, since FileNotFoundException is an IOException.
			throw new HALInternalException(e);
		}
	}

	public static class ComponentTest {

		private final GroupTest groupTest;
		private final int testId;
		private final Map<Integer, TestDescription> tests;

		public ComponentTest(GroupTest groupTest, int testId) {
			this.groupTest = groupTest;
			this.testId = testId;
			tests = new HashMap<Integer, TestsDescription.TestDescription>();
		}

		public int countOfTests() {
			return tests.size();
		}

		/**
		 * tokens[2] is the description and tokens[3] the result id. tokens[4] to tokens[10] pass
		 * to TestDescription in column order.
		 */
		public void insert(String[] tokens) {
			String testDescription = tokens[2];
			Integer resultId = Integer.valueOf(tokens[3]);
			// A result id must be unique within its group, but the same id may appear in different
			// groups.
			if (tests.containsKey(resultId)) {
				throw new HALInternalException("Result id duplicated!");
			}
			TestDescription description = new TestDescription(testDescription, resultId, tokens[4], tokens[5], tokens[6],
					tokens[7], tokens[8], tokens[9], tokens[10]);
			tests.put(resultId, description);
		}
	}

	/**
	 * One CSV row. The data type, ranges and unit stay unparsed strings.
	 */
	public static class TestDescription {

		private final String description;
		private final int resultId;
		private final String resultDescription;
		private final String dataType;
		private final String rangeMin;
		private final String rangeMax;
		private final String rangeValidityMin;
		private final String rangeValidityMax;
		private final String unit;

		public TestDescription(String description, int resultId, String resultDescription, String dataType, String rangeMin,
				String rangeMax, String rangeValidityMin, String rangeValidityMax, String unit) {
			this.description = description;
			this.resultId = resultId;
			this.resultDescription = resultDescription;
			this.dataType = dataType;
			this.rangeMin = rangeMin;
			this.rangeMax = rangeMax;
			this.rangeValidityMin = rangeValidityMin;
			this.rangeValidityMax = rangeValidityMax;
			this.unit = unit;
		}
	}
}
