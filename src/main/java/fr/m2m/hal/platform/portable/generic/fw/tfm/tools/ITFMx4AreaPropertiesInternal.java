package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

/**
 * Tool interface to access to internal area parameters
 * 
 */
public interface ITFMx4AreaPropertiesInternal extends ITFMAreaPropertiesInternal {

   /**
    * Adds the Zc and Zd sections on top of the Za/Zb split.
    */
   public int getTofZc();
   public int getTofZd();

   public int getPixelZc();
   public int getPixelZd();
}
