/*
 * Immutable location of one setting inside one group iteration. The fields are public and final,
 * and the getters return the same values.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

/**
 * Place of one named setting inside one iteration of its group: byte offset of its 32-bit word,
 * bit offset in that word (the "rightShift" column of settings.csv), width and type.
 */
public class Mapping {
    public final String paramName;
    public final int offsetInBytes;
    /**
     * Counted from bit 0 of the word at offsetInBytes.
     */
    public final int offsetInBits;
    public final int nbBits;
    /**
     * Decides whether the setting is read and written as signed, unsigned, flags or float.
     */
    private final SettingType type;

    public Mapping(String paramName, int offsetInBytes, int offsetInBits, int nbBits, SettingType type) {
        this.paramName = paramName;
        this.offsetInBytes = offsetInBytes;
        this.offsetInBits = offsetInBits;
        this.nbBits = nbBits;
        this.type = type;
    }

    public String getParamName() {
        return paramName;
    }

    public int getOffsetInBytes() {
        return offsetInBytes;
    }

    public int getOffsetInBits() {
        return offsetInBits;
    }

    public int getNbBits() {
        return nbBits;
    }

    public SettingType getType() {
        return type;
    }
}
