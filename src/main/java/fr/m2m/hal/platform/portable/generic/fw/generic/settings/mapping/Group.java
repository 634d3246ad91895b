/*
 * Pairs a mapping group definition with its place in the buffer and its repetition count. The
 * total size and the parameter count are taken from the mapping group.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

/**
 * One group placed in the settings buffer: a {@link MappingGroup} repeated nbIteration times from
 * a byte position.
 */
public class Group {
    private final MappingGroup mappingGroup;
    private final int positionOfFirstIteration;
    private final int nbIteration;

    public Group(MappingGroup mappingGroup, int positionOfFirstIteration, int nbIteration) {
        this.mappingGroup = mappingGroup;
        this.positionOfFirstIteration = positionOfFirstIteration;
        this.nbIteration = nbIteration;
    }

    public MappingGroup getMappingGroup() {
        return mappingGroup;
    }

    public int getPositionOfFirstIteration() {
        return positionOfFirstIteration;
    }

    public int getNbIteration() {
        return nbIteration;
    }

    /**
     * Counts within the mapping group, so the repetitions do not multiply the result.
     */
    public int countParam(String nameRegex) {
        return mappingGroup.countParam(nameRegex);
    }

    public int getSizeInBytes() {
        // Iteration size times repetitions: a 64-byte iteration repeated 4 times takes 256 bytes.
        return mappingGroup.getIterationSizeInBytes() * nbIteration;
    }
}
