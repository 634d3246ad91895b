/*
 * Wraps a generic settings object and rebuilds its salvo list once, at construction. Each TFM
 * salvo is replaced by a SalvoTFMMuxOverwritter built with the given channel and mux counts, and
 * every other salvo is passed through unchanged. getSalvoes then returns that prebuilt list.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter;

import fr.m2m.hal.settings.data.implementations.overwritter.AFullSettingsDataGenericOverwritter;
import fr.m2m.hal.settings.data.interfaces.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.ISalvoInvalid;
import fr.m2m.hal.settings.data.interfaces.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.ArrayList;
import java.util.List;

public class FullSettingsDataTFMMuxOverwritter extends AFullSettingsDataGenericOverwritter {

   public  FullSettingsDataTFMMuxOverwritter(IFullSettingsDataGeneric base, int channelCount, int muxCount) {
      super(base);
      
      // The list keeps the base order, so index i here matches salvo i of the base.
      salvoes = new ArrayList<ISalvoBase>();
      for (ISalvoBase salvo : base.getSalvoes()) {
         if ((salvo instanceof ISalvoTFM)) {
            salvoes.add(new SalvoTFMMuxOverwritter((ISalvoTFM)salvo, channelCount, muxCount));
         } else if ((salvo instanceof ISalvoInvalid)) {
            // Invalid salvoes and any other kind are both kept as is, so the two non-TFM branches
            // give the same result.
            salvoes.add(salvo);
         } else {
            salvoes.add(salvo);
         }   
      }
   }
   
   /**
    * List of overwritten salvoes, TFM salvoes are wrapped in SalvoTFMMuxOverwritter, others are kept as is
    */
   private final List<ISalvoBase> salvoes;
   
   @Override
   public List<ISalvoBase> getSalvoes() {
      return salvoes;
   }
}
