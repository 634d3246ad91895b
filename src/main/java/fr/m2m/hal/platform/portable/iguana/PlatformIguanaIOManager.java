/*
 * Implements IIOManager by passing each call unchanged to the matching IO-group method of the data
 * provider. Group and input/output indices, names, counts and states therefore mean exactly what
 * the provider defines, including how out-of-range indices behave. Nothing is cached, so every
 * state read goes to the provider.
 */
package fr.m2m.hal.platform.portable.iguana;

import fr.m2m.hal.IIOManager;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

/**
 * IO manager delegating to the data provider
 */
public class PlatformIguanaIOManager implements IIOManager
{
   private final IDataProvider dataProvider;

   /**
    * Constructor
    *
    * @param dataProvider Data provider
    */
   public PlatformIguanaIOManager(IDataProvider dataProvider)
   {
      // PlatformIguana passes its own data provider here when it first creates the manager.
      this.dataProvider = dataProvider;
   }

   public int getIOGroupCount()
   {
      return dataProvider.getIOGroupCount();
   }

   public String getIOGroupName(int index)
   {
      return dataProvider.getIOGroupName(index);
   }

   /**
    * The interface's input/output counts map onto the provider's per-group count methods. The same
    * group index selects the group in every method.
    */
   public int getIOInputCount(int groupIndex)
   {
      return dataProvider.getIOGroupInputCount(groupIndex);
   }

   public int getIOOutputCount(int groupIndex)
   {
      return dataProvider.getIOGroupOutputCount(groupIndex);
   }

   public String getIOInputName(int groupIndex, int inputIndex)
   {
      return dataProvider.getIOGroupInputName(groupIndex, inputIndex);
   }

   public String getIOOutputName(int groupIndex, int outputIndex)
   {
      return dataProvider.getIOGroupOutputName(groupIndex, outputIndex);
   }

   public boolean getIOInputState(int groupIndex, int inputIndex)
   {
      // Each call queries the provider again, so a changed input is seen on the next read.
      return dataProvider.getIOGroupInput(groupIndex, inputIndex);
   }

   public void setIOOutputState(int groupIndex, int outputIndex, boolean enabled)
   {
      dataProvider.setIOGroupOutput(groupIndex, outputIndex, enabled);
   }

   public boolean enableIODebugSignals(boolean enabled)
   {
      return dataProvider.enableIODebugSignals(enabled);
   }
}
