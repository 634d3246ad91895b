package fr.m2m.hal.platform.portable.iguana.fw.autotest.tools;

import fr.m2m.hal.fw.tools.autotest.IFwAutoTestTools;
import fr.m2m.hal.platform.IPlatformTools;

/**
 * The iguana fw tools.
 */
public class IguanaFwAutoTestTools implements IFwAutoTestTools {

	/** The platform tools. */
	private final IPlatformTools platformTools;

	/**
	 * Instantiates a new iguana fw tools.
	 *
	 * @param platformTools the platform tools
	 */
	public IguanaFwAutoTestTools(final IPlatformTools platformTools) {
		super();

		// The reference is kept as given, without a null check, and getPlatformTools returns that
		// same reference.
		this.platformTools = platformTools;
	}

	/**
	 * Gets the platform tools.
	 *
	 * @return the platform tools
	 */
	public IPlatformTools getPlatformTools() {
		return this.platformTools;
	}
}
