/*
 * Extends the generic firmware properties with two double offsets, read from a PropertiesHelper by
 * enum key and exposed through getters. loadProperties must run before the getters give loaded
 * values; until then they return the Java default 0.0.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.properties;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.properties.GekkoGenericFwGenericProperties;

public abstract class GekkoGenericFwStandardProperties extends GekkoGenericFwGenericProperties implements IGekkoGenericFwStandardProperties
{
	public static enum PropertyNames
	{
		ConvGainAnaOffset, ConvGainNum1Offset
	}

	private double	convGainAnaOffset;
	private double	convGainNum1Offset;

	public GekkoGenericFwStandardProperties(int latestIndex)
	{
		super(latestIndex);
	}

	@Override
	public void loadProperties(final PropertiesHelper propertiesHelper)
	{
		// The parent loads its own properties first, so the two offsets are read after every
		// inherited one.
		super.loadProperties(propertiesHelper);
		convGainAnaOffset = propertiesHelper.getDouble(PropertyNames.ConvGainAnaOffset);
		convGainNum1Offset = propertiesHelper.getDouble(PropertyNames.ConvGainNum1Offset);

	}

	@Override
	public double getConvGainAnaOffset()
	{
		return convGainAnaOffset;
	}

	@Override
	public double getConvGainNum1Offset()
	{
		return convGainNum1Offset;
	}

}
