package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Offer a {@link ByteBuffer} mapper ({@link BufferMapper}) that works with resetable group.
 * 
 */
public class BufferMapperSupport implements IBufferMapperSupport
{
    /**
     * Default settings buffer padding block size.
     */
    public static final int DEFAULT_SETTINGS_BUFFER_PADDING_BLOCK_SIZE = 8;
    /**
     * Public mapper.
     */
    private IBufferMapper bufferMapper;
    /**
     * Generator of groups, used in initialization and reset.
     */
    private final IGroupGenerator groupGenerator;

    /**
     * Differents groups mapping of the buffer.
     */
    private List<MappingGroup> mappingGroups;
    /**
     * Differents settings groups of the buffer.
     */
    private SettingsGroup[] settingsGroups;

    /**
     * Size of the padding for the {@link ByteBuffer}.
     */
    private final int settingsBuffPaddingInBytes;

    /**
     * Extra settings offset in bytes.
     */
    private final int extraSettingsOffsetInBytes;

    /**
     * Extra settings size in bytes.
     */
    private final int extraSettingsSizeInBytes;

    /**
     * Constructor.
     * 
     * @param groupGenerator
     *            Generator of groups definition
     */
    public BufferMapperSupport( IGroupGenerator groupGenerator )
    {
        // Pads the buffer to a multiple of 8 bytes by default.
        this(groupGenerator, DEFAULT_SETTINGS_BUFFER_PADDING_BLOCK_SIZE);
    }

    /**
     * Constructor.
     * 
     * @param groupGenerator
     *            Generator of groups definition
     * @param paddingInBytes
     *            The size of the padding; the internal buffer will be created with a size matching this padding.
     */
    public BufferMapperSupport( IGroupGenerator groupGenerator, int paddingInBytes )
    {
        this(groupGenerator, paddingInBytes, 0, 0);
    }

    /**
     * Constructor.
     * 
     * @param groupGenerator
     *            Generator of groups definition
     * @param paddingInBytes
     *            The size of the padding; the internal buffer will be created with a size matching this padding.
     * @param extraSettingsOffsetInBytes
     *            Extra settings offset in bytes.
     * @param extraSettingsSizeInBytes
     *            Extra settings size in bytes.
     */
    public BufferMapperSupport( IGroupGenerator groupGenerator, int paddingInBytes, int extraSettingsOffsetInBytes,
                                int extraSettingsSizeInBytes )
    {
        // Construction always builds the mapper for one timeslot; callers needing more call
        // initializeWithDefaultValues(int) afterwards.
        this.groupGenerator = groupGenerator;
        this.mappingGroups = groupGenerator.getMappingGroups();
        this.settingsGroups = groupGenerator.getSettingsGroups();
        this.settingsBuffPaddingInBytes = paddingInBytes;
        this.extraSettingsOffsetInBytes = extraSettingsOffsetInBytes;
        this.extraSettingsSizeInBytes = extraSettingsSizeInBytes;
        // Rebuild buffer
        initializeWithDefaultValues(1);
    }

    /**
     * Asks to update mapped groups from outside; for example if settings groups were updated.
     */
    @Override
    public void updateGroups()
    {
        // Definitions are read again from the generator, and a new mapper is built with them for
        // one timeslot; every value is reset.
        this.mappingGroups = this.groupGenerator.getMappingGroups();
        this.settingsGroups = this.groupGenerator.getSettingsGroups();
        this.bufferMapper = null;
        initializeWithDefaultValues(1);
    }

    /**
     * Initialize buffer or initialize data, according to parameters.
     * 
     * @param nbTimeslot
     *            Number of cycles, to apply to particular groups
     */
    @Override
    public final void initializeWithDefaultValues( int nbTimeslot )
    {
        // A new mapper, and so a new ByteBuffer, is built only on first use or when the timeslot
        // count changes. Buffers obtained earlier through getBuffer then no longer reflect the
        // settings.
        if (this.bufferMapper == null || this.bufferMapper.getTimeslotCount() != nbTimeslot)
        {
            this.bufferMapper = new BufferMapper(this.mappingGroups, this.settingsGroups, nbTimeslot,
                    this.settingsBuffPaddingInBytes, this.extraSettingsOffsetInBytes, this.extraSettingsSizeInBytes);
        }
        else
        {
            // Same timeslot count: current values are overwritten in place with defaults.
            this.bufferMapper.initializeWithDefaultValues();
        }
    }

    @Override
    public void initializeWithDefaultValues()
    {
        // Forbidden because it cannot state the timeslot count the buffer must be sized for.
        throw new HALInternalException("Call of this method is forbidden; use initializeWithDefaultValues(int) instead.");
    }

    // //////////////////////////////////
    // Public API
    // //////////////////////////////////

    @Override
    public int getSettingsSize()
    {
        // All accessors read the current mapper, which initializeWithDefaultValues(int) may
        // replace.
        return bufferMapper.getSettingsSize();
    }

    @Override
    public int getExtraSettingsSize()
    {
        return bufferMapper.getExtraSettingsSize();
    }

    @Override
    public int getExtraSettingsOffset()
    {
        return bufferMapper.getExtraSettingsOffset();
    }

    @Override
    public int getTimeslotCount()
    {
        return bufferMapper.getTimeslotCount();
    }

    @Override
    public int countParam( String paramName )
    {
        return this.bufferMapper.countParam(paramName);
    }

    @Override
    public int getParamSizeInBit( String name )
    {
        return this.bufferMapper.getParamSizeInBit(name);
    }

    @Override
    public SettingType getParamType( String name )
    {
        return this.bufferMapper.getParamType(name);
    }

    @Override
    public void setSignedValue( String paramName, int timeslot, int val )
    {
        bufferMapper.setSignedValue(paramName, timeslot, val);
    }

    @Override
    public int getSignedParam( String name, int timeslot )
    {
        return bufferMapper.getSignedParam(name, timeslot);
    }

    @Override
    public void setUnsignedValue( String paramName, int timeslot, int val )
    {
        bufferMapper.setUnsignedValue(paramName, timeslot, val);
    }

    @Override
    public int getUnsignedParam( String name, int timeslot )
    {
        return bufferMapper.getUnsignedParam(name, timeslot);
    }

    @Override
    public void setFloatValue( String paramName, int numIt, float value )
    {
        this.bufferMapper.setFloatValue(paramName, numIt, value);
    }

    @Override
    public void setBoolean( String paramName, int timeslot, boolean value )
    {
        bufferMapper.setBoolean(paramName, timeslot, value);
    }

    @Override
    public void setFloatArray( String name, double[] value )
    {
        this.bufferMapper.setFloatArray(name, value);
    }

    @Override
    public void setUnsignedArray( String name, int[] value )
    {
        this.bufferMapper.setUnsignedArray(name, value);

    }

    @Override
    public void setSignedArray( String name, int[] value )
    {
        this.bufferMapper.setSignedArray(name, value);
    }

    // ///////////////////
    //
    // HELPERS
    //
    // ///////////////////

    @Override
    public void exportSettingsInTxtFormatOld( File fichier, String... forbidenGroup ) throws IOException
    {
        bufferMapper.exportSettingsInTxtFormatOld(fichier, forbidenGroup);
    }

    @Override
    public void exportSettingsInTxtFormat( File fichier, String... forbidenGroup ) throws IOException
    {
        bufferMapper.exportSettingsInTxtFormat(fichier, forbidenGroup);
    }

    @Override
    public void exportSettingsInBinaryFile( File fichier ) throws IOException
    {
        bufferMapper.exportSettingsInBinaryFile(fichier);
    }

    @Override
    public ByteBuffer getBuffer()
    {
        return bufferMapper.getBuffer();
    }

    @Override
    public int round( double value, double baseToRoundWith )
    {
      return bufferMapper.round(value,baseToRoundWith);
    }

}
