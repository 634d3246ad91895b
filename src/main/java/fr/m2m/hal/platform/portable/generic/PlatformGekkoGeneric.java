/*
 * Abstract hardware platform that connects a logging-wrapped data provider, one firmware support
 * per category, the calibration managers and a lossless acquisition pipeline. That pipeline is a
 * ring buffer, two extractors, three frame pools, a processing pool and an SSD writer. The call
 * order is fixed: selectFirmware resolves a flash slot, openFirmware opens the session and checks
 * calibration once per category, and configure or configurePartial push settings while bumping a
 * major.minor settings id. Frame headers are compared with that id, and frames with a stale major
 * id are dropped. start, pause, resume and stop switch the pipeline pieces on and off according to
 * the acquisition mode. Clients hold at most one visualization frame and one lossless frame at a
 * time, and marking a lossless frame sends it to the SSD writer and, in recording modes, appends
 * peak data to temporary files that are merged into the saved data entry.
 */
package fr.m2m.hal.platform.portable.generic;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;

import fr.cea.impact.core.KeyboardShortcuts;
import fr.cea.impact.core.LogSettings;
import fr.cea.impact.core.MapKey2;
import fr.cea.impact.core.utils.io.ByteBufferTools;
import fr.cea.impact.core.utils.maths.MathUtil;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.EAcquisitionStatus;
import fr.m2m.hal.IAcquisitionEngine;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.IAutoStopCondition;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPerformanceData;
import fr.m2m.hal.IPlatformAcquisitionEngine;
import fr.m2m.hal.PerformanceData;
import fr.m2m.hal.access.CaptureFrameExtractorFactory;
import fr.m2m.hal.access.CaptureFrameInfo;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.exceptions.HALFlashAccessException;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALOpenSessionException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.APlatformGeneric;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.FrameProcessPool;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.FrameProcessor;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.HALOutOfMemoryException;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.HealthMonitor;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.RingBuffer;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.RingBufferLosslessExtractor;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.RingBufferVisuExtractor;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.SSDWriter;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.Frame;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.FrameGeneratorPool;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.FrameLocker;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.FramePool;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IConcurrentFrame;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFrameEx;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFrameGeneratorPool;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFrameLocker;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFramePool;
import fr.m2m.hal.platform.portable.generic.calibration.CalibrationManager;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationManagerExtended;
import fr.m2m.hal.platform.portable.generic.controller.DataProviderLogWrapper;
import fr.m2m.hal.platform.portable.generic.controller.IFirmwareAvailableInfo;
import fr.m2m.hal.platform.portable.generic.controller.ISlotInfo;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;
import fr.m2m.hal.settings.data.interfaces.IGate;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.resources.IImpactDataEntry;
import fr.m2m.tools.HighPerformanceDataProcessing;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public abstract class PlatformGekkoGeneric<P extends PlatformGekkoGenericProperties> extends
	APlatformGeneric
	implements
	ISettingsAjuster,
	IPlatformAcquisitionEngine,
	ISettingsGeneratorPortable,
	IPlatformBufferProvider {

    /**
     * Becomes true only when the static block finds ProcessHandle with its current and pid
     * methods; getPid uses this flag to choose between reflection and the runtime MXBean name.
     */
    static private boolean java9 = false;
    static private Class<?> processHandleClass;
    static private Method currentMethod;
    static private Method pidMethod;

    static {
	// The class is looked up by name so there is no hard dependency on it; if any lookup fails,
	// java9 stays false and the fallback path is used.
	try {
	    processHandleClass = Class.forName("java.lang.ProcessHandle");
	    currentMethod = processHandleClass.getMethod("current");
	    pidMethod = processHandleClass.getMethod("pid");
	    java9 = true;
	} catch (ClassNotFoundException | NoSuchMethodException
		| SecurityException e) {
	    // Nothing to do we are not in Java9
	}
    }

    /**
     * Set to null by dispose, so a second dispose skips the terminate calls.
     */
    private IHCMSystem hcmSystem;

    /**
     * This is the provider from createDataProvider wrapped in DataProviderLogWrapper; the flash
     * descriptor, calibration manager, firmware supports and ring buffer all receive this wrapped
     * instance.
     */
    private final IDataProvider dataProvider;
    private final IHardwareCalibrationManagerExtended hardwareCalibrationManager;
    private final ICalibrationManager calibrationManager;

    public final File platformRoot;
    /**
     * A null value means no firmware is selected, and most settings and firmware accessors then
     * throw HALException; it is set and cleared together with firmwareCategory and slotInfo.
     */
    public IFirmwareGenericSupport currentFirwmareSupport;
    private EnumFirmwareCategory firmwareCategory;
    public abstract IDataProvider createDataProvider();
    public abstract IFirmwareAvailableInfo createFlashDescriptor(IDataProvider dataProvider);

    /**
     * Created on the first getFIRComputer call and reused after that.
     */
    private IFIRComputer firComputer;

    public abstract IFIRComputer createFIRComputer();

    /**
     * Lazy creation with no locking: concurrent first calls can each invoke createFIRComputer.
     */
    public IFIRComputer getFIRComputer() {
	if (firComputer == null) {
	    firComputer = createFIRComputer();
	}
	return firComputer;
    }

    // ****************************************************************
    // Create Platform folder

    private static final String PLATFORM_PROPERTIES_FILENAME = "platform.properties";
    /**
     * Loaded in the constructor from platform.properties under platformRoot, before anything that
     * reads it.
     */
    private final P properties;

    private static final String PLATFORM_CALIBRATION_ROOT = "Calibration";
    private final File defaultCalibrationRootFile;

    // ****************************************************************
    // Create HW
    private IFirmwareAvailableInfo flashDescriptor = null;
    /**
     * Resolved by selectFirmware and dereferenced by openFirmware, so a firmware must be selected
     * before it is opened.
     */
    private ISlotInfo slotInfo = null;
    /**
     * Pairs openFirmware with closeFirmware; isFirmwareOpened asks the provider's session state
     * instead of reading this flag.
     */
    private boolean firmwareOpened = false;

    // ****************************************************************
    // Create EMU

    private final boolean useEmulation;
    /**
     * Stored as given and only returned by getMuxUS.
     */
    private final EnumMuxUS enumMuxUS;

    // ****************************************************************
    // Create fw Supports
    private final Map<EnumFirmwareCategory, IFirmwareGenericSupport> fwSupportMap = new HashMap<>();
    /**
     * Records the categories whose HCM/ICS consistency check has already passed, so
     * checkCalibration runs at most once per category for the life of this object.
     */
    private final Map<EnumFirmwareCategory, Boolean> fwSupportCheckMap = new HashMap<>();

    /**
     * Direct buffer of getCountOfCoderMax ints in native order, shared by getCoderValues,
     * setCoderValue and setCoderValues; calls that overlap would overwrite each other's contents.
     */
    private ByteBuffer coderValueBB = null;
    /**
     * Scratch array for setCoderValue, allocated on its first use.
     */
    private int[] coderValues = null;

    // ****************************************************************
    // Acquisition engine

    private final PlatformGekkoGenericFrameServices frameServices;

    /**
     * The single hardware stream source; in lossless modes ringBufferLosslessExtractor reads it,
     * and in visualization or paused recording ringBufferVisuExtractor reads it.
     */
    private final RingBuffer losslessRingBuffer;
    private final FrameProcessPool frameProcessPool;
    private final FrameProcessor frameProcessor;
    private final SSDWriter ssdWriter;
    private final RingBufferVisuExtractor ringBufferVisuExtractor;
    private final RingBufferLosslessExtractor ringBufferLosslessExtractor;
    private final HealthMonitor healthMonitor;
    private final PerformanceData performanceData;
    // FramePool used for lossless data processing
    private final IFramePool losslessStreamFrameProcessed = new FramePool();
    private final IFramePool losslessStreamFrameToWrite = new FramePool();
    private final IFramePool losslessStreamFrameUnprocessed = new FramePool();

    /**
     * Supplies and takes back frame buffers; lockVisualizationData returns a raw frame here when
     * processing produced a different buffer.
     */
    private final IFrameGeneratorPool frameGeneratorPool;
    /**
     * A null value means no acquisition. After stop in a recording mode the value stays set until
     * saveAcquisitionFile or deleteAcquisitionFile closes the stream, which lets start continue
     * the same recording.
     */
    private EAcquisitionMode acquisitionMode = null;

    private boolean acquisitionPaused = false;
    /**
     * Guards the single visualization read lock; lockVisualizationData sets it and
     * unlockVisualizationData clears it.
     */
    private boolean visualizationFrameReadLocked;
    private IFrameInfo visualizationFrameInfo;
    private IFrameExtractor visualizationFrameExtractor;
    private int visualizationFrameId;
    private final IFrameLocker visualizationFrameLocker;
    private boolean losslessFrameReadLocked;
    /**
     * Set by markLosslessLockedFrameIdToRecording and read in unlockLosslessFrame to decide
     * whether the locked frame is written.
     */
    private boolean losslessLockedFrameMarked;
    private int losslessFrameId;
    private IFrameInfo losslessFrameInfo;
    /**
     * Copy of the first losslessFrameInfo of a recording. clearFrameContext does not reset it, so
     * saveAcquisitionFile can still finalize peak files after settings changes.
     */
    private IFrameInfo recordingFrameInfo;
    private IFrameExtractor losslessFrameExtractor;
    /**
     * Set by every internalStop, not only automatic ones, and reset by start; while it is true,
     * pause, resume and internalStop return at once.
     */
    private boolean recordStoppedAutomatically = false;

    private IAutoStopCondition autoStopCondition;

    /**
     * Set when getExternalAcquisitionEvent has already applied a pause or resume itself, so the
     * client's next matching pause() or resume() call is absorbed once instead of throwing.
     */
    private boolean externalEventPause = false;
    private boolean externalEventResume = false;
    private boolean externalAcquisitionEventEnabled = false;

    public final IFrameEx frameVisualizationLocked;
    private final IFrameEx frameLosslessLocked;

    /**
     * Keeps the last visualization frame after unlock so exportAllBuffers can write it;
     * internalStop releases it.
     */
    private final IConcurrentFrame lastFrameVisualization;
    /**
     * Counts frames moved to the write pool since a new start; in RECORDING_SNAPSHOT any value
     * above zero makes the next lossless lock auto-stop.
     */
    private int frameToRecordingCount;

    /**
     * Both ids start at -1, so the first configure gives 0.0; frame headers carry these ids and
     * are checked against the major id.
     */
    private short currentSettingsMajorId = -1;
    private short currentSettingsMinorId = -1;

    /**
     * Set by each new recording start and cleared once the first marked frame has created the
     * temporary peak files.
     */
    private boolean buildPeakRecordingFiles;
    /**
     * Temporary peak file per (salvoId, dataId), filled by buildPeakRecordingFiles and read by
     * finalizePeakRecording.
     */
    private final Map<MapKey2<Integer, Integer>, File> peakRecordingFileMap = new HashMap<>();

    /**
     * Reusable per-key record buffer, sized on first use for one frame's shots.
     */
    private final Map<MapKey2<Integer, Integer>, ByteBuffer> peakRecordingBufferMap = new HashMap<>();

    /**
     * Not null only between startPeakRecording and stopPeakRecording; while it is null, every peak
     * write opens and closes the file.
     */
    private Map<File, FileOutputStream> peakRecordingFileOutputStreamMap;

    /**
     * Ids returned by the shortcut registrations, removed again in dispose.
     */
    private final List<String> ksIds = new ArrayList<>();

    /**
     * Frame loaded by importAllBuffers; lockVisualizationData serves it in place of live data
     * until internalStop clears it.
     */
    private ByteBuffer importedDisplayFrame;

    public PlatformGekkoGeneric(File rootFile, File tmpRootFile,
	    String fwDirsName, EnumMuxUS muxUs, boolean useEmulation,
	    P properties, IHCMSystem hcmSystem,
	    List<EnumFirmwareCategory> fwCategories) {
	// The base class keeps rootFile and tmpRootFile; the temp root later holds recording.bin and
	// the peak files.
	super(rootFile, tmpRootFile);
	this.hcmSystem = hcmSystem;
	this.useEmulation = useEmulation;
	this.enumMuxUS = muxUs;

	this.frameServices = new PlatformGekkoGenericFrameServices();

	this.dataProvider = new DataProviderLogWrapper(createDataProvider());
	this.flashDescriptor = createFlashDescriptor(dataProvider);
	this.platformRoot = new File(rootFile, fwDirsName);

	this.defaultCalibrationRootFile = new File(platformRoot,
		PLATFORM_CALIBRATION_ROOT);
	this.properties = properties;
	// Properties must be loaded before the hardware calibration manager is created and before the
	// coder buffer is sized from getCountOfCoderMax.
	this.properties.load(new File(platformRoot, PLATFORM_PROPERTIES_FILENAME));
	hardwareCalibrationManager = createHardwareCalibrationManager(dataProvider, properties);
	this.calibrationManager = new CalibrationManager(hardwareCalibrationManager);

	// Four bytes per coder int; for example, a maximum of 5 coders gives a 20-byte buffer.
	coderValueBB = ByteBuffer
		.allocateDirect(getProperties().getCountOfCoderMax() * 4);
	// Native order matches the asIntBuffer views used to read and write coder values.
	coderValueBB.order(ByteOrder.nativeOrder());

	// Paired with HPDP_Terminate in dispose.
	HighPerformanceDataProcessing.HPDP_Initialize();

	this.healthMonitor = new HealthMonitor(losslessStreamFrameUnprocessed,
		losslessStreamFrameProcessed, losslessStreamFrameToWrite,
		getHCMSystem(), properties);

	this.performanceData = new PerformanceData(
		FrameProcessPool.FRAME_PROCESS_THREAD_COUNT + 1);
	this.frameGeneratorPool = new FrameGeneratorPool(healthMonitor);
	this.frameVisualizationLocked = new Frame(frameGeneratorPool);
	this.frameLosslessLocked = new Frame(frameGeneratorPool);
	this.lastFrameVisualization = new ConcurrentFrame(frameGeneratorPool);
	this.ssdWriter = new SSDWriter(losslessStreamFrameToWrite,
		frameGeneratorPool, this);

	// Each category gets a support rooted at platformRoot/FW<category>; a category listed twice
	// throws HALInternalException after its second support has been built.
	for (EnumFirmwareCategory fwCategory : fwCategories) {
	    IFirmwareGenericSupport fwSupport = createGekkoFWSupport(fwCategory,
		    useEmulation, new File(platformRoot, createFWDirName(fwCategory)),
		    this, dataProvider);
	    // The first support registered for a category is kept; the duplicate check aborts
	    // construction.
	    if (fwSupportMap.containsKey(fwCategory)) {
		throw new HALInternalException("FW Category duplicated !");
	    } else {
		fwSupportMap.put(fwCategory, fwSupport);
	    }
	}

	// Both getters look the category up when called, so each works only if TFM or ATFM
	// respectively was among fwCategories.
	IGeneralPlatformProperties generalPlatformProperties = new IGeneralPlatformProperties() {

	    @Override
	    public ITFMPlatformProperties getTFMPlatformProperties() {
		return getFirmwareProperties(EnumFirmwareCategory.TFM)
			.asFwTFMProperties();
	    }

	    @Override
	    public IATFMPlatformProperties getAtfmPlatformProperties() {
		return getFirmwareProperties(EnumFirmwareCategory.ATFM)
			.asFwATFMProperties();
	    }

	};

	// The ring buffer reads hardware frames through the wrapped provider, and the platform itself
	// is passed as the buffer provider (allocate/fill/release below).
	this.losslessRingBuffer = new RingBuffer(getDataProvider(), this,
		performanceData, generalPlatformProperties);
	// The processing pool moves frames from the unprocessed pool to the processed pool;
	// frameProcessor is used directly for visualization frames.
	this.frameProcessPool = new FrameProcessPool(frameGeneratorPool,
		losslessStreamFrameUnprocessed, losslessStreamFrameProcessed,
		performanceData, generalPlatformProperties);

	this.frameProcessor = new FrameProcessor(frameGeneratorPool, performanceData,
		generalPlatformProperties);

	// Shared between the visualization extractor, which fills it, and lockVisualizationData, which
	// takes frames from it.
	this.visualizationFrameLocker = new FrameLocker(frameGeneratorPool);

	this.ringBufferVisuExtractor = new RingBufferVisuExtractor(
		frameGeneratorPool, losslessRingBuffer, visualizationFrameLocker);

	this.ringBufferLosslessExtractor = new RingBufferLosslessExtractor(
		frameGeneratorPool, losslessRingBuffer,
		losslessStreamFrameUnprocessed, healthMonitor);

	// Unlike the other registrations, this one passes an extra trailing true argument.
	ksIds.add(
		KeyboardShortcuts.addKeyboardShorcut("HALPP - export FramePool Stats", true, true, true,
			KeyEvent.VK_V, new Runnable() {

			    @Override
			    public void run() {
				logFramePoolStats();
			    }

			}, true));

	ksIds.add(KeyboardShortcuts.addKeyboardShorcut(
		"HALPP - Update Settings/Groups mapping", true, true, true,
		KeyEvent.VK_S, new Runnable() {

		    @Override
		    public void run() {
			updateSettingsMapping();
		    }
		}));

	ksIds.add(KeyboardShortcuts.addKeyboardShorcut("Export HDPD Context",
		true, true, true, KeyEvent.VK_H, new Runnable() {

	    @Override
	    public void run() {
		
		// The folder comes from the GEK_APP_HOME environment variable with Windows separators; if
		// the variable is unset, string concatenation makes the path start with "null".
		String dumpFolder =  System.getenv("GEK_APP_HOME") + "\\log\\runtime\\HAL\\";
		// Removes earlier HPDP_ dump files (directories are skipped) before writing new ones;
		// listing or delete errors are only printed, and the export below still runs.
		try (Stream<Path> walk = Files.list(Paths.get(dumpFolder))) {
		    walk
			    .filter(path -> !Files.isDirectory(path))
			    .forEach(file -> {
				try {
				    String filename = file.getFileName().toString();
				    LogSettings.printLn(filename);
				    if(filename.startsWith("HPDP_")) {
					LogSettings.printLn("Delete <"+file.getFileName()+"> file");
					Files.delete(file);
				    }
				    
				} catch (IOException e) {
				    e.printStackTrace();
				}
			    });
		} catch (IOException e) {
		    e.printStackTrace();
		}
		

		// Both processing stages dump their context into the same folder, labelled Pool and
		// Display.
		frameProcessPool.exportContext(dumpFolder, "Pool");
		frameProcessor.exportContext(dumpFolder, "Display");
	    }
	}));
	
	// Both timer shortcuts use key T and differ only in the third boolean flag; one starts the
	// provider timer and the other stops it.
	ksIds.add(KeyboardShortcuts.addKeyboardShorcut(
		"DP - Start Coder Time", true, true, false,
		KeyEvent.VK_T, new Runnable() {

		    @Override
		    public void run() {
			getDataProvider().startStopTimer(true);
		    }
		}));
	
	ksIds.add(KeyboardShortcuts.addKeyboardShorcut(
		"DP - Stop Coder Time", true, true, true,
		KeyEvent.VK_T, new Runnable() {

		    @Override
		    public void run() {
			getDataProvider().startStopTimer(false);
		    }
		}));
    }

    public String getSN() {
	return getHCMSystem().getSystemName();
    }

    /**
     * Logs the size of each of the three lossless pools, useful for seeing where frames pile up.
     */
    public void logFramePoolStats() {
	LogSettings.printLn(
		"FramePool losslessStreamFrameProcessed size = " + losslessStreamFrameProcessed.size());
	LogSettings.printLn(
		"FramePool losslessStreamFrameToWrite size = " + losslessStreamFrameToWrite.size());
	LogSettings.printLn("FramePool losslessStreamFrameUnprocessed size = "
		+ losslessStreamFrameUnprocessed.size());

    }

    /**
     * Caps the frame count the health monitor allows in the FIFOs; resetFifoMaxFrameCount restores
     * its default.
     */
    public void setFifoMaxFrameCount(int maxFrameCount) {
	healthMonitor.setMaxFrameCount(maxFrameCount);
    }

    public void resetFifoMaxFrameCount() {
	healthMonitor.resetMaxFrameCount();
    }

    /**
     * Frames marked for recording that the SSD writer has not yet drained.
     */
    public int getFrameToBeRecordedCount() {
	return losslessStreamFrameToWrite.size();
    }

    public int getLosslessFrameProcessedCount() {
	return losslessStreamFrameProcessed.size();
    }

    public int getLosslessFrameUnProcessedCount() {
	return losslessStreamFrameUnprocessed.size();
    }
    
    /**
     * Reads the provider's acquisition timer, which the keyboard shortcuts start and stop.
     */
    public int getHardwareTimestamp() {
	return dataProvider.timerAcquisition();
    }

    public boolean isFirmwareAvailable(EnumFirmwareCategory fwCategory) {
	return fwSupportMap.containsKey(fwCategory);
    }

    /**
     * The category must be available (see isFirmwareAvailable); otherwise the map lookup yields
     * null and dereferencing it fails.
     */
    public IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory fwCategory) {
	return fwSupportMap.get(fwCategory).getProperties();
    }

    public IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory fwCategory) {
	return fwSupportMap.get(fwCategory).getFwTools();
    }

    public abstract IHardwareCalibrationManagerExtended createHardwareCalibrationManager(
	    IDataProvider dataProvider, IPlatformProperties properties);

    public File getDefaultCalibrationRootFile() {
	return defaultCalibrationRootFile;
    }

    public IHCMSystem getHCMSystem() {
	return hcmSystem;
    }

    public IHardwareCalibrationManager getHardwareCalibrationManager() {
	return this.hardwareCalibrationManager;
    }

    public IDataProvider getDataProvider() {
	return dataProvider;
    }

    public final boolean isEmulationMode() {
	return useEmulation;
    }

    public final EnumMuxUS getMuxUS() {
	return enumMuxUS;
    }

    public abstract IFirmwareGenericSupport createGekkoFWSupport(
	    EnumFirmwareCategory fwCategory, boolean useEmulation,
	    File platformRoot, ISettingsAjuster settingsAjuster,
	    IDataProvider dataProvider);

    /**
     * Select firmware to be used, check compatibility with current available hardware
     */
    public void selectFirmware(EnumFirmwareCategory fwCategory) {
	// Only one firmware can be selected at a time; unselectFirmware must run before another
	// category is selected.
	if (currentFirwmareSupport != null) {
	    throw new HALException("Close previous firwmare before !");
	}
	try {
	    // Any category not passed to the constructor has no support and is rejected here.
	    currentFirwmareSupport = fwSupportMap.get(fwCategory);
	    if (currentFirwmareSupport == null) {
		throw new HALException("Firwmare category <" + fwCategory + "> not supported !");
	    }
		
		this.firmwareCategory = fwCategory;
		IDataProvider.FwGroup fwGroup;
	
		// ATFM, STANDARD, TFM and TFM_HR share the applicative flash group, AUTOTEST uses its own
		// group, and any other category throws.
		switch(fwCategory) {
		    case ATFM:
			case STANDARD:
			case TFM:
			case TFM_HR:
			fwGroup = IDataProvider.FwGroup.Applicative;
			break;
	
		    case AUTOTEST:
			fwGroup = IDataProvider.FwGroup.AutoTest;
			break; 
	
		default:
		    throw new HALUnsupportedOperationException("Unknown fw category");
		}

	    // Retrieve files to load from slot information
	    slotInfo = this.flashDescriptor.getSlot(fwGroup, getCategoryIndex(fwCategory),
		    currentFirwmareSupport.getProperties().getFwVersion(),
		    currentFirwmareSupport.getProperties().getFwTimestamp());

	    // The processing stages learn the category only after the slot lookup has succeeded.
	    frameProcessor.setFirmwareCategory(fwCategory);
	    frameProcessPool.setFirmwareCategory(fwCategory);

	    
	} catch (Throwable e) {
	    // Every failure rolls the selection back, so isFirmwareSelected is false again and select
	    // can be retried; the original throwable is rethrown unchanged.
	    currentFirwmareSupport = null;
	    this.firmwareCategory = null;
	    slotInfo = null;
	    throw e;
	}
    }
    
    abstract public int getCategoryIndex(EnumFirmwareCategory fwCategory);

    /**
     * Returns true only for DPC_Session_NoError; every other session error code maps to false.
     */
    public boolean openSession(IDataProvider.FwGroup fwGroup, int idx) {
	return getDataProvider().openSession(fwGroup, idx) == IDataProvider.EDPCSessionError.DPC_Session_NoError;
    }

    public void openFirmware() {
	// Guards against a second open without a closeFirmware in between.
	if (firmwareOpened) {
	    throw new HALException("Firmware already opened !");
	}
	// Reset HPDP and wait for a couple of moments
	NativeMethods.PeriodBegin(2);
	// An interrupt during the 100 ms wait becomes a RuntimeException before any session is opened.
	try {
	    Thread.sleep(100);
	} catch (InterruptedException e) {
	    throw new RuntimeException(e);
	}

	// Open the session on the firmware slot
	if (!openSession(slotInfo.getFwGroup(), slotInfo.getFwSlotIdx())) {
	    // The slot chosen in selectFirmware decides the group and index opened here.
	    throw new HALOpenSessionException();
	}

	// Calibration data is read once per hardware calibration manager; a failed initialize throws
	// HALFlashAccessException before firmwareOpened is set.
	if (!getHardwareCalibrationManager().hasBeenInitialized()) {
	    if (!getHardwareCalibrationManager().initialize()) {
		throw new HALFlashAccessException();
	    }
	    LogSettings.printLn("\n" + getHardwareCalibrationManager()
		    .toString());
	}

	// AUTOTEST skips the check. The category is recorded only after checkCalibration returns, so a
	// check that throws is tried again on the next open.
	if ((EnumFirmwareCategory.AUTOTEST != firmwareCategory) && !fwSupportCheckMap.containsKey(firmwareCategory)) {
	    // Check the consistency of the HCM and ICS (FPGA)
	    // file.
	    getHardwareCalibrationManager()
		    .checkCalibration(getSettingsGenerator());
	    fwSupportCheckMap.put(firmwareCategory, true);
	}
	firmwareOpened = true;
    }

    /**
     * The first argument is the program and list supplies its arguments; the child shares this
     * process's standard streams, and a start failure is rethrown as HALInternalException.
     */
    public Process launchProcess(String argument, String[] list) {
	ProcessBuilder pb = new ProcessBuilder(argument);
	if (list != null) {
	    for (String ps : list) {
		pb.command().add(ps);
	    }
	}
	pb.inheritIO();
	Process p = null;
	try {
	    p = pb.start();
	} catch (IOException e1) {
	    throw new HALInternalException("Fail to launch <" + argument + ">",
		    e1);
	}
	return p;
    }

    public boolean isFirmwareSelected() {
	return currentFirwmareSupport != null;
    }

    /**
     * Reports the provider's real session state, which can differ from firmwareOpened.
     */
    public boolean isFirmwareOpened() {
	return dataProvider != null && dataProvider.isSessionOpened();
    }

    public EnumFirmwareCategory getFirmwareCategory() {
	return firmwareCategory;
    }

    /**
     * Closes the provider session, then ends the native period opened with PeriodBegin(2) in
     * openFirmware.
     */
    public void closeFirmware() {
	if (!firmwareOpened) {
	    throw new HALException("Firmware not opened !");
	}
	this.dataProvider.closeSession();
	firmwareOpened = false;
	// HPDP reset
	NativeMethods.PeriodEnd(2);
    }

    /**
     * Clears the selection without checking whether the firmware is still open.
     */
    public void unselectFirmware() {
	frameProcessor.setFirmwareCategory(null);
	frameProcessPool.setFirmwareCategory(null);
	currentFirwmareSupport = null;
	slotInfo = null;
	this.firmwareCategory = null;
    }

    /**
     * Removes the keyboard shortcuts, terminates the HCM system once, then shuts down HPDP and
     * releases hardware identification.
     */
    public void dispose() {
	for (String ksId : ksIds) {
	    KeyboardShortcuts.removeKeyboardShorcut(ksId);
	}
	if (hcmSystem != null) {
	    hcmSystem.terminateToggleApp();
	    hcmSystem.terminate();
	    hcmSystem = null;
	}
	HighPerformanceDataProcessing.HPDP_Terminate();
	HwIdentification.get().release();
    }

    /**
     * For example, TFM gives "FWTFM"; the constructor uses this name as each support's folder
     * under platformRoot.
     */
    public String createFWDirName(EnumFirmwareCategory fwCategory) {
	return "FW" + fwCategory.name();
    }

    /**
     * The platform acts as its own settings generator and forwards to the current support's
     * generator, adding settings ids and pipeline updates.
     */
    @Override
    public ISettingsGeneratorPortable getSettingsGenerator() {
	return this;
    }

    @Override
    public void configure(IFullSettingsData data) {
	if (currentFirwmareSupport == null) {
	    throw new HALException("Select firwmare before !");
	}
	// A full configuration always starts a new major id with minor 0; the first call moves -1.-1
	// to 0.0.
	++this.currentSettingsMajorId;
	this.currentSettingsMinorId = 0;
	
	currentFirwmareSupport.getSettingsGenerator().configure(data);

	// Pushes the new ids to post-processing and the firmware generator, then drops cached frame
	// extractors so the next locked frame rebuilds them.
	updateSettings();
	// Any auto-stop condition set earlier is discarded by a full configuration.
	clearAutoStopCondition();
    }

    private void configurePartialInternal(
	    List<? extends IPartialSettingsGeneratorData> settingsList) {
	// The mode is captured before stop() can reset it, so the restart below reuses it.
	EAcquisitionMode mode = this.acquisitionMode;
	// Running acquisitions need the stream handled around the change; when stopped, only the
	// settings are applied.
	if (getAcquisitionEngine().isStarted()) {
	    boolean acquisitionPaused = isPaused();
	    boolean mustIncrementSettingsMajorId = false;
	    for (IPartialSettingsGeneratorData settings : settingsList) {
		// The scan stops at the first entry that requires a major id change.
		mustIncrementSettingsMajorId = needToIncrementSettingsMajorId(
			settings);
		if (mustIncrementSettingsMajorId) {
		    break;
		}
	    }
	    if (mustIncrementSettingsMajorId) {
		// For a major change the whole engine restarts: stop, discard any temporary recording,
		// apply settings, then start the same mode. In RECORDING_PAUSED this throws away the
		// recording and begins a new one, because refuseMajorChangeInRecording allows that mode
		// through.
		stop();
		deleteAcquisitionFile();
		updateSettings();
		start(mode);
		// start already pauses for RECORDING_PAUSED, so the earlier pause is reapplied only for
		// the other modes.
		if (acquisitionPaused
			&& !mode.equals(EAcquisitionMode.RECORDING_PAUSED)) {
		    pause();
		}
	    } else {
		// A minor change only stops the ring buffer while the settings are applied, so recording
		// files and pools stay intact.
		losslessRingBuffer.stop();
		updateSettings();
		// Paused visualization keeps the ring buffer stopped, as pause() left it; recording modes
		// always restart it because a paused recording still feeds the visualization extractor
		// from it.
		if (!acquisitionPaused || mode.isRecordingMode()) {
		    losslessRingBuffer.start();
		}
	    }
	} else {
	    updateSettings();
	}
	
    }
    
    @Override
    public void configurePartial(IPartialSettingsGeneratorData settings) {
	if (currentFirwmareSupport == null) {
	    throw new HALException("Select firwmare before !");
	}
	// The check comes before the generator is changed, so a refused change leaves both settings
	// and ids untouched.
	refuseMajorChangeInRecording(Arrays.asList(settings));
	currentFirwmareSupport.getSettingsGenerator().configurePartial(settings);
	// The ids are bumped before configurePartialInternal so the settings it applies carry the new
	// ids.
	incrementSettingsId(settings);
	configurePartialInternal(Arrays.asList(settings));
    }

    @Override
    public void configurePartial(
	    List<? extends IPartialSettingsGeneratorData> settingsList) {
	if (currentFirwmareSupport == null) {
	    throw new HALException("Select firwmare before !");
	}
	refuseMajorChangeInRecording(settingsList);

	currentFirwmareSupport.getSettingsGenerator()
		.configurePartial(settingsList);
	incrementSettingsId(settingsList);
	configurePartialInternal(settingsList);
    }

    /**
     * Refused before the settings ids and the settings change, so the recording goes on unchanged.
     */
    private void refuseMajorChangeInRecording(
	    List<? extends IPartialSettingsGeneratorData> settingsList) {
	// Only an active recording that is not RECORDING_PAUSED is protected; for example, a gates
	// change during RECORDING throws, while the same change during RECORDING_PAUSED restarts the
	// engine.
	EAcquisitionMode mode = this.acquisitionMode;
	if (getAcquisitionEngine().isStarted() && mode != null && mode.isRecordingMode()
		&& !mode.equals(EAcquisitionMode.RECORDING_PAUSED)
		&& settingsList.stream().anyMatch(this::needToIncrementSettingsMajorId)) {
	    throw new HALInternalException(
		    " Cannot stop acquisition engine to update settings"
		    + " in Recording mode");
	}
    }

    /**
     * A list bumps the major id once if any entry needs it, otherwise the minor id once for the
     * whole list; for example, from 2.3, [gates, other] gives 3.0 and [other, other] gives 2.4.
     */
    private void incrementSettingsId(
	    List<? extends IPartialSettingsGeneratorData> settingsList) {
	boolean incrementSettingsId = false;
	for (IPartialSettingsGeneratorData setting : settingsList) {
	    incrementSettingsId = needToIncrementSettingsMajorId(
		    setting);
	    if (incrementSettingsId) {
		++this.currentSettingsMajorId;
		this.currentSettingsMinorId = 0;
		break;
	    }
	}
	if (!incrementSettingsId) {
	    ++this.currentSettingsMinorId;
	}
    }

    /**
     * Single-entry form of the same rule: from 2.3, a gates change gives 3.0 and any other change
     * gives 2.4.
     */
    private void incrementSettingsId(IPartialSettingsGeneratorData settings) {
	boolean incrementSettingsId = needToIncrementSettingsMajorId(
		settings);
	if (incrementSettingsId) {
	    ++this.currentSettingsMajorId;
	    this.currentSettingsMinorId = 0;
	} else {
	    ++this.currentSettingsMinorId;
	}
    }

    /**
     * Stream-enable and gate changes alter the frame layout and need a new major id; every other
     * partial setting is a minor change.
     */
    private boolean needToIncrementSettingsMajorId(
	    IPartialSettingsGeneratorData data) {
	return (data instanceof IPartialSettingsDataStreamEnabled)
		|| (data instanceof IPartialSettingsGates);
    }

    private void updateSettings() {
	// Post-processing is updated before the firmware generator, without force, so the processing
	// pool is refreshed only if it runs unpaused.
	updatePostProcessing(currentSettingsMajorId, currentSettingsMinorId,
		false);
	currentFirwmareSupport.getSettingsGenerator().
		updateSettings(currentSettingsMajorId, currentSettingsMinorId);
	// Cached extractors and frame infos from the previous layout must not be reused with new
	// settings.
	clearFrameContext();
    }

    @Override
    public void exportSettings(File file) {
	if (currentFirwmareSupport == null) {
	    throw new HALException("Select firwmare before !");
	}
	currentFirwmareSupport.getSettingsGenerator().exportSettings(file);
    }

    @Override
    public IAcquisitionInformationEx getAcquisitionInformation() {
	if (currentFirwmareSupport == null) {
	    throw new HALException("Select firwmare before !");
	}
	return currentFirwmareSupport.getSettingsGenerator()
		.getAcquisitionInformation();
    }

    @Override
    public IAcquisitionInformation getAcquisitionInformation(
	    IFullSettingsData settings) {
	if (currentFirwmareSupport == null) {
	    throw new HALException("Select firwmare before !");
	}
	return currentFirwmareSupport.getSettingsGenerator()
		.getAcquisitionInformation(settings);
    }

    @Override
    public IAcquisitionInformation getAcquisitionInformation(
	    IPartialSettingsGeneratorData settings) {
	if (currentFirwmareSupport == null) {
	    throw new HALException("Select firwmare before !");
	}
	return currentFirwmareSupport.getSettingsGenerator()
		.getAcquisitionInformation(settings);
    }

    @Override
    public IAcquisitionInformation getAcquisitionInformation(
	    List<? extends IPartialSettingsGeneratorData> settingsList) {
	if (currentFirwmareSupport == null) {
	    throw new HALException("Select firwmare before !");
	}
	return currentFirwmareSupport.getSettingsGenerator()
		.getAcquisitionInformation(settingsList);
    }

    @Override
    public double linearizeConvAnalogicGain(int index, double value) {
	return getHardwareCalibrationManager().linearizeConvAnalogicGain(index,
		value);
    }

    @Override
    public double linearizeConvHT(int index, double value) {
	return getHardwareCalibrationManager().linearizeConvHT(index, value);
    }

    @Override
    public void configureLinearizationPASettings(IChunkCalibrationPASetter setter) {
	getHardwareCalibrationManager().configureLinearizationSettings(setter);
    }

    @Override
    public void configureLinearizationConvSettings(IChunkCalibrationConvSetter setter) {
	getHardwareCalibrationManager().configureLinearizationSettings(setter);
    }

    @Override
    public double linearizePaHT(int index, double value) {
	return getHardwareCalibrationManager().linearizePaHT(index, value);
    }

    @Override
    public P getProperties() {
	return properties;
    }

    public IHALFirmwareTools getFirmwareTools() {
	if (currentFirwmareSupport == null) {
	    throw new HALException("Select firwmare before !");
	}
	return currentFirwmareSupport.getFwTools();
    }

    public IHALFirmwareProperties getFirmwareProperties() {
	if (currentFirwmareSupport == null) {
	    throw new HALException("Select firwmare before !");
	}
	return currentFirwmareSupport.getProperties();
    }

    public IPlatformAcquisitionEngine getAcquisitionEngine() {
	return this;
    }

    /**
     * HALExceptions pass through unchanged; anything else is wrapped, so callers see a single
     * exception type.
     */
    private HALException wrapException(Throwable e) {
	return e instanceof HALException ? (HALException) e
		: new HALException(e);
    }

    public boolean doOneTrigger() {
	try {
	    return getDataProvider().triggerAcquisition();
	} catch (Throwable e) {
	    throw wrapException(e);
	}
    }

    public EAcquisitionStatus checkAcquisitionStatus() {
	// A checkStream result of -1 signals a stream error; one recovery of an initialized ring
	// buffer is tried before reporting LOSSLESS_STREAM_ERROR.
	int streamErr0 = getDataProvider().checkStream();
	if (streamErr0 == -1) {
	    if (losslessRingBuffer.isInitialized()) {
		losslessRingBuffer.recover();
		streamErr0 = getDataProvider().checkStream();
	    }
	    if (streamErr0 == -1) {
		return EAcquisitionStatus.LOSSLESS_STREAM_ERROR;
	    }
	}
	// A full SSD auto-stops only RECORDING and RECORDING_SNAPSHOT and reports DISK_FULL; in other
	// modes it reports NO_ERROR and skips the memory check below.
	if (ssdWriter.isSSDFull()) {
	    if (acquisitionMode != null
		    && (acquisitionMode == EAcquisitionMode.RECORDING
		    || acquisitionMode == EAcquisitionMode.RECORDING_SNAPSHOT)) {
		autostop();
		return EAcquisitionStatus.DISK_FULL;
	    }
	    return EAcquisitionStatus.NO_ERROR;
	}
	// Memory overload is reported only after the stream and disk checks have passed.
	if (healthMonitor.memoryOverloadDetected()) {
	    return EAcquisitionStatus.MEMORY_FULL;
	}
	return EAcquisitionStatus.NO_ERROR;
    }

    /**
     * True when processed lossless frames wait or the visualization locker holds a frame.
     */
    public boolean hasDataReady() {
	return (losslessStreamFrameProcessed.size() > 0)
		|| !visualizationFrameLocker.isEmpty();
    }

    public void enableExternalAcquisitionEvents(
	    boolean externalAcquisitionEventEnabled) {
	// In emulation the flag stays false, so getExternalAcquisitionEvent always reports NoEvent.
	if (isEmulationMode()) {
	    return;
	}
	this.externalAcquisitionEventEnabled = externalAcquisitionEventEnabled;
	getDataProvider().setAcquisitionPauseResumeFromCoderEnable(
		externalAcquisitionEventEnabled);
    }

    public IAcquisitionEngine.EAcquisitionEvent getExternalAcquisitionEvent() {
	if (!externalAcquisitionEventEnabled) {
	    return IAcquisitionEngine.EAcquisitionEvent.NoEvent;
	}
	// Events are inferred by comparing the provider's pause state with the local flag; equal
	// states mean no event.
	boolean paused = getDataProvider().isAcquisitionPaused();
	if (paused == isPaused()) {
	    return IAcquisitionEngine.EAcquisitionEvent.NoEvent;
	}
	if (paused) {
	    // The pause is applied before externalEventPause is set so pause() really acts; the flag
	    // then absorbs the client's own pause() that follows the reported event.
	    pause();
	    externalEventResume = false;
	    externalEventPause = true;
	    return IAcquisitionEngine.EAcquisitionEvent.PauseEvent;
	} else {
	    resume();
	    externalEventPause = false;
	    externalEventResume = true;
	    return IAcquisitionEngine.EAcquisitionEvent.ResumeEvent;
	}
    }

    /**
     * recordingFrameInfo is left alone so a recording's peak files can still be finalized.
     */
    private void clearFrameContext() {
	visualizationFrameExtractor = null;
	visualizationFrameInfo = null;
	losslessFrameInfo = null;
	losslessFrameExtractor = null;
    }

    /**
     * Forwards the ids to the firmware generator only, without the post-processing update or
     * context clearing done by the private updateSettings.
     */
    @Override
    public void updateSettings(short majorId, short minorId) {
	currentFirwmareSupport.getSettingsGenerator().updateSettings(majorId, minorId);
    }

    public void start(EAcquisitionMode mode) {
	// start clears the stop flag, which re-enables pause, resume and stop.
	setRecordStoppedAutomatically(false);
	boolean noContinuousStart = false;
	// If a recording mode is still set after stop, this call continues that recording; any other
	// active mode is an error.
	if (acquisitionMode != null) {
	    if (acquisitionMode.isRecordingMode()) {
		noContinuousStart = true;
	    } else {
		throw new HALException("Acquisition already active !");
	    }
	}
	// The health monitor is re-initialized with the current firmware frame size on every start.
	healthMonitor.initialize(getSettingsGenerator().getAcquisitionInformation().getFrameFwSize());
	boolean newRecording = !noContinuousStart;
	// A new acquisition adopts the requested mode; a continued recording keeps the stored mode, so
	// the switch below ignores the mode argument.
	if (newRecording) {
	    acquisitionMode = mode;
	    frameToRecordingCount = 0;
	    clearFrameContext();
	}
	switch (acquisitionMode) {
	case VISUALIZATION: {
	    losslessRingBuffer.initialize(getSettingsGenerator().getAcquisitionInformation().getFrameFwSize(),
		    getFirmwareProperties().getFrameVersion());
	    losslessRingBuffer.start();
	    ringBufferVisuExtractor.start();
	    break;
	}
	case VISUALIZATION_WITH_LOSSLESS: {
	    losslessRingBuffer.initialize(getSettingsGenerator().getAcquisitionInformation().getFrameFwSize(),
		    getFirmwareProperties().getFrameVersion());
	    losslessRingBuffer.start();
	    frameProcessPool.start();
	    ringBufferLosslessExtractor.start();
	    break;
	}
	case RECORDING_PAUSED:
	case RECORDING:
	case RECORDING_SNAPSHOT: {
	    // Only a new recording recreates recording.bin in the temp root, re-arms peak file
	    // creation, opens and starts the SSD writer and initializes the ring buffer; a continued
	    // recording restarts the existing pieces.
	    if (newRecording) {
		File tmpFile = new File(getTmpRootFile(),
			"recording.bin");
		if (tmpFile.exists()) {
		    tmpFile.delete();
		}
		buildPeakRecordingFiles = true;
		ssdWriter.open(tmpFile);
		ssdWriter.start();
		losslessRingBuffer.initialize(getSettingsGenerator().getAcquisitionInformation().getFrameFwSize(),
			getFirmwareProperties().getFrameVersion());
	    }
	    losslessRingBuffer.start();
	    frameProcessPool.start();
	    ringBufferLosslessExtractor.start();
	    break;
	}
	default:
	    throw new HALUnsupportedOperationException();
	}
	// Runs after the pipeline pieces start so the processing pool, now running, receives the
	// current settings.
	updatePostProcessing(currentSettingsMajorId, currentSettingsMinorId, false);
	// Mask 8 selects coder channel 3 (see resetCoder: channel n maps to 1 << n); the reset happens
	// only for a new acquisition.
	if (newRecording && !getDataProvider().resetCoder(8)) {
	    throw new HALException("Fail to reset time coder !");
	}
	// These steps follow the requested mode: RECORDING_PAUSED goes through pause(), and any other
	// mode clears the hardware pause.
	if (mode == EAcquisitionMode.RECORDING_PAUSED) {
	    pause();
	} else {
	    if (!getDataProvider().setAcquisitionPause(false)) {
		throw new HALException("Fail to remove pause acq !");
	    }
	}
	// The coder stays stopped for RECORDING_PAUSED until resume restarts it.
	if (mode != EAcquisitionMode.RECORDING_PAUSED && !getDataProvider().startStopCoder(true)) {
	    throw new HALException("Fail to pause meca coder !");
	}
	if (!getDataProvider().startAcquisition()) {
	    throw new HALException("Fail to start acquisition !");
	}
    }

    public EAcquisitionMode getCurrentMode() {
	return acquisitionMode;
    }

    @Override
    public boolean isStarted() {
	// Started means a mode is set, excluding two cases: RECORDING or RECORDING_SNAPSHOT with the
	// processing pool stopped, and RECORDING_PAUSED with the visualization extractor stopped. A
	// recording left set after stop therefore reports not started.
	return (((acquisitionMode == null) ? true
		: (((acquisitionMode == EAcquisitionMode.RECORDING
		|| acquisitionMode == EAcquisitionMode.RECORDING_SNAPSHOT) && !frameProcessPool
		.isStarted())
		|| (acquisitionMode == EAcquisitionMode.RECORDING_PAUSED
		&& !ringBufferVisuExtractor.isStarted())) ? true
			: false)) != true;
    }

    private boolean isVisuWithLossless() {
	return getCurrentMode() == EAcquisitionMode.VISUALIZATION_WITH_LOSSLESS;
    }

    public void pause() {
	// After any stop, pause is ignored until the next start.
	if (isRecordStoppedAutomatically()) {
	    return;
	}
	// Swallows the client pause that mirrors an external pause already applied.
	if (externalEventPause) {
	    externalEventPause = false;
	    return;
	}
	if (acquisitionPaused) {
	    throw new HALException("Acquisition already in pause mode !");
	} else {
	    switch (getCurrentMode()) {
	    case VISUALIZATION:
	    case VISUALIZATION_WITH_LOSSLESS:
		// Visualization modes pause by simply stopping the stream.
		losslessRingBuffer.stop();
		break;
	    case RECORDING_PAUSED:
	    case RECORDING:
	    case RECORDING_SNAPSHOT:
		// A paused recording stops the coder and lossless extraction, then restarts the ring
		// buffer feeding the visualization extractor, so the display keeps updating while nothing
		// is recorded; the hardware pause is set last.
		if (!getDataProvider().startStopCoder(false)) {
		    throw new HALException("Fail to pause meca coder !");
		}
		ringBufferLosslessExtractor.stop();
		losslessRingBuffer.stop();
		performanceData.clear();
		losslessRingBuffer.start();
		ringBufferVisuExtractor.start();
		if (!getDataProvider().setAcquisitionPause(true)) {
		    throw new HALException("Fail to pause acquisition !");
		}
		break;
	    default:
		throw new HALUnsupportedOperationException();
	    }
	}
	acquisitionPaused = true;
	externalEventResume = false;
    }


    @Override
    public boolean isPaused() {
	return acquisitionPaused;
    }

    public void resume() {
	// After any stop, resume is ignored until the next start.
	if (isRecordStoppedAutomatically()) {
	    return;
	}
	// Swallows the client resume that mirrors an external resume already applied.
	if (externalEventResume) {
	    externalEventResume = false;
	    return;
	}
	if (!acquisitionPaused) {
	    throw new HALException("Acquisition not in pause mode !");
	} else {
	    // Forced because updatePostProcessing skips the processing pool while paused, so settings
	    // changed during the pause reach it here.
	    updatePostProcessing(currentSettingsMajorId, currentSettingsMinorId, true);
	    EAcquisitionMode currentMode = getCurrentMode();
	    switch (currentMode) {
	    case VISUALIZATION:
	    case VISUALIZATION_WITH_LOSSLESS:
		losslessRingBuffer.start();
		break;
	    case RECORDING_PAUSED:
		// A recording started paused becomes a plain recording, with acquisition stopped and
		// restarted around the stream switch.
		acquisitionMode = EAcquisitionMode.RECORDING;
		if (!getDataProvider().stopAcquisition()) {
		    throw new HALException("Fail to stop acquisition !");
		}
		resumeRecord();
		if (!getDataProvider().startAcquisition()) {
		    throw new HALException("Fail to start acquisition !");
		}
		break;
	    case RECORDING:
	    case RECORDING_SNAPSHOT:
		resumeRecord();
		break;
	    default:
		throw new HALUnsupportedOperationException();
	    }
	}
	acquisitionPaused = false;
	externalEventPause = false;
    }

    private void resumeRecord() {
	// Switches the ring buffer from visualization back to lossless extraction; clearing the buffer
	// and the visualization locker keeps frames captured during the pause from being recorded or
	// shown late.
	ringBufferVisuExtractor.stop();
	losslessRingBuffer.stop();
	losslessRingBuffer.clear();
	visualizationFrameLocker.clear();
	performanceData.clear();
	losslessRingBuffer.start();
	ringBufferLosslessExtractor.start();
	// The hardware pause is lifted and the coder restarted only after lossless extraction is
	// running again.
	if (!getDataProvider().setAcquisitionPause(false)) {
	    throw new HALException("Fail to resume acquisition !");
	}
	if (!getDataProvider().startStopCoder(true)) {
	    throw new HALException("Fail to pause meca coder !");
	}
    }

    private void autostop() {
	internalStop(true);
    }

    /**
     * Synchronized because both client stop() and the automatic stop path can reach it.
     */
    private synchronized void internalStop(boolean autostop) {
	// Only the first stop after a start acts; later stop or autostop calls return without doing
	// anything.
	if (isRecordStoppedAutomatically()) {
	    return;
	}
	if (autostop) {
	    LogSettings.printLn("HALPP - AutoStop");
	}
	if (acquisitionMode == null) {
	    throw new HALException("Acquisition not active !");
	} else {
	    // The flag is set before the hardware calls, so a failing call still leaves the engine
	    // marked as stopped.
	    setRecordStoppedAutomatically(true);
	    if (!getDataProvider().startStopCoder(false)) {
		throw new HALException("Fail to pause meca coder !");
	    }
	    if (!getDataProvider().stopAcquisition()) {
		throw new HALException("Fail to stop acquisition !");
	    }
	    lastFrameVisualization.releaseFrame();
	    switch (acquisitionMode) {
	    // Visualization modes tear everything down: extractors and ring buffer stop, the mode
	    // becomes null, the buffer is released and all pools are cleared.
	    case VISUALIZATION:
		ringBufferVisuExtractor.stop();
		losslessRingBuffer.stop();
		acquisitionMode = null;

		losslessRingBuffer.release();
		clearAllFifo();

		break;
	    case VISUALIZATION_WITH_LOSSLESS:
		ringBufferLosslessExtractor.stop();
		losslessRingBuffer.stop();
		frameProcessPool.stop();
		acquisitionMode = null;

		losslessRingBuffer.release();
		clearAllFifo();
		break;
	    // Recording modes keep the mode, the writer and the write pool, so a later start continues
	    // the recording or saveAcquisitionFile or deleteAcquisitionFile closes it.
	    case RECORDING_PAUSED:
		ringBufferVisuExtractor.stop();
		losslessRingBuffer.stop();
		frameProcessPool.stop();
		break;
	    case RECORDING:
	    case RECORDING_SNAPSHOT:
		// Which extractor is running depends on whether the recording was paused (see pause and
		// resumeRecord).
		if (acquisitionPaused) {
		    ringBufferVisuExtractor.stop();
		} else {
		    ringBufferLosslessExtractor.stop();
		}
		losslessRingBuffer.stop();
		frameProcessPool.stop();
		// Processed frames are dropped, but frames already in the write pool stay for the SSD
		// writer.
		losslessStreamFrameProcessed.clear();
		break;
	    default:
		throw new HALUnsupportedOperationException();
	    }
	    clearPostProcessingContext();
	    this.importedDisplayFrame = null;
	    // The pause state is reset so a later start or continuation begins unpaused.
	    acquisitionPaused = false;
	}
    }

    public void stop() {
	internalStop(false);
    }

    private void clearAllFifo() {
	frameGeneratorPool.clear();
	losslessStreamFrameProcessed.clear();
	losslessStreamFrameUnprocessed.clear();
	losslessStreamFrameToWrite.clear();
	visualizationFrameLocker.clear();
    }

    public boolean acquisitionFileExists() {
	return ssdWriter.acquisitionFileExists();
    }

    /**
     * Ends a recording: the ring buffer is released, the writer stopped and closed, every pool
     * cleared and the mode reset, so isStarted becomes false.
     */
    private void closeAcquisitionStream() {
	this.losslessRingBuffer.release();
	this.ssdWriter.stop();
	this.ssdWriter.close();
	clearAllFifo();
	this.acquisitionMode = null;
    }

    public void saveAcquisitionFile(IImpactDataEntry impactDataEntry) {
	// A recording mode must still be set, as internalStop leaves it in recording modes.
	if (!acquisitionMode.isRecordingMode()) {
	    throw new HALException(
		    "Functionnality only available in a recording mode !");
	}
	if (impactDataEntry == null) {
	    throw new HALException("Invalid acquisition file to save !");
	}
	if (impactDataEntry.getDataEntry().exists()) {
	    throw new HALException("Acquisition file already exists !");
	}
	// Peak files are merged before the stream is closed, and only for non-snapshot recordings
	// whose first lossless frame built recordingFrameInfo.
	if (acquisitionMode != EAcquisitionMode.RECORDING_SNAPSHOT && recordingFrameInfo != null) {
	    finalizePeakRecording(recordingFrameInfo, impactDataEntry);
	}
	closeAcquisitionStream();
	if (!ssdWriter.acquisitionFileExists()) {
	    throw new HALException("No acquisition file to save !");
	}
	if (!(ssdWriter.saveAcquisitionFileTo(
		impactDataEntry.getDataEntry()))) {
	    throw new HALException("Fail to save acquisition file !");
	}
	recordingFrameInfo = null;
    }

    public void deleteAcquisitionFile() {
	// Closing and deleting happen only while a recording mode is set; otherwise only the recording
	// frame info is dropped.
	if (acquisitionMode != null && acquisitionMode.isRecordingMode()) {
	    closeAcquisitionStream();
	    if (!ssdWriter.deleteAcquisitionFile()) {
		throw new HALException("Fail to delete acquisition file !");
	    }
	}
	recordingFrameInfo = null;
    }

    private IFrameInfo createFrameInfo(ByteBuffer frameBuffer) {
	// mark and reset restore the buffer position that characterizeFrame moves, so callers see the
	// buffer unchanged.
	frameBuffer.mark();
	IFrameCharacteristics frameCharacteristics = FrameCharacterizer
		.characterizeFrame(frameBuffer);

	// Uses the same lazy TFM/ATFM property lookups as the constructor's instance.
	IFrameInfo frameInfo = new CaptureFrameInfo(frameCharacteristics,
		new IGeneralPlatformProperties() {

		    @Override
		    public ITFMPlatformProperties getTFMPlatformProperties() {
			return getFirmwareProperties(EnumFirmwareCategory.TFM)
				.asFwTFMProperties();
		    }

		    @Override
		    public IATFMPlatformProperties getAtfmPlatformProperties() {
			return getFirmwareProperties(EnumFirmwareCategory.ATFM)
				.asFwATFMProperties();
		    }

		});
	frameBuffer.reset();
	return frameInfo;
    }

    public IFrame lockVisualizationData() {
	if (visualizationFrameReadLocked) {
	    throw new HALException("Visualization frame read lock already active !");
	}
	// The lock is taken before a frame is fetched, so every failure path below goes through
	// unlockVisualizationData to release it.
	visualizationFrameReadLocked = true;
	ByteBuffer buffer = null;
	boolean imported = false;
	boolean incrementLocked = false;
	// An imported frame takes priority over live data and, unlike live data, skips the settings id
	// check.
	if (importedDisplayFrame != null) {
	    buffer = importedDisplayFrame;
	    imported = true;
	} else {
	    // While recording unpaused, or in VISUALIZATION_WITH_LOSSLESS, the newest processed
	    // lossless frame is peeked without removing it, so lockLosslessFrame still receives it.
	    if (getCurrentMode().isRecordingMode() && !isPaused()
		    || isVisuWithLossless()) {
		buffer = this.losslessStreamFrameProcessed.peekLastFrame();
		incrementLocked = false;
	    } else {
		// Otherwise a raw frame from the visualization locker is processed here; an out-of-memory
		// or interrupt during processing gives no frame.
		ByteBuffer frameToProcess = visualizationFrameLocker.get();
		if (frameToProcess != null) {
		    incrementLocked = true;
		    try {
			buffer = this.frameProcessor.processFrame(frameToProcess);
		    } catch (HALOutOfMemoryException | InterruptedException e) {
			buffer = null;
		    }

		    // When processing produced a different buffer, the raw frame goes back to the
		    // generator pool at once.
		    if (frameToProcess != buffer) {
			this.frameGeneratorPool
				.setFrameAsAvailable(frameToProcess);
			frameToProcess = null;
		    }

		}
	    }
	}
	if (buffer != null) {
	    // Rewind so header parsing and clients read from the start of the frame.
	    buffer.rewind();
	    frameVisualizationLocked.setFrame(buffer, incrementLocked);
	    // The frame is also published as the last displayed frame for export.
	    this.lastFrameVisualization.setFrame(buffer, false);
	    IHeaderCharacteristics characterizeHeader = FrameCharacterizer
		    .characterizeHeader(buffer);
	    visualizationFrameId = characterizeHeader.getFrameId();

	    LogSettings.resetCond("Settings: Frame with bad settings id");
	    // A frame stamped with another major id comes from an older layout and is dropped,
	    // releasing the lock; minor id differences are accepted.
	    if (!imported && characterizeHeader
		    .getSettingsMajorId() != this.currentSettingsMajorId) {
		LogSettings.printLnCond("Settings: Frame with bad settings id",
			"expected=" + this.currentSettingsMajorId
			+ "." + this.currentSettingsMinorId
			+ " read=" + characterizeHeader.getSettingsMajorId()
			+ "." + characterizeHeader.getSettingsMinorId());
			unlockVisualizationData();
			return null;
	    }
	    // Built once per settings context from the first accepted frame; clearFrameContext resets
	    // them for the next layout.
	    if (visualizationFrameExtractor == null) {
		IFrameCharacteristics frameCharacteristics = FrameCharacterizer
			.characterizeFrame(buffer);
		visualizationFrameExtractor = new CaptureFrameExtractorFactory(
			frameCharacteristics).create();
	    }
	    if (visualizationFrameInfo == null) {
		visualizationFrameInfo = createFrameInfo(buffer);
	    }
	    return frameVisualizationLocked;
	}
	unlockVisualizationData();
	return null;
    }

    public void unlockVisualizationData() {
	if (!visualizationFrameReadLocked) {
	    throw new HALException("Visualization frame read lock already inactive !");
	}
	visualizationFrameReadLocked = false;
	// On unlock the displayed frame moves into lastFrameVisualization, which holds it until the
	// next frame or stop.
	if (frameVisualizationLocked.getFrame() != null) {
	    frameVisualizationLocked.moveFrameTo(lastFrameVisualization);
	}
    }

    /**
     * The id, info and extractor below are valid only while the visualization lock is held.
     */
    public int getVisualizationLockedFrameId() {
	if (visualizationFrameReadLocked) {
	    return this.visualizationFrameId;
	}
	throw new HALException("Visualization frame is not locked !");
    }

    public IFrameInfo getVisualizationLockedFrameInfo() {
	if (visualizationFrameReadLocked) {
	    return this.visualizationFrameInfo;
	}
	throw new HALException("Visualization frame is not locked !");
    }

    public IFrameExtractor getVisualizationLockedFrameExtractor() {
	if (visualizationFrameReadLocked) {
	    return this.visualizationFrameExtractor;
	}
	throw new HALException("Visualization frame is not locked !");
    }

    public int getLosslessFrameAvailableCountMax() {
	return this.losslessRingBuffer.getFrameCountMax();
    }

    public int getLosslessFrameAvailableCount() {
	return this.losslessRingBuffer.getLosslessFrameCountAvailable();
    }

    public IFrame lockLosslessFrame() {
	if (losslessFrameReadLocked) {
	    throw new HALException("Lossless frame is already locked !");
	} else {
	    // The marked flag resets with every lock, so a frame is written only if marked during this
	    // lock.
	    losslessFrameReadLocked = true;
	    losslessLockedFrameMarked = false;
	    // Unlike the visualization path, this removes the frame from the processed pool; an empty
	    // pool gives null and releases the lock.
	    ByteBuffer frame = this.losslessStreamFrameProcessed.popFrame();
	    if (frame != null) {
		frame.rewind();
		frameLosslessLocked.setFrame(frame, true);
		frame = null;
		// mark and reset keep the buffer at its start for the client after the header has been
		// parsed.
		frameLosslessLocked.getFrame().mark();
		IHeaderCharacteristics characterizeHeader = FrameCharacterizer
			.characterizeHeader(frameLosslessLocked.getFrame());
		losslessFrameId = characterizeHeader.getFrameId();
		frameLosslessLocked.getFrame().reset();
		// A stale-layout frame is released unwritten and null is returned.
		if (characterizeHeader
			.getSettingsMajorId() != this.currentSettingsMajorId) {
		    LogSettings.printLnCond(
			    "Settings: Frame with bad settings id", "expected="
			    + this.currentSettingsMajorId + "."
			    + this.currentSettingsMinorId + " read="
			    + characterizeHeader.getSettingsMajorId() + "."
			    + characterizeHeader.getSettingsMinorId());
		    unlockLosslessFrame();
		    return null;
		}
		// A reached auto-stop condition, or a snapshot that already holds one marked frame, stops
		// acquisition; for example, in RECORDING_SNAPSHOT the first marked frame makes the count
		// 1, and the next lock auto-stops and returns null.
		boolean autoStopConditionReached = this.autoStopCondition != null
			&& autoStopCondition
				.isAutoStopConditionReached();
		boolean recordSnapshotTrigger = acquisitionMode == EAcquisitionMode.RECORDING_SNAPSHOT
			&& this.frameToRecordingCount > 0;
		if (autoStopConditionReached || recordSnapshotTrigger) {
		    unlockLosslessFrame();
		    autostop();
		    return null;
		}
		// Built once per settings context from the first accepted frame.
		if (losslessFrameExtractor == null) {
		    IFrameCharacteristics frameCharacteristics = FrameCharacterizer
			    .characterizeFrame(
				    frameLosslessLocked.getFrame());
		    losslessFrameExtractor = new CaptureFrameExtractorFactory(
			    frameCharacteristics).create();
		}
		if (losslessFrameInfo == null) {
		    losslessFrameInfo = createFrameInfo(
			    frameLosslessLocked.getFrame());
		    // The first frame info of a recording is kept for finalizing peak files at save time.
		    recordingFrameInfo = losslessFrameInfo;
		}
		return frameLosslessLocked;
	    } else {
		unlockLosslessFrame();
		return null;
	    }
	}
    }

    public void setRecordStoppedAutomatically(
	    boolean recordStoppedAutomatically) {
	this.recordStoppedAutomatically = recordStoppedAutomatically;
    }
    
    private void updatePostProcessing(short majorId, short minorId, boolean force) {
	// Frame buffers must fit both the firmware and the software layout; for example, 4096 and 8192
	// bytes size them at 8192.
	int frameFwSize = getSettingsGenerator().getAcquisitionInformation().getFrameFwSize();
	int frameSwSize = getSettingsGenerator().getAcquisitionInformation().getFrameSwSize();
	frameGeneratorPool.initializeFrameSize(Math.max(frameFwSize, frameSwSize));
	// Only generic full settings drive post-processing; other settings types update nothing except
	// the frame size.
	if (getSettingsGenerator().getCurrentSettings() instanceof IFullSettingsDataGeneric) {
	    IFullSettingsDataGeneric currentSettings = null;
	    currentSettings = (IFullSettingsDataGeneric) getSettingsGenerator().getCurrentSettings();
	    // The processing pool is updated when forced or when it runs unpaused; the visualization
	    // processor is always updated.
	    if (force || (frameProcessPool.isStarted() && !getAcquisitionEngine().isPaused())) {
		frameProcessPool.updatePostProcessing(currentSettings, majorId, minorId, currentFirwmareSupport);
	    }
	    frameProcessor.updatePostProcessing(currentSettings, majorId, minorId, currentFirwmareSupport);
	}
    }

    private void clearPostProcessingContext() {
	frameProcessPool.clearContextSettings();
	frameProcessor.clearContextSettings();
    }

    public int getLosslessLockedFrameId() {
	if (losslessFrameReadLocked) {
	    return this.losslessFrameId;
	}
	throw new HALException("Lossless frame is not locked !");
    }

    public IFrameInfo getLosslessLockedFrameInfo() {
	if (losslessFrameReadLocked) {
	    return this.losslessFrameInfo;
	}
	throw new HALException("Lossless frame is not locked !");
    }

    public IFrameExtractor getLosslessLockedFrameExtractor() {
	if (losslessFrameReadLocked) {
	    return this.losslessFrameExtractor;
	}
	throw new HALException("Lossless frame is not locked !");
    }

    /**
     * Marking affects only the currently locked frame and is acted on when unlockLosslessFrame
     * runs.
     */
    public void markLosslessLockedFrameIdToRecording() {
	if (losslessFrameReadLocked) {
	    this.losslessLockedFrameMarked = true;
	} else {
	    throw new HALException("Lossless frame is not locked !");
	}
    }

    public boolean isRecordStoppedAutomatically() {
	return this.recordStoppedAutomatically;
    }

    public void removeFramesFromRecording(List<Integer> frameIds) {
	throw new UnsupportedOperationException();
    }

    public void unlockLosslessFrame() {
	if (!losslessFrameReadLocked) {
	    throw new HALException("Lossless frame is not locked !");
	}
	// A marked frame is written; an unmarked one is only released.
	if (losslessLockedFrameMarked) {
	    if (frameLosslessLocked.getFrame() == null) {
		throw new HALException("Losslesss frame is null : Impossible to mark"
			+ "to mark it !");
	    }
	    // Peak data is extracted only in RECORDING and RECORDING_PAUSED, not in snapshot or
	    // visualization modes.
	    if (this.acquisitionMode == EAcquisitionMode.RECORDING
		    || this.acquisitionMode == EAcquisitionMode.RECORDING_PAUSED) {
		// The first marked frame of a recording creates the temporary peak files from its layout.
		if (buildPeakRecordingFiles) {
		    buildPeakRecordingFiles(losslessFrameInfo);
		    buildPeakRecordingFiles = false;
		}
		writePeakRecording(losslessFrameInfo, losslessFrameExtractor, losslessFrameId,
			frameLosslessLocked);
	    }
	    // The frame joins the SSD write queue and counts toward the snapshot limit.
	    frameLosslessLocked.moveFrameTo(this.losslessStreamFrameToWrite);
	    this.frameToRecordingCount++;
	}
	// releaseFrame runs whether or not the frame was marked.
	frameLosslessLocked.releaseFrame();
	losslessFrameReadLocked = false;
    }

    public void importAllBuffers(File date) {
	// The argument is a folder; only lastDisplayFrame.bin is read from it, and a missing file is
	// just logged.
	File displayFrames = new File(date, "lastDisplayFrame.bin");
	if (displayFrames.exists()) {
	    this.importedDisplayFrame = ByteBufferTools
		    .allocateDirectFromFile(displayFrames);
	    this.importedDisplayFrame.order(ByteOrder.nativeOrder());
	} else {
	    LogSettings.printLn("file not found: " + displayFrames);
	}

    }

    public void exportAllBuffers(File date) {
	if (!date.exists()) {
	    date.mkdirs();
	}
	File displayFrame = new File(date, "lastDisplayFrame.bin");
	try {
	    // The frame is read under the frame's own lock, which the finally block always releases.
	    this.lastFrameVisualization.lockFrame();
	    ByteBuffer frame = this.lastFrameVisualization.getFrame();
	    if (frame != null) {
		ByteBufferTools.writeToFile(displayFrame, frame, false);
	    } else {
		displayFrame.delete();
	    }
	} finally {
	    this.lastFrameVisualization.unlockFrame();
	}
    }

    public void exportVisualizationDataWithInfo(File date) {
	// Writes the currently locked visualization frame, or deletes an older file when none is
	// locked.
	date.mkdirs();
	File lastframes = new File(date, "displayFrame#locked.bin");
	if (frameVisualizationLocked.getFrame() != null) {
	    ByteBufferTools.writeToFile(lastframes, frameVisualizationLocked.getFrame(), false);
	} else {
	    lastframes.delete();
	}
    }

    public void resetAllCoders() {
	// Mask 31 sets bits 0 to 4, covering channels 0 through 4.
	getDataProvider().resetCoder(31);
    }

    public boolean resetCoder(int channel) {
	// Channel n maps to bit 1 << n, and only channels 0 to 4 are valid; for example, channel 3
	// gives mask 8.
	int coderMask = 0;
	switch (channel) {
	case 0:
	    coderMask = 1;
	    break;
	case 1:
	    coderMask = 2;
	    break;
	case 2:
	    coderMask = 4;
	    break;
	case 3:
	    coderMask = 8;
	    break;
	case 4:
	    coderMask = 16;
	    break;
	default:
	    throw new HALInvalidValueException(
		    "InputId invalid <" + channel + ">!");
	}
	return getDataProvider().resetCoder(coderMask);
    }

    public boolean incrementCoderValue(int index, int value) {
	return this.getDataProvider().incrementCoderValue(index, value);
    }

    public boolean decrementCoderValue(int index, int value) {
	return this.getDataProvider().decrementCoderValue(index, value);
    }

    public int[] getCoderValues(int[] values) {
	int countOfCoder = this.getProperties().getCountOfCoderMax();
	// The shared buffer is rewound before the provider fills it.
	coderValueBB.rewind();
	if (!getDataProvider().getCoderValues(coderValueBB)) {
	    throw new HALInternalException("Failed to get coder values !");
	}
	IntBuffer ibb = coderValueBB.asIntBuffer();
	int[] outValues;
	// A caller array is reused only if its length equals the coder count; null or any other size
	// gets a fresh array.
	if (values == null || values.length != countOfCoder) {
	    outValues = new int[countOfCoder];
	} else {
	    outValues = values;
	}
	ibb.get(outValues);

	return outValues;
    }

    public int getCoderValue(int index) {
	// Reads all coders and returns one; an index outside the coder count throws.
	return getCoderValues(null)[index];
    }

    public void setCoderValue(int index, int coderValue) {
	if (coderValues == null) {
	    coderValues = new int[getProperties().getCountOfCoderMax()];
	}
	this.coderValueBB.rewind();
	IntBuffer ibb = this.coderValueBB.asIntBuffer();
	// Every other slot is zeroed and the mask 1 << index tells the provider to apply only this
	// coder; for example, index 2 with value 100 writes [0,0,100,...] with mask 4.
	Arrays.fill(coderValues, 0);
	coderValues[index] = coderValue;
	ibb.put(coderValues);
	if (!getDataProvider().setCoderValues(this.coderValueBB, 1 << index)) {
	    throw new HALInternalException("Failed to set coder values !");
	}
    }

    public void setCoderValues(int[] values) {
	int countOfCoder = this.getProperties().getCountOfCoderMax();
	// The array must hold exactly getCountOfCoderMax values; all five mask bits (31) are then
	// applied.
	if (values == null || values.length != countOfCoder) {
	    throw new HALInternalException(
		    "Failed to set coder values (Invalid array size)!");
	}
	this.coderValueBB.rewind();
	IntBuffer ibb = this.coderValueBB.asIntBuffer();
	ibb.put(values);
	if (!getDataProvider().setCoderValues(this.coderValueBB,
		31)) {
	    throw new HALInternalException("Failed to set coder values !");
	}
    }

    private boolean isHardwareMonitoringEnabled = false;
    private Process dpHwMonitoringApp = null;

    public void startHardwareMonitoring(File logDirectory, int timeoutMS) {
	// Only one hardware monitoring session can be active at a time.
	if (isHardwareMonitoringEnabled) {
	    throw new RuntimeException("Hw Monitoring already launched! ");
	}
	String hwLogFile = null;
	if (logDirectory != null) {
	    DateTimeFormatter dateTimeFormatter = DateTimeFormatter
		    .ofPattern("yyyy.MM.dd-HH.mm.ss");
	    LocalDateTime now = LocalDateTime.now();

	    // For example, a 500 ms period produces hw_probe_monitoring_<timestamp>_period_500ms.csv.
	    String logFilename = "hw_probe_monitoring_"
		    + dateTimeFormatter.format(now) + "_period_"
		    + timeoutMS + "ms"
		    + ".csv";
	    hwLogFile = new File(logDirectory, logFilename).getAbsolutePath();
	}

	// A null log file is passed when no directory is given.
	if (!getHCMSystem().startProbeMonitoring(hwLogFile, timeoutMS)) {
	    // If the probe monitoring fails to start, no helper process is launched and the enabled
	    // flag stays false.
	    throw new RuntimeException("Fail to launch hw monitoring! ");
	}
	// The helper executable receives this JVM's pid; a launch failure is only printed and
	// monitoring is still marked as running.
	try {
	    dpHwMonitoringApp = launchProcess("DPHwMonitoringWPF.exe",
		    new String[] { getPid() + "" });
	} catch (Throwable th) {
	    th.printStackTrace();
	}
	isHardwareMonitoringEnabled = true;
    }

    private static long getPid() {
	return java9 ? getPid_Java9() : getPid_Java8();
    }

    /**
     * Relies on the runtime MXBean name having the form pid@host; that form is common but not
     * guaranteed.
     */
    private static long getPid_Java8() {
	String vmName = ManagementFactory.getRuntimeMXBean().getName();
	int p = vmName.indexOf("@");
	long pid = Long.valueOf(vmName.substring(0, p));
	return pid;
    }

    private static long getPid_Java9() {
	try {
	    // current is static, so the receiver passed to invoke is ignored.
	    Object invoke = currentMethod.invoke(processHandleClass);
	    Object invoke2 = pidMethod.invoke(invoke);
	    return (long) invoke2;
	} catch (IllegalAccessException | IllegalArgumentException
		| InvocationTargetException e) {
	    throw new RuntimeException(e);
	}
    }

    public boolean isHardwareMonitoringRunning() {
	return isHardwareMonitoringEnabled;
    }

    public void stopHardwareMonitoring() {
	if (!isHardwareMonitoringEnabled) {
	    throw new RuntimeException("Hw Monitoring is not launched! ");
	}
	// Probe monitoring is stopped first; if that fails, the helper keeps running and the flag
	// stays set.
	if (!getHCMSystem().stopProbeMonitoring()) {
	    throw new RuntimeException("Fail to stop hw monitoring! ");
	}
	if (dpHwMonitoringApp != null) {
	    try {
		// The helper is first asked to exit with taskkill by pid, then given one second before a
		// forced destroy.
		long appIID = getProcessID(dpHwMonitoringApp);
		Runtime.getRuntime().exec(
			System.getenv("systemroot") + "\\system32\\taskkill /pid "
				+ appIID);
	    } catch (Throwable th) {
		th.printStackTrace();
	    }
	    try {
		boolean appDead = dpHwMonitoringApp.waitFor(1000,
			TimeUnit.MILLISECONDS);
		if (!appDead) {
		    dpHwMonitoringApp.destroyForcibly();
		}
	    } catch (Throwable e) {
		e.printStackTrace();
	    }
	    dpHwMonitoringApp = null;
	}
	isHardwareMonitoringEnabled = false;
    }

    /**
     * Reads the private handle field of the Windows Process implementation and asks Kernel32
     * GetProcessId for it through JNA; any other class or reflection failure yields -1.
     */
    private static long getProcessID(Process pProcess) {
	long pID = -1;
	try {
	    if (pProcess.getClass().getName().equals("java.lang.Win32Process")
		    || pProcess.getClass().getName()
			    .equals("java.lang.ProcessImpl")) {
		Field f = pProcess.getClass().getDeclaredField("handle");
		f.setAccessible(true);
		long handl = f.getLong(pProcess);
		Kernel32 kernel = Kernel32.INSTANCE;
		WinNT.HANDLE hand = new WinNT.HANDLE();
		hand.setPointer(Pointer.createConstant(handl));
		pID = kernel.GetProcessId(hand);
		f.setAccessible(false);
	    }
	} catch (Exception ex) {
	    pID = -1;
	}
	return pID;
    }

    /**
     * The log directory doubles as the running flag and as the stop signal for the monitoring
     * thread.
     */
    private File hardwarePerformanceMonitoringLogDirectory = null;
    private Thread thHardwarePerformanceMonitoring = null;

    public void startHardwarePerformanceMonitoring(
	    File hardwarePerformanceMonitoringLogDirectory, int timeoutMs) {
	if (isHardwarePerformanceMonitoringRunning()) {
	    throw new HALException("Monitoring already enabled");
	}
	// Monitoring needs an open provider session because it polls monitorStream.
	if (!isFirmwareOpened()) {
	    throw new HALException(
		    "Session not opened; can not start monitoring.");
	}
	this.hardwarePerformanceMonitoringLogDirectory = hardwarePerformanceMonitoringLogDirectory;
	if (!this.hardwarePerformanceMonitoringLogDirectory.exists()
		&& !this.hardwarePerformanceMonitoringLogDirectory.mkdirs()) {
	    throw new HALInternalException("Can not create log dir");
	}
	thHardwarePerformanceMonitoring = new Thread(new Runnable() {

	    @Override
	    public void run() {
		DecimalFormat decimalFormat = new DecimalFormat("0.#####");
		decimalFormat.setDecimalFormatSymbols(
			new DecimalFormatSymbols(Locale.US));
		StringBuilder sb = new StringBuilder();
		// Six little-endian floats of 4 bytes (24 bytes), one per column of the header written
		// below.
		ByteBuffer dataBytebuffer = ByteBuffer.allocateDirect(6 * 4);
		dataBytebuffer.order(ByteOrder.LITTLE_ENDIAN);
		FloatBuffer fbb = dataBytebuffer.asFloatBuffer();
		File logFile = new File(PlatformGekkoGeneric.this.hardwarePerformanceMonitoringLogDirectory,
			"HM_StreamLossless.log");
		// Each start overwrites HM_StreamLossless.log in the given directory.
		try (FileWriter fw = new FileWriter(logFile, false);) {
		    fw.write("Stream lossless monitoring\n");
		    fw.write("Average throughput since acquisition start (KiB/s);");
		    fw.write("Average throughput since last monitoring (KiB/s);");
		    fw.write("Peak throughput since acquisition start (KiB/s);");
		    fw.write("Peak throughput since last monitoring (KiB/s);");
		    fw.write("Percentage of firmware buffer usage since acquisition start (%);");
		    fw.write("Percentage of firmware buffer usage since last monitoring (%)");
		    fw.write("\n");
		    // Monitoring stops once the log directory field is reset
		    while (PlatformGekkoGeneric.this.hardwarePerformanceMonitoringLogDirectory != null) {
			try {
			    // Sleeping comes first and the field is checked again afterwards, so no sample is
			    // taken once stop has cleared it.
			    Thread.sleep(timeoutMs);
			} catch (InterruptedException e) {
			    throw new RuntimeException(e);
			}
			if (PlatformGekkoGeneric.this.hardwarePerformanceMonitoringLogDirectory != null) {
			    getDataProvider().monitorStream(fbb);
			    // monitorStream fills the shared view; rewind so the six get calls read from its
			    // start.
			    fbb.rewind();
			    sb.append(decimalFormat.format(fbb.get()));
			    sb.append(";");

			    sb.append(decimalFormat.format(fbb.get()));
			    sb.append(";");

			    sb.append(decimalFormat.format(fbb.get()));
			    sb.append(";");

			    sb.append(decimalFormat.format(fbb.get()));
			    sb.append(";");

			    sb.append(decimalFormat.format(fbb.get()));
			    sb.append(";");

			    sb.append(decimalFormat.format(fbb.get()));
			    sb.append(";");

			    sb.append("\n");

			    fw.write(sb.toString());
			    // The builder is reused for each row, and every row is flushed so the log stays
			    // current while the thread runs.
			    sb.setLength(0);
			    fw.flush();
			}
		    }

		} catch (IOException e) {
		    throw new RuntimeException(e);
		}
	    }
	}, "HAL Hardware Monitoring");
	thHardwarePerformanceMonitoring.start();
    }

    public boolean isHardwarePerformanceMonitoringRunning() {
	return hardwarePerformanceMonitoringLogDirectory != null;
    }

    public void stopHardwarePerformanceMonitoring() {
	if (!isHardwarePerformanceMonitoringRunning()) {
	    throw new HALException("Monitoring not enabled");
	}
	// The stop signal is set before the join, so stop can block for up to one monitoring period.
	hardwarePerformanceMonitoringLogDirectory = null;
	if (thHardwarePerformanceMonitoring != null) {
	    try {
		thHardwarePerformanceMonitoring.join();
	    } catch (InterruptedException e) {
		throw new RuntimeException(e);
	    }
	    thHardwarePerformanceMonitoring = null;
	}
    }

    /**
     * Data entry access, merging and extraction are all delegated to frameServices.
     */
    public IFrameAccess openDataEntry(IImpactDataEntry impactDataEntry,
	    IGeneralPlatformProperties generalPlatformProperties)
		    throws IOException {
	return frameServices.openDataEntry(impactDataEntry,
		generalPlatformProperties);
    }

    public IHAL.IMergeResult mergeDataEntries(IImpactDataEntry mergedData,
	    Iterable<IHAL.IMergeInput> inputData,
	    IGeneralPlatformProperties generalPlatformProperties)
		    throws IOException {
	return frameServices.mergeDataEntries(mergedData, inputData,
		generalPlatformProperties);
    }

    public boolean generateNewDataEntries(IImpactDataEntry impactDataEntry,
	    Set<Integer> frameIndicesToExtract,
	    IGeneralPlatformProperties generalPlatformProperties)
		    throws IOException {
	return frameServices.generateNewDataEntries(impactDataEntry, frameIndicesToExtract, generalPlatformProperties);
    }

    private void buildPeakRecordingFiles(IFrameInfo frameInfo) {
	// Creates or truncates data_peaks_<salvoId>_<dataId>.bin in the temp root for each pair with
	// peak or echo data; for example, salvo 1 data 2 gives data_peaks_1_2.bin.
	for (Integer salvoId : frameInfo.getSalvoIds()) {
	    for (Integer dataId : frameInfo.getDataIds(salvoId)) {
		if (frameInfo.hasPeakData(salvoId, dataId)
			|| frameInfo.hasPeakEchoData(salvoId, dataId)) {
		    File peakRecordingFile = new File(getTmpRootFile(),
			    "data_peaks_" + salvoId + "_" + dataId + ".bin");
		    try {
			if (peakRecordingFile.exists()) {
			    new FileOutputStream(peakRecordingFile).close();
			} else {
			    peakRecordingFile.createNewFile();
			}
			peakRecordingFileMap.put(
				new MapKey2<>(salvoId, dataId),
				peakRecordingFile);
			// Record buffers are dropped so they are re-sized for the new layout's shot counts.
			peakRecordingBufferMap.clear();
		    } catch (IOException e) {
			throw new RuntimeException(e);
		    }
		}
	    }
	}

    }

    public void startPeakRecording() {
	// Keeps peak files open across frames until stopPeakRecording; without it each write reopens
	// the file.
	this.peakRecordingFileOutputStreamMap = new HashMap<>();
    }

    public void stopPeakRecording() {
	// Must follow startPeakRecording. Every stream is closed even if some fail, and the first
	// failure is rethrown at the end.
	List<IOException> exceptions = new ArrayList<>();
	for (Map.Entry<File, FileOutputStream> entry : this.peakRecordingFileOutputStreamMap
		.entrySet()) {
	    try {
		entry.getValue().close();
	    } catch (IOException e) {
		LogSettings.printLn(String.format(
			"Failed to close peak recording file: %s",
			entry.getKey().getAbsolutePath()), e);
		exceptions.add(e);
	    }
	}
	this.peakRecordingFileOutputStreamMap = null;
	if (!exceptions.isEmpty()) {
	    throw new RuntimeException(exceptions.get(0));
	}
    }

    /**
     * Returns null when no stream map exists; otherwise opens the file once in append mode and
     * caches the stream.
     */
    private FileOutputStream getPeakRecordingFileOutputStream(File file) {
	FileOutputStream result = null;
	if (this.peakRecordingFileOutputStreamMap != null) {
	    result = this.peakRecordingFileOutputStreamMap.get(file);
	    if (result == null) {
		try {
		    result = new FileOutputStream(file, true);
		} catch (FileNotFoundException e) {
		    throw new RuntimeException(e);
		}
		this.peakRecordingFileOutputStreamMap.put(file, result);
	    }
	}
	return result;
    }

    private void writePeakRecording(IFrameInfo frameInfo, IFrameExtractor frameExtractor, int frameId,
	    IFrame frame) {
	for (Integer salvoId : frameInfo.getSalvoIds()) {
	    for (Integer dataId : frameInfo.getDataIds(salvoId)) {
		// Echo data takes priority when a pair has both kinds; each frame appends one record of
		// shotCount float pairs.
		if (frameInfo.hasPeakEchoData(salvoId, dataId)) {
		    int shotCount = frameInfo.getShotCount(salvoId);
		    // Eight bytes per shot: for example, 16 shots give a 128-byte buffer; it is sized once
		    // per key from the first shot count seen.
		    ByteBuffer peakRecordingBuffer = this.peakRecordingBufferMap
			    .computeIfAbsent(
				    new MapKey2<>(salvoId, dataId),
				    integer -> {
					ByteBuffer buffer = ByteBuffer
						.allocate(
							2 * Float.BYTES
								* shotCount);
					buffer.order(ByteOrder.nativeOrder());
					return buffer;
				    });
		    // Echo data for all shots is extracted from one buffer view per pair, whereas plain
		    // peak data below is extracted per shot.
		    IFrameExtractor.IEchoData echoData = frameExtractor
			    .extractPeakEchoData(frame
				    .getBufferView(frameInfo
					    .getPeakEchoDataAddress(frameId,
						    salvoId, dataId),
					    frameInfo.getPeakEchoDataSize(
						    frameId, salvoId, dataId)),
				    salvoId, dataId);
		    double samplingFrequency = getSettingsGenerator()
			    .getAcquisitionInformation()
			    .getSalvoAcquisitonInformation(salvoId)
			    .getSamplingFrequency();
		    IGate gate = getSettingsGenerator()
			    .getAcquisitionInformation()
			    .getSalvoAcquisitonInformation(salvoId)
			    .getGate(dataId);
		    peakRecordingBuffer.clear();
		    for (Integer shotIdx : MathUtil.count(shotCount)) {
			if (echoData.isValid(shotIdx)) {
			    // The first float is a time: gate start plus sample index over sampling frequency,
			    // so a gate start of 10, an index of 200 and a frequency of 100 give 12.
			    peakRecordingBuffer
				    .putFloat(
					    (float) (gate.getStart(
						    shotIdx)
						    + echoData.getSampleIndex(
							    shotIdx)
						    / samplingFrequency));
			    peakRecordingBuffer
				    .putFloat(echoData.getValue(shotIdx));
			} else {
			    // Invalid shots write +infinity and 0 so every record keeps its fixed size.
			    peakRecordingBuffer
				    .putFloat(Float.POSITIVE_INFINITY);
			    peakRecordingBuffer
				    .putFloat(0.0f);
			}
		    }
		    // flip limits the write to the pairs just put.
		    peakRecordingBuffer.flip();
		    File file = this.peakRecordingFileMap
			    .get(new MapKey2<>(salvoId, dataId));
		    FileOutputStream fos = getPeakRecordingFileOutputStream(file);
		    if (fos != null) {
			try {
			    fos.getChannel().write(peakRecordingBuffer);
			} catch (IOException e) {
			    throw new RuntimeException(e);
			}
		    } else {
			try (FileOutputStream f = new FileOutputStream(
				file,
				true);) {
			    f.getChannel().write(peakRecordingBuffer);
			} catch (IOException e) {
			    throw new RuntimeException(e);
			}
		    }
		} else if (frameInfo.hasPeakData(salvoId, dataId)) {
		    int shotCount = frameInfo.getShotCount(salvoId);
		    ByteBuffer peakRecordingBuffer = this.peakRecordingBufferMap
			    .computeIfAbsent(
				    new MapKey2<>(salvoId, dataId),
				    integer -> {
					ByteBuffer buffer = ByteBuffer
						.allocate(
							2 * Float.BYTES
								* shotCount);
					buffer.order(ByteOrder.nativeOrder());
					return buffer;
				    });
		    double samplingFrequency = getSettingsGenerator()
			    .getAcquisitionInformation()
			    .getSalvoAcquisitonInformation(salvoId)
			    .getSamplingFrequency();
		    IGate gate = getSettingsGenerator()
			    .getAcquisitionInformation()
			    .getSalvoAcquisitonInformation(salvoId)
			    .getGate(dataId);
		    peakRecordingBuffer.clear();
		    for (Integer shotIdx : MathUtil.count(shotCount)) {
			// Each shot has its own address and size in the frame, so the view is rebuilt for
			// every shot.
			IFrameExtractor.IPeakData peakData = frameExtractor
				.extractPeakData(
					frame.getBufferView(
						frameInfo
							.getPeakDataAddress(
								frameId,
								salvoId,
								dataId,
								shotIdx),
						frameInfo
							.getPeakDataSize(
								frameId,
								salvoId,
								dataId,
								shotIdx)),
					salvoId, dataId, shotIdx);
			if (peakData.isValid()) {
			    peakRecordingBuffer
				    .putFloat((float) (gate.getStart(shotIdx)
				    + peakData.getSampleIndex()
					    / samplingFrequency));
			    peakRecordingBuffer.putFloat(
				    peakData.getValue());
			} else {
			    peakRecordingBuffer
				    .putFloat(Float.POSITIVE_INFINITY);
			    peakRecordingBuffer.putFloat(0.f);
			}
		    }
		    // flip limits the write to the pairs just put.
		    peakRecordingBuffer.flip();
		    File file = this.peakRecordingFileMap
			    .get(new MapKey2<>(salvoId, dataId));
		    FileOutputStream fos = getPeakRecordingFileOutputStream(file);
		    if (fos != null) {
			try {
			    fos.getChannel().write(peakRecordingBuffer);
			} catch (IOException e) {
			    throw new RuntimeException(e);
			}
		    } else {
			try (FileOutputStream f = new FileOutputStream(
				file,
				true);) {
			    f.getChannel().write(peakRecordingBuffer);
			} catch (IOException e) {
			    throw new RuntimeException(e);
			}
		    }
		}

	    }
	}

    }

    private void finalizePeakRecording(IFrameInfo frameInfo,
	    IImpactDataEntry impactDataEntry) {
	for (Integer salvoId : frameInfo.getSalvoIds()) {
	    for (Integer dataId : frameInfo.getDataIds(salvoId)) {
		if (frameInfo.hasPeakData(salvoId, dataId)
			|| frameInfo.hasPeakEchoData(salvoId, dataId)) {
		    int shotCount = frameInfo.getShotCount(salvoId);
		    File peakRecordingFileInput = this.peakRecordingFileMap
			    .get(new MapKey2<>(salvoId, dataId));
		    try (WritableByteChannel peakRecordingFileOutput = impactDataEntry
			    .getDataPeaksEntry(salvoId, dataId)
			    .createBinary();
			    FileInputStream peakRecordingFileInputStream = new FileInputStream(
				    peakRecordingFileInput);) {
			// The record count is file size over record size; for example, 1280 bytes with 16
			// shots (128 bytes per record) give 10 records.
			int recordCount = (int) (peakRecordingFileInputStream
				.getChannel().size() / (2 * Float.BYTES
				* shotCount));
			// One buffer serves both the 20-byte header (five 4-byte values) and each record, so
			// it is sized for whichever is larger.
			ByteBuffer header = ByteBuffer.allocate(
				Math.max(5 * Integer.BYTES,
					2 * Float.BYTES * shotCount));
			header.order(ByteOrder.nativeOrder());
			float refAmpMin;
			float refAmpMax;
			float refAmpNom;
			// Multi-shot data uses the PA sum amplitude references from the standard properties,
			// and single-shot data uses the conventional ones from the generic properties; a
			// firmware must be selected.
			if (shotCount > 1) {
			    refAmpMin = (float) (getFirmwareProperties()
				    .asFwStandardProperties()
				    .getPASumAmplitudeMinValue());
			    refAmpMax = (float) (getFirmwareProperties()
				    .asFwStandardProperties()
				    .getPASumAmplitudeMaxValue());
			    refAmpNom = (float) (getFirmwareProperties()
				    .asFwStandardProperties()
				    .getPASumAmplitudeRefValue());
			} else {
			    refAmpMin = (float) (getFirmwareProperties()
				    .asFwGenericProperties()
				    .getConvAmplitudeMinValue());
			    refAmpMax = (float) (getFirmwareProperties()
				    .asFwGenericProperties()
				    .getConvAmplitudeMaxValue());
			    refAmpNom = (float) (getFirmwareProperties()
				    .asFwGenericProperties()
				    .getConvAmplitudeRefValue());
			}
			header.clear();
			// The header holds the record count, the shot count, then the minimum, maximum and
			// reference amplitudes.
			header.putInt(recordCount);
			header.putInt(shotCount);
			header.putFloat(refAmpMin);
			header.putFloat(refAmpMax);
			header.putFloat(refAmpNom);
			header.flip();
			peakRecordingFileOutput.write(header);
			for (int recordIndex = 0; recordIndex < recordCount; recordIndex++) {
			    header.clear();
			    // The limit restricts each read to exactly one record before it is copied to the
			    // data entry.
			    header.limit(2 * Float.BYTES * shotCount);
			    peakRecordingFileInputStream.getChannel()
				    .read(header);
			    header.flip();
			    peakRecordingFileOutput.write(header);
			}
		    } catch (IOException e) {
			throw new RuntimeException(e);
		    }
		    // The temporary file is deleted only after its records have been copied without error.
		    peakRecordingFileInput.delete();
		}
	    }
	}
	// Cleared so the next recording sizes its buffers anew.
	this.peakRecordingBufferMap.clear();
    }

    @Override
    public IFullSettingsData getCurrentSettings() {
	return this.currentFirwmareSupport.getSettingsGenerator().getCurrentSettings();
    }

    @Override
    public ByteBuffer allocateBuffer(int size) {
	// The second argument passes whether emulation is off.
	return NativeMethods.BufferAllocate(size, !useEmulation);
    }

    @Override
    public void fillBuffer(ByteBuffer buffer, byte i) {
	// A failed native fill is turned into HALInternalException.
	if (!NativeMethods.fillBuffer(buffer, i)) {
	    throw new HALInternalException("Failed to fill buffer!");
	}
    }

    @Override
    public void releaseBuffer(ByteBuffer buffer) {
	NativeMethods.BufferRelease(buffer);
    }

    public void configureAutoStopCondition(
	    IAutoStopCondition autoStopCondition) {
	// Checked in each lockLosslessFrame; configure and clearAutoStopCondition remove it.
	this.autoStopCondition = autoStopCondition;
    }

    public void clearAutoStopCondition() {
	this.autoStopCondition = null;
    }

    // **** HCM Interface *****

    @Override
    public void updateSettingsMapping() {
	// Calibration is refreshed first, then the generator's mapping; with an open session the
	// current settings are re-applied through configure, which starts a new major id and clears
	// the auto-stop condition.
	if (!this.hardwareCalibrationManager.refresh()) {
	    throw new HALInternalException("Fail to update hardware calibration");
	}
	if (this.currentFirwmareSupport != null) {
	    this.currentFirwmareSupport.getSettingsGenerator().updateSettingsMapping();
	    if (isFirmwareOpened()) {
		configure(getCurrentSettings());
	    }
	}
    }

    public IPlatformConnection getPlatformConnnection() {
	return null;
    }

    @Override
    public double getSettingMaxValue(String settingId) {
	// The three setting queries below need a selected firmware, since they dereference
	// currentFirwmareSupport without a check.
	return currentFirwmareSupport.getSettingsGenerator().getSettingMaxValue(settingId);
    }

    @Override
    public double getSettingMinValue(String settingId) {
	return currentFirwmareSupport.getSettingsGenerator().getSettingMinValue(settingId);
    }

    @Override
    public boolean settingExists(String settingId) {
	return currentFirwmareSupport.getSettingsGenerator().settingExists(settingId);
    }

    public IPerformanceData getPerformanceData() {
	return this.performanceData;
    }

    public ICalibrationManager getCalibrationManager() {
	return this.calibrationManager;
    }

    public void generateNativeCrash() {
	NativeMethods.generateNativeCrash();
    }

    @Override
    public final void checkFullSettingConfiguration(IFullSettingsData fullSettings)
	    throws HALSettingsGeneratorDataInvalidException {
	// The check methods below forward to the current generator and need a selected firmware.
	currentFirwmareSupport.getSettingsGenerator().checkFullSettingConfiguration(fullSettings);
    }

    @Override
    public final void checkPartialSettingConfiguration(IFullSettingsData fullSettings,
	    IPartialSettingsGeneratorData partialData) throws HALSettingsGeneratorDataInvalidException {
	currentFirwmareSupport.getSettingsGenerator().checkPartialSettingConfiguration(fullSettings,
		partialData);

    }

    @Override
    public final void checkPartialSettingConfiguration(IFullSettingsData fullSettings,
	    List<? extends IPartialSettingsGeneratorData> partialDataList)
		    throws HALSettingsGeneratorDataInvalidException {
	currentFirwmareSupport.getSettingsGenerator().checkPartialSettingConfiguration(fullSettings,
		partialDataList);
    }
}
