/*
 * Inputs and outputs are addressed by group index first, then by index within that group, each
 * from 0 to its count - 1.
 */
package fr.m2m.hal;

/**
 * The digital inputs and outputs of the device, in groups.
 */
public interface IIOManager {

	int getIOGroupCount();

	String getIOGroupName(int index);

	int getIOInputCount(int groupIndex);

	int getIOOutputCount(int groupIndex);

	String getIOInputName(int groupIndex, int inputIndex);

	String getIOOutputName(int groupIndex, int outputIndex);

	boolean getIOInputState(int groupIndex, int inputIndex);

	void setIOOutputState(int groupIndex, int outputIndex, boolean enabled);

	/** Returns whether the device took the change. */
	boolean enableIODebugSignals(boolean enabled);
}
