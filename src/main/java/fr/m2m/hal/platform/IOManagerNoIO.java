/*
 * Reports an empty IO layout. getIOGroupCount returns zero, so a caller that loops over the groups
 * never reaches the per-group methods. Those methods still answer any index without checking it:
 * counts are zero, names are null and input states are false. Output writes are ignored.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.IIOManager;

/**
 * The IO manager of a device without digital IO: no group, so no input or output in any.
 */
public class IOManagerNoIO implements IIOManager {

    @Override
    public int getIOGroupCount() {
        return 0;
    }

    @Override
    public String getIOGroupName(final int index) {
        // This returns null for every index rather than throwing, so a caller that asks for a name
        // must handle null.
        return null;
    }

    @Override
    public int getIOInputCount(final int groupIndex) {
        return 0;
    }

    @Override
    public int getIOOutputCount(final int groupIndex) {
        return 0;
    }

    @Override
    public String getIOInputName(final int groupIndex, final int inputIndex) {
        return null;
    }

    @Override
    public String getIOOutputName(final int groupIndex, final int outputIndex) {
        return null;
    }

    @Override
    public boolean getIOInputState(final int groupIndex, final int inputIndex) {
        return false;
    }

    /**
     * The request is dropped without effect, since no output exists to drive.
     */
    @Override
    public void setIOOutputState(final int groupIndex, final int outputIndex, final boolean enabled) {
    }

    /** No debug signal to switch. */
    @Override
    public boolean enableIODebugSignals(final boolean enabled) {
        return false;
    }
}
