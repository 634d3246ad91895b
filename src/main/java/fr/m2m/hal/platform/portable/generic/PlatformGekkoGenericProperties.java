/*
 * Holds the limits, thresholds and capability objects of a portable platform, combining values
 * read from a properties file with hardware identification read at construction. The constructor
 * fixes the platform and temperature-sensor revisions, the calibration date and the touch screen,
 * CPU and OS capability objects. load or loadProperties must run before the numeric getters are
 * used, since until then they return Java defaults (zero or false) and the battery temperature
 * maps are empty. loadProperties also checks the multiplexer's PA channel counts against the
 * file's limits and fills per-battery temperature maps, whose getters fall back to a "DEFAULT"
 * entry.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.cea.impact.core.LogSettings;
import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.ICPUProperties;
import fr.m2m.hal.platform.IGPUProperties;
import fr.m2m.hal.platform.IOSProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.ITouchScreenProperties;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply createOSProperties and convertTemperatureCutSensorRevision; all other
 * behaviour and stored state live here.
 */
public abstract class PlatformGekkoGenericProperties implements IPlatformProperties
{
	/**
	 * When true, the touch screen object reports no capability and the CPU object uses revision
	 * -1, which maps to Revision.B.
	 */
	private final boolean useEmulation;
	private final ITouchScreenProperties touchScreenProperties;
	private final ICPUProperties cpuProperties;
	private final IOSProperties osProperties;

	/**
	 * These numeric limits stay at zero until loadProperties assigns them from the file.
	 */
	private int countOfCoderMax;
	private int countOfPAChannelMax;
	private int countOfPAChannelReceptionMax;
	private int countOfPAChannelEmissionMax;
	private int countOfConvChannelMax;
	private int countOfConvChannelEmissionMax;
	private int countOfConvChannelReceptionMax;
	private int countOfCustomChannelTofdMax;
	private double storageSpeedMax;
	private double storageReservedFreeSpaceSize;
	private double physicalMemoryReservedFreeSpaceSize;
	private double pagingFileReservedFreeSpaceSize;
	private double fifoFrameUnprocessedSizeMax;
	private double fifoFrameProcessedSizeMax;
	private double fifoFameToWriteSizeMax;
	private int frameSimulataneousUpdatedCountMax;
	private double monoFIRFreqMin;
	private double monoFIRFreqMax;
	private double paFIRFreqMin;
	private double paFIRFreqMax;

	/**
	 * Both revisions come from HwIdentification integers used as indexes into Revision.values(),
	 * so 0 maps to the first constant.
	 */
	private final Revision platformRevision;
	private final Revision temperatureCutSensorRevision;

	/**
	 * Null when the hardware reports no calibration; isCalibrated depends on that.
	 */
	private final Date calibrationDate;
	private double prfMin;
	private double prfMax;
	private double paPulseTensionMin;
	private double paPulseTensionMax;
	private double paPulseTensionMinSettingFw;
	private double paPulseTensionMaxSettingFw;
	private double convPulseTensionMin;
	private double convPulseTensionMax;
	private double convPulseTensionMinSettingFw;
	private double convPulseTensionMaxSettingFw;
	private int convHTModuleCount;

	/**
	 * Supplies the PA emission and reception counts that the public getters return; the file
	 * values of the same name only act as upper bounds.
	 */
	private final EnumMuxUS enumMuxUS;

	private int batteryFullLevel;
	private int batteryWarningLevel;
	private int batteryCriticalLevel;
	private int batteryShutdownLevel;
	/**
	 * Two threshold pairs are kept, and the system temperature getters pick one according to
	 * temperatureCutSensorRevision.
	 */
	private double systemTemperatureWarningLevel_cutSensorRevA;
	private double systemTemperatureShutdownLevel_cutSensorRevA;
	private double systemTemperatureWarningLevel_cutSensorRevB;
	private double systemTemperatureShutdownLevel_cutSensorRevB;
	/**
	 * Keys are upper-cased battery references. The getters also store a looked-up fallback under
	 * any reference missing from the map.
	 */
	private final Map<String, Double> batteryTemperatureShutdownLevelMap = new HashMap<String, Double>();
	private final Map<String, Double> batteryTemperatureWarningLevelMap = new HashMap<String, Double>();

	private boolean enableGainConvCalibrationLegacy;
	private boolean allowTFMDoubleBankMode;

	private double paPulseWidthMin;
	private double paPulseWidthMax;
	private double paPulseWidthResolution;
	private double convPulseWidthMin;
	private double convPulseWidthMax;
	private double convPulseWidthResolution;

	/*
	 * 	Properties Name
	 */
	public enum PropertyNames
	{
		/**
		 * Each constant is passed to the typed PropertiesHelper getters in loadProperties to fetch
		 * its value.
		 */
		CountOfCoderMax,
		CountOfPAChannelMax,
		CountOfPAChannelReceptionMax,
		CountOfPAChannelEmissionMax,
		CountOfConvChannelMax,
		CountOfConvChannelEmissionMax,
		CountOfConvChannelReceptionMax,
		CountOfCustomChannelTofdMax,
		StorageSpeedMax,
		StorageReservedFreeSpaceSize,
		PhysicalMemoryReservedFreeSpaceSize,
		PagingFileReservedFreeSpaceSize,
		FifoFrameUnprocessedSizeMax,
		FifoFrameProcessedSizeMax,
		FifoFameToWriteSizeMax,
		FrameSimulataneousUpdatedCountMax,
		MonoFIRFreqMin,
		MonoFIRFreqMax,
		PaFIRFreqMin,
		PaFIRFreqMax,
		FIRFreqMinEnableIIR,

		PaPulserIntensityMax,
		PaPulserGroupIntensityMax,
		ConvPulserIntensityMax,

		ApodizationEnabled,
		ApodizationCoafA4,
		ApodizationCoafA3,
		ApodizationCoafA2,
		ApodizationCoafA1,
		ApodizationCoafA0,

		PrfMin,
		PrfMax,
		PaPulseTensionMin,
		PaPulseTensionMax,
		PaPulseTensionMin_SettingFw,
		PaPulseTensionMax_SettingFw,
		PaPulseTensionMin_50Ohm,
		PaPulseTensionMax_50Ohm,
		PaPulseTensionMin_50Ohm_SettingFw,
		PaPulseTensionMax_50Ohm_SettingFw,
		ConvPulseTensionMin,
		ConvPulseTensionMax,
		ConvPulseTensionMin_SettingFw,
		ConvPulseTensionMax_SettingFw,
		ConvHTModuleCount,

		BatteryFullLevel,
		BatteryWarningLevel,
		BatteryCriticalLevel,
		BatteryShutdownLevel,
		SystemTemperatureWarningLevel_CutSensorRevA,
		SystemTemperatureShutdownLevel_CutSensorRevA,
		SystemTemperatureWarningLevel_CutSensorRevB,
		SystemTemperatureShutdownLevel_CutSensorRevB,
		EnableGainConvCalibrationLegacy,
		AllowTFMDoubleBankMode,
		UseCharge50Ohm,

		PaPulseWidthMin,
		PaPulseWidthMax,
		PaPulseWidthResolution,
		ConvPulseWidthMin,
		ConvPulseWidthMax,
		ConvPulseWidthResolution
	};

	/**
	 * A key such as "BatteryTemperatureWarningLevel_ab12" yields map key "AB12", with the text
	 * after the prefix upper-cased.
	 */
	private static String battTempShutdownLevelPrefix = "BatteryTemperatureShutdownLevel_";
	private static String battTempWarningLevelPrefix = "BatteryTemperatureWarningLevel_";

	/**
	 * Capability objects are built before the revisions are read, so the overridable
	 * createOSProperties runs before any subclass constructor body and cannot rely on subclass
	 * fields.
	 */
	public PlatformGekkoGenericProperties (boolean useEmulation, EnumMuxUS enumMuxUS)
	{
		this.useEmulation = useEmulation;
		this.enumMuxUS = enumMuxUS;

		// createTouchScreenProperties and createCPUProperties use the parameter, not the field,
		// though both hold the same value here.
		this.touchScreenProperties = createTouchScreenProperties(useEmulation);
		this.cpuProperties = createCPUProperties(useEmulation);
		this.osProperties = createOSProperties(useEmulation);

		int currentRevision = HwIdentification.get().getPlatformRevision();
		// Rejects a revision number at or beyond the count of Revision constants; the check runs
		// before indexing into values().
		if (currentRevision >= Revision.values().length) {
			throw new HALInternalException ("Invalid platform revision");
		}
		this.platformRevision = Revision.values()[currentRevision];

		int currentTempCutSensorRevision = HwIdentification.get().getTemperatureCutSensorRevision();
		if (currentTempCutSensorRevision >= Revision.values().length) {
			throw new HALInternalException ("Invalid temperatureCutSensor revision");
		}
		// The second index check follows the same rule as the platform revision check above.
		this.temperatureCutSensorRevision = Revision.values()[currentTempCutSensorRevision];

		// getCalibrationDate is only queried when isCalibrated is true; otherwise the field stays
		// null.
		this.calibrationDate = HwIdentification.get().isCalibrated() ? HwIdentification.get().getCalibrationDate() : null;
	}

	public boolean useEmulation ()
	{
		return useEmulation;
	}

	/**
	 * An IOException is rethrown as HALInternalException carrying the file's absolute path; on
	 * success parsing is delegated to loadProperties.
	 */
	public void load (File filename)
	{
		PropertiesHelper ph = new PropertiesHelper ();
		try {
			ph.load(filename);
		}
		catch (IOException e) {
			throw new HALInternalException ("Fail to load generic properties file \"" + filename.getAbsolutePath() + "\" !");
		}

		loadProperties (ph);
	}

	/**
	 * Fields are assigned in order, so an exception part way through leaves earlier fields updated
	 * and later ones unchanged. The multiplexer checks come after the PA counts they compare
	 * against.
	 */
	public void loadProperties (PropertiesHelper ph)
	{
		this.countOfCoderMax = ph.getInt(PropertyNames.CountOfCoderMax);
		this.countOfPAChannelMax = ph.getInt(PropertyNames.CountOfPAChannelMax);
		this.countOfPAChannelReceptionMax = ph.getInt(PropertyNames.CountOfPAChannelReceptionMax);
		this.countOfPAChannelEmissionMax = ph.getInt(PropertyNames.CountOfPAChannelEmissionMax);
		this.countOfConvChannelMax = ph.getInt(PropertyNames.CountOfConvChannelMax);
		this.countOfConvChannelEmissionMax = ph.getInt(PropertyNames.CountOfConvChannelEmissionMax);
		this.countOfConvChannelReceptionMax = ph.getInt(PropertyNames.CountOfConvChannelReceptionMax);
		this.countOfCustomChannelTofdMax = ph.getInt(PropertyNames.CountOfCustomChannelTofdMax);
		this.storageSpeedMax = ph.getDouble(PropertyNames.StorageSpeedMax);
		this.storageReservedFreeSpaceSize = ph.getDouble(PropertyNames.StorageReservedFreeSpaceSize);
		this.physicalMemoryReservedFreeSpaceSize = ph.getDouble(PropertyNames.PhysicalMemoryReservedFreeSpaceSize);
		this.pagingFileReservedFreeSpaceSize = ph.getDouble(PropertyNames.PagingFileReservedFreeSpaceSize);
		this.fifoFrameUnprocessedSizeMax = ph.getDouble(PropertyNames.FifoFrameUnprocessedSizeMax);
		this.fifoFrameProcessedSizeMax = ph.getDouble(PropertyNames.FifoFrameProcessedSizeMax);
		this.fifoFameToWriteSizeMax = ph.getDouble(PropertyNames.FifoFameToWriteSizeMax);
		this.frameSimulataneousUpdatedCountMax = ph.getInt(PropertyNames.FrameSimulataneousUpdatedCountMax);
		this.monoFIRFreqMin = ph.getDouble(PropertyNames.MonoFIRFreqMin);
		this.monoFIRFreqMax = ph.getDouble(PropertyNames.MonoFIRFreqMax);
		this.paFIRFreqMin = ph.getDouble(PropertyNames.PaFIRFreqMin);
		this.paFIRFreqMax = ph.getDouble(PropertyNames.PaFIRFreqMax);

		this.prfMin = ph.getDouble(PropertyNames.PrfMin);
		this.prfMax = ph.getDouble(PropertyNames.PrfMax);

		this.paPulseTensionMin = ph.getDouble(PropertyNames.PaPulseTensionMin);
		this.paPulseTensionMax = ph.getDouble(PropertyNames.PaPulseTensionMax);
		this.paPulseTensionMinSettingFw = ph.getDouble(PropertyNames.PaPulseTensionMin_SettingFw);
		this.paPulseTensionMaxSettingFw = ph.getDouble(PropertyNames.PaPulseTensionMax_SettingFw);
		this.paPulseWidthMin = ph.getDouble(PropertyNames.PaPulseWidthMin);
		this.paPulseWidthMax = ph.getDouble(PropertyNames.PaPulseWidthMax);
		this.paPulseWidthResolution = ph.getDouble(PropertyNames.PaPulseWidthResolution);
		this.convPulseWidthMin = ph.getDouble(PropertyNames.ConvPulseWidthMin);
		this.convPulseWidthMax = ph.getDouble(PropertyNames.ConvPulseWidthMax);
		this.convPulseWidthResolution = ph.getDouble(PropertyNames.ConvPulseWidthResolution);
		this.convPulseTensionMin = ph.getDouble(PropertyNames.ConvPulseTensionMin);
		this.convPulseTensionMax = ph.getDouble(PropertyNames.ConvPulseTensionMax);
		this.convPulseTensionMinSettingFw = ph.getDouble(PropertyNames.ConvPulseTensionMin_SettingFw);
		this.convPulseTensionMaxSettingFw = ph.getDouble(PropertyNames.ConvPulseTensionMax_SettingFw);
		this.convHTModuleCount = ph.getInt(PropertyNames.ConvHTModuleCount);

		// For example, a multiplexer needing 64 emission channels with
		// CountOfPAChannelEmissionMax=32 in the file throws here, before any battery or
		// temperature value is read.
		if (this.enumMuxUS.getCountOfPAChannelEmissionMax() > this.countOfPAChannelEmissionMax)
			throw new HALInternalException ("Incoherent count of PA channel emission");
		if (this.enumMuxUS.getCountOfPAChannelReceptionMax() > this.countOfPAChannelReceptionMax)
			throw new HALInternalException ("Incoherent count of PA channel reception");

		this.batteryFullLevel = ph.getInt(PropertyNames.BatteryFullLevel);
		this.batteryWarningLevel = ph.getInt(PropertyNames.BatteryWarningLevel);
		this.batteryCriticalLevel = ph.getInt(PropertyNames.BatteryCriticalLevel);
		this.batteryShutdownLevel = ph.getInt(PropertyNames.BatteryShutdownLevel);

		// The four system thresholds are stored as they are; selection between revision A and B
		// happens in the getters.
		this.systemTemperatureWarningLevel_cutSensorRevA = (double)ph.getDouble(PropertyNames.SystemTemperatureWarningLevel_CutSensorRevA);
		this.systemTemperatureShutdownLevel_cutSensorRevA = (double)ph.getDouble(PropertyNames.SystemTemperatureShutdownLevel_CutSensorRevA);
		this.systemTemperatureWarningLevel_cutSensorRevB = (double)ph.getDouble(PropertyNames.SystemTemperatureWarningLevel_CutSensorRevB);
		this.systemTemperatureShutdownLevel_cutSensorRevB = (double)ph.getDouble(PropertyNames.SystemTemperatureShutdownLevel_CutSensorRevB);

		// Battery temperature levels are keyed by battery reference after the prefix
		Enumeration<?> keys = ph.propertyNames();
		// Scans every property name, not just the enumerated ones. Entries from an earlier call
		// remain in the maps, and a repeated reference overwrites its previous value.
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.startsWith(battTempWarningLevelPrefix)) {
				// Double.valueOf throws NumberFormatException when the value is not numeric, and
				// the booleans below are then left unread.
				batteryTemperatureWarningLevelMap.put(removePrefix(key, battTempWarningLevelPrefix).toUpperCase(), Double.valueOf(ph.getProperty(key)));
			}
			if (key.startsWith(battTempShutdownLevelPrefix)) {
				batteryTemperatureShutdownLevelMap.put(removePrefix(key, battTempShutdownLevelPrefix).toUpperCase(), Double.valueOf(ph.getProperty(key)));
			}
		}

		// Read after the battery temperature scan, so they are only updated if every temperature
		// value parsed.
		this.enableGainConvCalibrationLegacy = ph.getBool (PropertyNames.EnableGainConvCalibrationLegacy);
		this.allowTFMDoubleBankMode = ph.getBool(PropertyNames.AllowTFMDoubleBankMode);
	}

	/*
	 *	Abstract Factories
	 */
	private ITouchScreenProperties createTouchScreenProperties(boolean useEmulation) {
		// The anonymous object captures the constructor argument, so its answers are fixed at
		// construction.
		return new ITouchScreenProperties()
		{
			public boolean hasLinearizationMode ()
			{
				// Linearization and calibration modes are only reported on real hardware.
				return (!useEmulation);
			}

			public boolean hasCalibrationMode ()
			{
				return (!useEmulation);
			}

			public boolean hasTouchScreen ()
			{
				if (useEmulation)
					return false;

				boolean hasTouch = true;

				// Compares the raw revision integer rather than the Revision enum. IGUANA at
				// revision 1 reports no touch screen, and every other non-emulated platform
				// reports one.
				if ((HwIdentification.get().getPlatform() == EnumPlatform.IGUANA) && (HwIdentification.get().getPlatformRevision() == 0x1))
					hasTouch = false;

				return hasTouch;
			}
		};
	}

	private ICPUProperties createCPUProperties(boolean useEmulation) {
		return new ICPUProperties()
		{
			// Computed once when the object is created; -1 marks emulation and avoids querying the
			// hardware.
			public final int cpuRevision = (useEmulation ? -1 : HwIdentification.get().getCPURevision());

			public Revision getRevision() {
				// Mapping: 0 or 1 gives A, 2 or the emulation value -1 gives B, and any other
				// number, for example 3 or 7, gives C.
				switch (cpuRevision) {
					case  0:
					case  1: return Revision.A;
					case  2:
					case -1: return Revision.B;
					default: return Revision.C;
				}
			}
		};
	}

	/**
	 * Invoked from the base constructor, so implementations see only the argument and base-class
	 * state already set.
	 */
	public abstract IOSProperties createOSProperties(boolean useEmulation);

	/*
	 *	Properties Accessors
	 */
	public ITouchScreenProperties getTouchScreenProperties() {
		return touchScreenProperties;
	}

	public ICPUProperties getCPUProperties() {
		return this.cpuProperties;
	}

	public IOSProperties getOSProperties() {
		return this.osProperties;
	}

	/**
	 * @return max count of coder channels
	 */
	public int getCountOfCoderMax() {
		return this.countOfCoderMax;
	}

	/**
	 * @return max count of UT channels
	 */
	@Override
	public int getCountOfPAChannelMax() {
		return this.countOfPAChannelMax;
	}

	/**
	 * @return max count of multiplexed UT emission channels
	 */
	@Override
	public int getCountOfPAChannelEmissionMax() {
		// Returns the multiplexer's count, which loadProperties has checked does not exceed the
		// file's limit.
		return this.enumMuxUS.getCountOfPAChannelEmissionMax();
	}

	/**
	 * @return max count of multiplexed UT reception channels
	 */
	@Override
	public int getCountOfPAChannelReceptionMax() {
		return this.enumMuxUS.getCountOfPAChannelReceptionMax();
	}

	@Override
	public int getCountOfMUXPAChannelReceptionMax () {
		return this.countOfPAChannelReceptionMax;
	}

	/**
	 * @return max count of conventionnal channels
	 */
	public int getCountOfConvChannelMax() {
		return this.countOfConvChannelMax;
	}

	/**
	 * @return max count of conventionnal emission channels
	 */
	@Override
	public int getCountOfConvChannelEmissionMax() {
		return this.countOfConvChannelEmissionMax;
	}

	/**
	 * @return max count of conventionnal reception channels
	 */
	@Override
	public int getCountOfConvChannelReceptionMax() {
		return this.countOfConvChannelReceptionMax;
	}

	/**
	 * @return maximum storage speed
	 */
	@Override
	public double getStorageSpeedMax()
	{
		return storageSpeedMax;
	}

	/**
	 * Returns the value read from StorageReservedFreeSpaceSize.
	 */
	public double getStorageReservedSize()
	{
		return storageReservedFreeSpaceSize;
	}

	@Override
	public double getPhysicalMemoryReservedFreeSpaceSize()
	{
		return physicalMemoryReservedFreeSpaceSize;
	}

	public double getPagingFileReservedFreeSpaceSize()
	{
		return pagingFileReservedFreeSpaceSize;
	}


	@Override
	public double getFifoFrameUnprocessedSizeMax()
	{
		return fifoFrameUnprocessedSizeMax;
	}

	@Override
	public double getFifoFrameProcessedSizeMax()
	{
		return fifoFrameProcessedSizeMax;
	}

	@Override
	public double getFifoFameToWriteSizeMax()
	{
		return fifoFameToWriteSizeMax;
	}

	public int getFrameSimulataneousUpdatedCountMax()
	{
		return frameSimulataneousUpdatedCountMax;
	}

	@Override
	public double getMonoFIRFreqMin() {
		return monoFIRFreqMin; 
	}

	@Override
	public double getMonoFIRFreqMax() {
		return monoFIRFreqMax; 
	}

	@Override
	public double getPaFIRFreqMin() {
		return paFIRFreqMin; 
	}

	@Override
	public double getPaFIRFreqMax() {
		return paFIRFreqMax; 
	}

	/**
	 * Fixed at construction from the hardware platform revision; loading properties does not
	 * change it.
	 */
	public Revision getRevision() {
		return this.platformRevision;
	}

	public boolean isCalibrated() {
		return (calibrationDate != null);
	}

	public Date getCalibrationDate() {
		return calibrationDate;
	}

	@Override
	public double getPrfMin() {
		return this.prfMin;
	}

	@Override
	public double getPrfMax() {
		return this.prfMax;
	}

	public double getPaPulseTensionMin () {
		return this.paPulseTensionMin;
	}

	public double getPaPulseTensionMax () {
		return this.paPulseTensionMax;
	}

	/**
	 * The PA pulse tension is always split into two groups by the per-group getters below.
	 */
	@Override
	public int getPaPulseTensionGroupCount () {
		return 2;
	}

	@Override
	public double getPaPulseTensionMinPerGroup (int group) {
		// The group argument is ignored, and each group gets an equal share; for example, a
		// minimum of 40 gives 20 per group.
		return getPaPulseTensionMin() / (double)getPaPulseTensionGroupCount();
	}

	@Override
	public double getPaPulseTensionMaxPerGroup (int group) {
		// For example, PaPulseTensionMax=200 in the file gives 100 for either group.
		return getPaPulseTensionMax() / (double)getPaPulseTensionGroupCount();
	}

	public double getPaPulseTensionMinSettingFw () {
		return this.paPulseTensionMinSettingFw;
	}

	public double getPaPulseTensionMaxSettingFw () {
		return this.paPulseTensionMaxSettingFw;
	}

	@Override
	public double getPaPulseTensionMinPerGroupSettingFw (int group) {
		// The same equal split applies to the firmware setting values, again ignoring the group
		// argument.
		return getPaPulseTensionMinSettingFw () / (double)getPaPulseTensionGroupCount();
	}

	@Override
	public double getPaPulseTensionMaxPerGroupSettingFw (int group) {
		return getPaPulseTensionMaxSettingFw () / (double)getPaPulseTensionGroupCount();
	}
	
	@Override
	public double getConvPulseTensionMin () {
		return this.convPulseTensionMin;
	}

	@Override
	public double getConvPulseTensionMax () {
		return this.convPulseTensionMax;
	}

	@Override
	public double getConvPulseTensionMinSettingFw () {
		return this.convPulseTensionMinSettingFw;
	}

	@Override
	public double getConvPulseTensionMaxSettingFw () {
		return this.convPulseTensionMaxSettingFw;
	}

	@Override
	public int getConvHTModuleCount() {
		return this.convHTModuleCount;
	}

	public int getBatteryFullLevel() {
		return this.batteryFullLevel;
	}

	public int getBatteryWarningLevel() {
		return this.batteryWarningLevel;
	}

	public int getBatteryCriticalLevel() {
		return this.batteryCriticalLevel;
	}

	public int getBatteryShutdownLevel() {
		return this.batteryShutdownLevel;
	}

	public double getSystemTemperatureWarningLevel() {
		// Revision A selects the RevA threshold; any other revision, including C, selects the RevB
		// one.
		return (getTemperatureCutSensorRevision() == Revision.A ? this.systemTemperatureWarningLevel_cutSensorRevA : this.systemTemperatureWarningLevel_cutSensorRevB);
	}

	public double getSystemTemperatureShutdownLevel() {
		// Uses the same revision rule as the warning level getter.
		return (getTemperatureCutSensorRevision() == Revision.A ? this.systemTemperatureShutdownLevel_cutSensorRevA : this.systemTemperatureShutdownLevel_cutSensorRevB);
	}

	public Revision getTemperatureCutSensorRevision() {
		return this.temperatureCutSensorRevision;
	}

	/**
	 * Lookup is case-insensitive because both stored keys and the argument are upper-cased. An
	 * unknown reference takes the "DEFAULT" entry, which is then cached under that reference, so
	 * the message is logged once per reference. A "DEFAULT" key must be present in the loaded file
	 * for this fallback to yield a number.
	 */
	public double getBatteryTemperatureWarningLevel(String batteryRef) {
		String batRef = batteryRef.toUpperCase();
		Double res = this.batteryTemperatureWarningLevelMap.get(batRef);
		if (res == null) {
			res = this.batteryTemperatureWarningLevelMap.get("DEFAULT");
			this.batteryTemperatureWarningLevelMap.put(batRef, res);
			LogSettings.printLn("No temperature warning level for battery ref = <" + batteryRef + ">; Use default value = " + res);
		}
		return res;
	}
		
	public int getCountOfCustomChannelTofdMax() {
		return countOfCustomChannelTofdMax;
	}
	
	public abstract double convertTemperatureCutSensorRevision(int currentTempCutSensorRevision);

	/**
	 * Follows the same lookup, caching and logging rule as getBatteryTemperatureWarningLevel, but
	 * on the shutdown map.
	 */
	public double getBatteryTemperatureShutdownLevel(String batteryRef) {
		String batRef = batteryRef.toUpperCase();
		Double res = this.batteryTemperatureShutdownLevelMap.get(batRef);
		if (res == null) {
			res = this.batteryTemperatureShutdownLevelMap.get("DEFAULT");
			this.batteryTemperatureShutdownLevelMap.put(batRef, res);
			LogSettings.printLn("No temperature shutdown level for battery ref = <" + batteryRef + ">; Use default value = " + res);
		}
		return res;
	}

	/**
	 * Strips prefix.length() characters without checking that value starts with prefix; both
	 * callers test startsWith first. A null value or prefix returns value unchanged.
	 */
	private static String removePrefix(String value, String prefix) {
		if ((value == null) || (prefix == null))
			return value;

		return value.substring(prefix.length());
	}

	/**
	 * Created on the first getGPUProperties call and then reused. The object always reports no
	 * compatible GPU.
	 */
	private IGPUProperties gpuProperties;
	public IGPUProperties getGPUProperties() {
		if (gpuProperties == null) {
			gpuProperties = new IGPUProperties()
			{
				public boolean hasGPUCompatible() {
					return false;
				}

			};
		}
		return gpuProperties;
	}

	@Override
	public boolean enableGainConvCalibrationLegacy() {
		return this.enableGainConvCalibrationLegacy;
	}

	public boolean isTFMDoubleBankModeAllowed() {
		return this.allowTFMDoubleBankMode;
	}

	/**
	 * Returns the value read from PaPulseWidthMax unchanged; no unit conversion is done.
	 */
	@Override
	public double getPaPulseWidthNsMax() {
		return paPulseWidthMax;
	}

	@Override
	public double getPaPulseWidthNsMin() {
		return paPulseWidthMin;
	}

	/**
	 * Returns PaPulseWidthResolution exactly as read from the file.
	 */
	public double getPaPulseWidthNsResolution() {
		return paPulseWidthResolution;
	}

	@Override
	public double getConvPulseWidthNsMax() {
		return convPulseWidthMax;
	}

	@Override
	public double getConvPulseWidthNsMin() {
		return convPulseWidthMin;
	}

	/**
	 * Returns ConvPulseWidthResolution exactly as read from the file.
	 */
	public double getConvPulseWidthNsResolution() {
		return convPulseWidthResolution;
	}
}
