package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Translate an external file (csv style) containing the definition of groups. This definition is produced by an
 * external entity, it is not allowed to updated it afterwards without further modification of the code ! The builder
 * returns a translated array of {@link SettingsGroup}.
 * 
 *
 */
public class GroupFileReader
{
    /**
     * Array of settings' groups.
     */
    private final SettingsGroup[] settingsGroups;

    /**
     * The builder reads the file and extracts data, either suitable for group creation or/and mapping creation.
     * 
     * @param path
     *            Path of the definition file
     */

    public GroupFileReader( String path )
    {
        List<SettingsGroup> groups = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(path));)
        {
            String line;

            while ((line = br.readLine()) != null)
            {
                // Only empty lines and lines starting with '#' are skipped; a line of spaces is
                // parsed as a group.
                if (!line.isEmpty() && !line.startsWith("#"))
                {
                    groups.add(createSettingsGroup(line));
                }
            }

        }
        catch (IOException ex)
        {
            throw new HALInternalException(ex);
        }

        int size = groups.size();
        if (size == 0)
        {
            throw new HALInternalException("Invalid group description file \"" + path + "\". No group found !");
        }

        settingsGroups = new SettingsGroup[size];

        try
        {
            for (SettingsGroup group : groups)
            {
                // Positions must lie in 0..size-1; anything else, including negatives, is reported
                // as an invalid position.
                settingsGroups[group.getPosition()] = group;
            }
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            throw new HALInternalException("Invalid group description file \"" + path + "\"; Invalid position", ex);
        }

        // Check coherency
        for (int i = 0; i < size; i++)
        {
            // Two lines with the same position overwrite one slot and leave another null, which is
            // rejected here.
            if (settingsGroups[i] == null)
            {
                throw new HALInternalException("Invalid group description file \"" + path + "\"");
            }
        }
    }

    /**
     * Retrieves group array.
     * 
     * @return Group array
     */
    public SettingsGroup[] getGroups()
    {
        return this.settingsGroups;
    }

    /**
     * Instantiates a {@link SettingsGroup} container object.
     * 
     * @param line
     *            Line containing data. Format is the following : "NAME" ; "REPETITION" ; "POSITION"
     * @return Instanciated SettingsGroup.
     */
    private SettingsGroup createSettingsGroup( String line )
    {
        StringTokenizer tk = new StringTokenizer(line, ";");
        int nbTokens = tk.countTokens();
        // Exactly three ';'-separated fields. StringTokenizer drops empty fields, so "a;;1;2" also
        // counts as three.
        if (nbTokens != 3)
            throw new HALInternalException("nbTokens = " + nbTokens + " != 5");
        // Names are lowercased, so a match against mapping group names only succeeds for lowercase
        // names.
        String groupName = tk.nextToken().toLowerCase();
        // Values are not trimmed, so surrounding spaces make valueOf throw NumberFormatException,
        // which is not wrapped here. A repetition of -1 is accepted and checked later by
        // BufferMapper.
        Integer repetition = Integer.valueOf(tk.nextToken());
        Integer position = Integer.valueOf(tk.nextToken());
        return new SettingsGroup(groupName, repetition, position);
    }
}
