package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Offer to map a "container" buffer containing several sub-buffers (each modelized by a {@link Group}). Each sub-buffer
 * contains "occurrences" of the same data (each modelized by a {@link Mapping}).
 * 
 *
 */
public class BufferMapper implements IBufferMapper
{
    /**
     * {@link ByteBuffer} encapsulation.
     */
    private final BufferIO buffer;
    /**
     * "Forward" access table; Find group using param ID
     */
    private final Group[] groups;
    /**
     * Total size in bytes of defined settings.
     */
    private final int settingsSize;

    /**
     * Position in bytes of the "extra settings" zone. "Extra settings" aren't quite settings, they might be used to
     * store various function parameters. These extra settings are defined after standard settings (see
     * {@see #settingsSize} field).
     */
    private final int extraSettingsOffset;

    /**
     * Size in bytes of the "extra settings" zone.
     */
    private final int extraSettingsSize;

    /**
     * Number of cycles.
     */
    private final int nbTimeslot;
    /**
     * "Backward" access table; Find parameter-description using its name.
     */
    private final Map<String, Group> groupFromParamName = new HashMap<>();

    /**
     * Constructor.
     * 
     * @param inMapping
     *            List of mapping groups
     * @param groups
     *            Array of groups
     * @param nbTimeslot
     *            Number of timeslots
     * @param paddingInBytes
     *            Padding to apply to the internal buffer.
     */
    public BufferMapper( List<MappingGroup> inMapping, SettingsGroup[] groups, int nbTimeslot, int paddingInBytes )
    {
        this(inMapping, groups, nbTimeslot, paddingInBytes, 0, 0);
    }

    /**
     * Constructor.
     * 
     * @param inMapping
     *            List of {@link MappingGroup}
     * @param groups
     *            Array of {@link Group} describing the variable part of the {@link ByteBuffer}
     * @param nbTimeslot
     *            Number of timeslots
     * @param paddingInBytes
     *            Size of the padding; the internal buffer will be created with a size matching this padding.
     * @param extraSettingsOffset
     *            Extra settings offset.
     * @param extraSettingsSize
     *            Extra settings size in bytes.
     */
    public BufferMapper( List<MappingGroup> inMapping, SettingsGroup[] groups, int nbTimeslot, int paddingInBytes,
                         int extraSettingsOffset, int extraSettingsSize )
    {
        // Groups are laid out back to back in the order of the settings array, not of inMapping;
        // offset is the running byte size of the groups placed so far.
        int offset = 0;
        this.nbTimeslot = nbTimeslot;
        // One slot per mapping group. A mapping group that no settings group names leaves its slot
        // null, which the coherency check below rejects.
        this.groups = new Group[inMapping.size()];
        int i = 0;
        // Create groups
        for (SettingsGroup settingsGroup : groups)
        {
            for (MappingGroup mappingGroup : inMapping)
            {
                if (settingsGroup.getName().equals(mappingGroup.name))
                {
                    // A repetition of -1 means one iteration per timeslot, and only
                    // "setting_dynamic" may use it. With an iteration size of 12 bytes and 4
                    // timeslots, the group takes 48 bytes.
                    int rep = settingsGroup.getRepeatition();
                    if (rep == -1)
                    {
                        if (settingsGroup.getName().equals("setting_dynamic"))
                        {
                            rep = nbTimeslot;
                        }
                        else
                            throw new HALInternalException("Only SETTING_DYNAMIC group can use -1 as repeatition value");
                    }
                    Group group = new Group(mappingGroup, offset, rep);
                    offset += mappingGroup.getIterationSizeInBytes() * rep;
                    this.groups[i++] = group;
                    // The first mapping group with a matching name wins; later ones with the same
                    // name are not placed.
                    break;
                }
            }
        }

        // Coherency check
        for (i = 0; i < this.groups.length; i++)
        {
            // Every mapping group must be matched by name by some settings group, otherwise
            // construction fails.
            if (this.groups[i] == null)
                throw new HALInternalException(
                        "Incoherency between groups and settings; At least one group is not defined!");
        }

        // Feed backward dictionary
        for (Group group : this.groups)
        {
            // putIfAbsent means a key defined in several groups resolves to the first group in
            // layout order for get/set, while countParam still counts it in every group.
            group.getMappingGroup().getKeys().forEach(key -> this.groupFromParamName.putIfAbsent(key, group));
        }

        this.settingsSize = offset;
        this.extraSettingsOffset = extraSettingsOffset;
        this.extraSettingsSize = extraSettingsSize;
        // Gap between the end of the settings and the start of the extra zone. When the extra zone
        // starts at or before the settings end, no gap is added and the size is settings plus
        // extra size.
        int settingsDelta = 0;
        if (extraSettingsOffset > this.settingsSize)
        {
            settingsDelta = extraSettingsOffset - this.settingsSize;
        }
        int bufferSize = this.settingsSize + settingsDelta + this.extraSettingsSize;
        // Round the size up to a multiple of paddingInBytes, which must not be zero. For example,
        // 100 bytes with a padding of 8 becomes 104.
        if (bufferSize % paddingInBytes != 0)
        {
            bufferSize += paddingInBytes - (bufferSize % paddingInBytes);
        }
        this.buffer = new BufferIO(ByteBuffer.allocateDirect(bufferSize));
        // allocateDirect zero-fills, so only group areas get defaults; the gap, the extra zone and
        // the padding stay zero.
        initializeWithDefaultValues();
    }

    // ///////////////////////////////////////////////////////////
    //
    // "UNLOCK API" (Operations that can be used any time)
    //
    // ///////////////////////////////////////////////////////////

    @Override
    public void initializeWithDefaultValues()
    {
        // Relative puts move the shared buffer position, which is left after the last group, not
        // at zero. Iterations of a group are written contiguously from its first iteration
        // position.
        for (Group group : this.groups)
        {
            this.buffer.getBuffer().position(group.getPositionOfFirstIteration());
            ByteBuffer defaultValues = group.getMappingGroup().getDefaultValues();

            final int nbIteration = group.getNbIteration();
            for (int it = 0; it < nbIteration; it++)
            {
                // put(ByteBuffer) consumes the source up to its limit, so the same defaults must
                // be rewound before each copy.
                defaultValues.rewind();
                this.buffer.getBuffer().put(defaultValues);
            }
        }
    }

    @Override
    public int getParamSizeInBit( String name )
    {
        return getMapping(getGroupFromParamName(name), name).getNbBits();
    }

    @Override
    public SettingType getParamType( String name )
    {
        return getMapping(getGroupFromParamName(name), name).getType();
    }

    /**
     * Counts occurrences across all groups, whereas name lookup only ever reaches the first group
     * holding the name.
     */
    @Override
    public int countParam( String paramName )
    {
        int nbParam = 0;

        for (Group group : this.groups)
        {
            nbParam += group.countParam(paramName);
        }

        return nbParam;
    }

    /**
     * Retrieves the {@link Group} owning a given setting.
     * 
     * @param paramName
     *            Name of the setting
     * @return {@link Group} if found
     * @throws HALInternalException
     *             if not found
     */
    private Group getGroupFromParamName( String paramName )
    {
        Group res = this.groupFromParamName.get(paramName);
        if (res == null)
        {
            throw new HALInternalException("Parameter \"" + paramName + "\" not found !");
        }
        return res;
    }

    /**
     * Retrieves the {@link Mapping} of a given setting.
     * 
     * @param group
     *            {@link Group} containing the {@link Mapping}.
     * @param paramName
     *            Setting's name
     * @return {@link Mapping} of a given setting.
     * @throws HALInternalException
     *             if not found.
     */
    private Mapping getMapping( Group group, String paramName )
    {
        Mapping mapping = group.getMappingGroup().get(paramName);
        if (mapping != null)
        {
            return mapping;
        }
        throw new HALInternalException("Parameter \"" + paramName + "\" not found !");
    }

    // ///////////////////////////////////////////////////////////
    //
    // "Lock API"
    //
    // ///////////////////////////////////////////////////////////

    @Override
    public void setSignedValue( String paramName, int iteration, int val )
    {
        try
        {
            Group group = getGroupFromParamName(paramName);
            Mapping mapping = getMapping(group, paramName);

            // Byte address is group start + iteration size * iteration + field byte offset. For
            // example, 40 + 12 * 2 + 3 = 67. The bit offset within that byte is applied by the
            // custom writers. Iteration is not range-checked here.
            int offset = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes()
                    * iteration + mapping.getOffsetInBytes();

            // A 32-bit field is written whole; narrower fields go through the bit-level signed
            // writer.
            if (mapping.nbBits == 32)
            {
                buffer.putInt(offset, val);
            }
            else
            {
                buffer.putSignedCustom(offset, mapping.offsetInBits, mapping.nbBits, val);
            }
        }
        catch (HALInvalidValueException ex)
        {
            // Only HALInvalidValueException is rewrapped with the name and iteration; other
            // exceptions propagate unchanged.
            throw new HALInvalidValueException(paramName + " Iteration=" + iteration, val, ex);
        }
    }

    @Override
    public int getSignedParam( String paramName, int timeslot )
    {
        Group group = getGroupFromParamName(paramName);
        Mapping mapping = getMapping(group, paramName);

        int offset = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes() * timeslot
                + mapping.getOffsetInBytes();

        // Fields wider than 32 bits cannot be returned as an int.
        if (mapping.nbBits > 32)
        {
            throw new HALInternalException("Bad mapping for \"" + paramName + "\"");
        }

        if (mapping.nbBits == 32)
        {
            return buffer.getInt(offset);
        }
        else
        {
            return buffer.getSignedCustom(offset, mapping.offsetInBits, mapping.nbBits);
        }
    }

    @Override
    public void setUnsignedValue( String paramName, int iteration, int val)
    {
        try
        {
            Group group = getGroupFromParamName(paramName);
            Mapping mapping = getMapping(group, paramName);

            int offset = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes()
                    * iteration + mapping.getOffsetInBytes();

            if (mapping.nbBits == 32)
            {
                buffer.putInt(offset, val);
            }
            else
            {
                buffer.putUnsignedCustom(offset, mapping.offsetInBits, mapping.nbBits, val);
            }
        }
        catch (HALInvalidValueException | IndexOutOfBoundsException ex)
        {
            // Unlike setSignedValue, an out-of-range index is also reported as an invalid value
            // here.
            throw new HALInvalidValueException(paramName + " Iteration=" + iteration, val, ex);
        }
    }

    @Override
    public int getUnsignedParam( String paramName, int iteration )
    {
        Group group = getGroupFromParamName(paramName);
        Mapping mapping = getMapping(group, paramName);

        int offset = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes()
                * iteration + mapping.getOffsetInBytes();

        // A 32-bit field is rejected for unsigned reads, since its top bit would not fit in a
        // non-negative int, although setUnsignedValue accepts 32 bits. Wider unsigned values are
        // read through getUnsignedParam63.
        if (mapping.nbBits >= 32)
        {
            throw new HALInternalException("Bad mapping for \"" + paramName + "\"");
        }

        return buffer.getUnsignedCustom(offset, mapping.offsetInBits, mapping.nbBits);
    }

    /**
     * Get unsigned value as a long.
     * 
     * @param paramName
     *            Param name
     * @param iteration
     *            Iteration index
     * 
     * @return param value
     */
    private long getUnsignedParam63( String paramName, int iteration )
    {
        Group group = getGroupFromParamName(paramName);
        Mapping mapping = getMapping(group, paramName);

        int offset = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes()
                * iteration + mapping.getOffsetInBytes();

        // Up to 63 bits are returned in a long; 64 is excluded because the top bit would become
        // the sign.
        if (mapping.nbBits >= 64)
        {
            throw new HALInternalException("Bad mapping for \"" + paramName + "\"");
        }

        return buffer.getUnsignedCustom63(offset, mapping.offsetInBits, mapping.nbBits);
    }

    @Override
    public void setFloatValue( String paramName, int iteration, float value )
    {
        Group group = getGroupFromParamName(paramName);
        Mapping mapping = getMapping(group, paramName);

        int offset = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes()
                * iteration + mapping.getOffsetInBytes();

        // Floats must be mapped on exactly 32 bits.
        if (mapping.nbBits == 32)
        {
            buffer.putFloat(offset, value);
        }
        else
        {
            throw new HALInvalidValueException("Invalid parameter: " + paramName + " numIt=" + iteration + " value="
                    + value + "  sizeParam=" + mapping.nbBits);
        }
    }

    /**
     * Get float value.
     * 
     * @param paramName
     *            Param name
     * @param iteration
     *            Iteration index
     * 
     * @return param value
     */
    private float getFloatValue( String paramName, int iteration )
    {
        Group group = getGroupFromParamName(paramName);
        Mapping mapping = getMapping(group, paramName);

        int offset = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes()
                * iteration + mapping.getOffsetInBytes();

        if (mapping.nbBits == 32)
        {
            return buffer.getFloat(offset);
        }
        // A non-32-bit mapping yields NaN instead of throwing, so the export continues.
        return Float.NaN;
    }

    @Override
    public void setBoolean( String paramName, int timeslot, boolean value )
    {
        // Booleans are stored as unsigned 1 or 0.
        setUnsignedValue(paramName, timeslot, value ? 1 : 0);
    }

    @Override
    public void setFloatArray( String name, double[] value )
    {
        // Each element is its own parameter named name_0, name_1 and so on, always at iteration 0.
        // Values are narrowed from double to float.
        for (int i = 0; i < value.length; i++)
        {
            setFloatValue(name + "_" + i, 0, (float) value[i]);
        }
    }

    @Override
    public void setUnsignedArray( String name, int[] value )
    {
        for (int i = 0; i < value.length; i++)
        {
            setUnsignedValue(name + "_" + i, 0, value[i]);
        }

    }

    @Override
    public void setSignedArray( String name, int[] value )
    {
        for (int i = 0; i < value.length; i++)
        {
            setSignedValue(name + "_" + i, 0, value[i]);
        }
    }

    // ///////////////////
    //
    // HELPERS
    //
    // ///////////////////

    @Override
    public void exportSettingsInTxtFormatOld( File fichier, String... forbidenGroup ) throws IOException
    {

        try (FileWriter fw = new FileWriter(fichier); BufferedWriter bw = new BufferedWriter(fw);)
        {
            // Create a flat list of every mappings (fow all groups)
            List<Mapping> mappings = createMappingFlatList(forbidenGroup);

            // Sort it
            Collections.sort(mappings, new Comparator<Mapping>()
            {
                @Override
                public int compare( Mapping o1, Mapping o2 )
                {
                    // Case-insensitive sort by parameter name.
                    return o1.paramName.compareToIgnoreCase(o2.paramName);
                }
            });

            // Write file
            for (Mapping mapping : mappings)
            {
                Group group = this.getGroupFromParamName(mapping.getParamName());
                int addr = mapping.getOffsetInBytes();

                int repetition = group.getNbIteration();
                if (repetition == -1)
                {
                    if (mapping.getParamName().equals("setting_dynamic"))
                    {
                        repetition = nbTimeslot;
                    }
                    else
                        throw new HALInternalException("Only SETTING_DYNAMIC group can use -1 as repeatition value");
                }

                for (int k = 0; k < repetition; k++)
                {
                    // The address is printed in bits, as byte * 8 + bit offset. It is relative to
                    // the group start and steps by one iteration size per k: with byte offset 3,
                    // bit offset 5 and iteration size 12, it prints 29, then 125.
                    bw.write(mapping.paramName + " (addr=" + (addr * 8 + mapping.offsetInBits) + "bits" + ", taille="
                            + mapping.nbBits + "bits) = " + this.getSignedParam(mapping.paramName, k) + "\n");
                    addr += group.getMappingGroup().getIterationSizeInBytes();
                }

            }
        }
    }

    /**
     * Create a flat collection containing all the {@link Mapping}.
     * 
     * @param forbidenGroup
     *            List of groups to exclude
     * @return Flat list of all {@link Mapping} excluding forbidden groups.
     */
    private List<Mapping> createMappingFlatList( String... forbidenGroup )
    {
        // Create a flat list of all mappings
        List<Mapping> res = new ArrayList<>();
        for (Group group : this.groups)
        {
            boolean allowed = true;
            String groupName = group.getMappingGroup().getName();

            // Exclusion matches group names ignoring case.
            for (String fg : forbidenGroup)
            {
                if (groupName.equalsIgnoreCase(fg))
                {
                    allowed = false;
                }
            }

            if (allowed)
            {
                res.addAll(group.getMappingGroup().getValues());
            }
        }
        return res;
    }

    @Override
    public void exportSettingsInTxtFormat( File fichier, String... forbidenGroup ) throws IOException
    {
        exportCsv(fichier, forbidenGroup);
    }

    /**
     * Export settings in ".csv" format.
     * 
     * @param file
     *            File to write to.
     * @param forbidenGroup
     *            List of groups to exclude from the exported data.
     * @throws IOException
     *             In case of problem
     */
    private void exportCsv( File file, String... forbidenGroup ) throws IOException
    {
        try (BufferedWriter sb = new BufferedWriter(new FileWriter(file));)
        {
            sb.write("GlobalOffset;GroupOffset;GroupName;Name;Size(in bit);Pos(in bit);Value");
            sb.newLine();

            StringBuilder sbString = new StringBuilder();

            // GlobalOffset only advances by 4 on each mapping starting at bit 0, so the first such
            // mapping prints 0.
            int offset = -4; // advanced by 4 before each mapping starting at bit 0
            for (Group group : this.groups)
            {

                // Filter out forbidden groups
                boolean allowed = true;
                for (String fg : forbidenGroup)
                {
                    if (group.getMappingGroup().getName().equalsIgnoreCase(fg))
                    {
                        allowed = false;
                    }
                }

                // Forbidden groups are not exported, but their size still counts in the offset
                if (!allowed)
                {
                    // Excluded groups are skipped, but their byte size is still added to the
                    // offset.
                    offset += group.getSizeInBytes();
                    continue;
                }
                // Need to create a sorted temporary collection for each group
                List<Mapping> mappings = new ArrayList<>();
                mappings.addAll(group.getMappingGroup().getValues());

                // Sort each group's mapping
                Collections.sort(mappings, new Comparator<Mapping>()
                {
                    @Override
                    public int compare( Mapping o1, Mapping o2 )
                    {
                        // Order by absolute bit position within one iteration. Collections.sort is
                        // stable, so mappings at the same position keep their original order.
                        int pos1 = o1.offsetInBytes * 8 + o1.offsetInBits;
                        int pos2 = o2.offsetInBytes * 8 + o2.offsetInBits;

                        return pos1 - pos2;
                    }
                });

                for (int k = 0; k < group.getNbIteration(); k++)
                {
                    for (Mapping mapping : mappings)
                    {
                        if (mapping.getOffsetInBits() == 0)
                        {
                            offset += 4;
                        }

                        sbString.setLength(0);
                        sbString.append(offset);
                        sbString.append(";");
                        // GroupOffset is the field byte offset plus k iteration sizes.
                        sbString.append(mapping.getOffsetInBytes() + k
                                * group.getMappingGroup().getIterationSizeInBytes());
                        sbString.append(";");
                        sbString.append(group.getMappingGroup().getName());
                        sbString.append(";");
                        sbString.append(mapping.getParamName());
                        sbString.append(";");
                        sbString.append(mapping.getNbBits());
                        sbString.append(";");
                        sbString.append(mapping.getOffsetInBits());
                        sbString.append(";");

                        switch (mapping.getType())
                        {
                            case Signed:
                                sbString.append(this.getSignedParam(mapping.paramName, k));
                                break;
                            // Flags are exported like unsigned values, read as a long of up to 63
                            // bits.
                            case Flags:
                            case Unsigned:
                                sbString.append(getUnsignedParam63(mapping.paramName, k));
                                break;
                            case Float:
                                sbString.append(getFloatValue(mapping.paramName, k));
                                break;
                            default:
                                // An unknown type aborts the export, leaving the rows already
                                // written in the file.
                                throw new HALUnsupportedOperationException();
                        }

                        sb.write(sbString.toString());
                        sb.newLine();
                    }
                }
            }
        }
    }

    @Override
    public void exportSettingsInBinaryFile( File fichier ) throws IOException
    {
        try (FileOutputStream fos = new FileOutputStream(fichier, false);)
        {
            FileChannel fc = fos.getChannel();
            // Rewind so the write starts at byte 0 whatever position earlier relative puts left;
            // rewind keeps the limit unchanged.
            this.buffer.getBuffer().rewind();
            fc.write(this.buffer.getBuffer());

            // Rewind buffer so that it can be reused afterwards
            this.buffer.getBuffer().rewind();
            fc.close();
        }
    }

    @Override
    public ByteBuffer getBuffer()
    {
        return this.buffer.getBuffer();
    }

    @Override
    public int getSettingsSize()
    {
        return this.settingsSize;
    }

    @Override
    public int getExtraSettingsSize()
    {
        return this.extraSettingsSize;
    }

    @Override
    public int getExtraSettingsOffset()
    {
        return this.extraSettingsOffset;
    }

    @Override
    public int round( double value, double baseToRoundWith )
    {
        // Rounds to the nearest count of base steps, with halves going up. For example, 7.4 with
        // base 2 gives (7.4 + 1) / 2 = 4.2, which becomes 4. The int cast truncates toward zero.
        return (int) ((value + baseToRoundWith / 2.) / baseToRoundWith);
    }

    @Override
    public int getTimeslotCount()
    {
        return this.nbTimeslot;
    }
}
