// Stand-in for outside code: the software version helpers of the host application
// (fr.cea.impact.util), written from the HAL's calls.
package fr.cea.impact.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionTools {

    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(?:\\s*b(\\d+))?");

    /** Parses "major.minor.hotfix" with an optional build "b<n>", e.g. "4.0.2 b5". */
    public static VersionId getSoftwareVersionId(final String version) {
        final Matcher m = VERSION.matcher(version.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Invalid software version: " + version);
        }
        return new VersionId(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)), m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
    }

    public static class VersionId {
        private final int major;
        private final int minor;
        private final int hotfix;
        private final int build;

        VersionId(final int major, final int minor, final int hotfix, final int build) {
            this.major = major;
            this.minor = minor;
            this.hotfix = hotfix;
            this.build = build;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public int getHotfix() {
            return hotfix;
        }

        /** A number ordered like (major, minor, hotfix, build); minor, hotfix below 1000, build below 100000. */
        public long getId() {
            return ((major * 1000L + minor) * 1000L + hotfix) * 100000L + build;
        }
    }
}
