package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter;

import fr.m2m.hal.settings.data.implementations.ATimeslotBase;
import fr.m2m.hal.settings.data.implementations.TimeslotTFM;
import fr.m2m.hal.settings.data.implementations.overwritter.ASalvoTFMOverwritter;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.ITimeslotTFM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SalvoTFMMuxOverwritter extends ASalvoTFMOverwritter {

   private static final String TreeMap = null;

   /**
    * Constructor<br>
    * Split each timeslot into timeslots whose reception channels use distinct mux slots, grouped by mux
    * 
    * @param base base salvo
    * @param channelCount channel count
    * @param muxCount mux slot count
    */
   public SalvoTFMMuxOverwritter(ISalvoTFM base, int channelCount, int muxCount) {
      super(base);

      // The output is grouped into exactly 4 mux lists. A timeslot goes to the list at index
      // (channel number / muxCount).
      List<List<ITimeslotTFM>> mux = new ArrayList<List<ITimeslotTFM>>();
      for (int i = 0; i < 4; i++) {
         mux.add(new ArrayList<ITimeslotTFM>());
      }

      // Convert salvo!!!
      timeslots = new ArrayList<ITimeslotTFM>(base.getTimeslotCount() * 4);
      for (int ts = 0; ts < base.getTimeslotCount(); ts++) {
         ITimeslotTFM currentTs = base.getTimeslot(ts);

         // channels holds channel numbers and remainingChannels holds their mappings, at the same
         // index. An entry set to -1 means the channel is already placed or unused.
         int channels[] = new int[currentTs.getReceptionActiveChannels().size()];
         int remainingChannels[] = new int[currentTs.getReceptionActiveChannels().size()];

         {
            // Grab current channel mapping
            int index = 0;
            for (Integer channelNum : currentTs.getReceptionActiveChannels()) {
               int mapping = base.getTransducerReception().getChannelMapping(channelNum);
               channels[index] = channelNum;
               remainingChannels[index] = mapping;
               index++;
            }
         }

         {
            // Each pass fills at most one channel per mux slot, where the slot is mapping %
            // muxCount. For example, with muxCount 16, mappings 3 and 19 both fall in slot 3, so
            // they end up in different timeslots.
            int muxChannels[] = new int[muxCount];
            // While remaining channels do
            do {
               boolean ok = false;

               Arrays.fill(muxChannels, -1);
               for (int i = 0; i < channels.length; i++) {
                  // Is it filterable (include unused channels)??
                  if (remainingChannels[i] == -1) {
                     continue;
                  }

                  // A pass only succeeds if at least one channel is placed, so the loop always
                  // ends once every mapped channel is used.
                  int channel = remainingChannels[i] % muxCount;
                  // Is this mux slot still free?
                  if (muxChannels[channel] == -1) {
                     muxChannels[channel] = channels[i];
                     remainingChannels[i] = -1;
                     channels[i] = -1;
                     ok = true;
                  }
               }

               // No channel filtered? Next timeslot
               if (!ok) {
                  // Nothing left to place, so move on to the next source timeslot. A timeslot with
                  // no active channels produces no output.
                  break;
               }

               // Create new TS, with same delays and filtered mux
               ITimeslotTFM ts2 = currentTs.cloneSettings();
               // The clone keeps every setting of the source timeslot. Only its reception delays
               // are rebuilt so that it holds just this pass's channels.
               Map<Integer, Double> map = currentTs.getReceptionDelays();
               ((ATimeslotBase) ts2).receptionDelays.clear();
               // Copy filtered channels and delays
               for (int channelNum : muxChannels) {
                  if (channelNum != -1) {
                     ((ATimeslotBase) ts2).setReceptionDelay(channelNum, map.get(channelNum));
                  }
               }

               // Find the mux of the first filtered channel
               int muxFilter = -1;
               // The mux index comes from the channel number of the lowest filled slot, not from
               // its mapping.
               for (int i = 0; i < muxChannels.length; i++) {
                  if (muxChannels[i] != -1) {
                     muxFilter = muxChannels[i] / muxCount;
                     break;
                  }
               }
               // And save TS on mux list
               mux.get(muxFilter).add(ts2);
            } while (true);
         }
      }

      // Add mux to list
      for (List<ITimeslotTFM> list : mux) {
         // Output order is mux 0 to 3. Within each mux, timeslots keep their source order.
         timeslots.addAll(list);
      }

      // Add clonnable TS for second bank
      if (base.isDoubleBankModeEnabled()) {
         // In double bank mode, one default timeslot is appended after all mux groups.
         ITimeslotTFM ts2 = new TimeslotTFM();
         timeslots.add(ts2.cloneSettings());
      }
   }

   /**
    * Overwritten timeslots list
    */
   private final List<ITimeslotTFM> timeslots;

   @Override
   public int getTimeslotCount() {
      return timeslots.size();
   }

   @Override
   public ITimeslotTFM getTimeslot(int id) {
      return timeslots.get(id);
   }

   @Override
   public List<ITimeslotBase> getTimeslots() {
      return Collections.unmodifiableList(timeslots);
   }
}
