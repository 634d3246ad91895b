package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

/**
 * Area properties that also record how Z is split into a Za part and a Zb part.
 */
public class TFMAreaPropertiesInternal extends TFMAreaProperties implements ITFMAreaPropertiesInternal {

   /**
    * Constructor
    * 
    * @param tofX TofX count (Za and Zb are equal)
    * @param tofZ TofZ count
    * @param pixelX Pixel X, after interpolation
    * @param pixelZ Pixel Z, after interpolation
    * @param tofZa TofZa count
    * @param tofZb TofZb count
    * @param pixelZa Pixel Za, after interpolation
    * @param pixelZb Pixel Zb, after interpolation
    * @param countOfTofMax Count of TOF max
    */
   public TFMAreaPropertiesInternal(int tofX, int tofZ, int pixelX, int pixelZ, int tofZa, int tofZb, int pixelZa,
         int pixelZb, int countOfTofMax) {
      super(tofX, tofZ, pixelX, pixelZ, countOfTofMax);

      this.tofZa = tofZa;
      this.tofZb = tofZb;
      this.pixelZa = pixelZa;
      this.pixelZb = pixelZb;
   }

   /**
    * Za/Zb split
    */
   public final int tofZa;
   public final int tofZb;
   public final int pixelZa;
   public final int pixelZb;

   @Override
   public int getTofZa() {
      return tofZa;
   }

   @Override
   public int getTofZb() {
      return tofZb;
   }

   @Override
   public int getPixelZa() {
      return pixelZa;
   }

   @Override
   public int getPixelZb() {
      return pixelZb;
   }

   @Override
   public boolean isValid() {
      // Valid only if tofX >= 2, pixelZa >= 1 and pixelZb >= 2. The whole area must also fit in
      // countOfTofMax, and each part in half of it. For example, with a maximum of 1024, tofX 22
      // and Zb 23 give 506 <= 512.
      int tofXZ = getTofX() * (getTofZa() + getTofZb());
      int tofA = getTofX() * getTofZa();
      int tofB = getTofX() * getTofZb();
      int halfMaxTof = (countOfTofMax / 2);
      return ((getTofX() >= 2) && (getPixelZa() >= 1) && (getPixelZb() >= 2) && (tofXZ <= countOfTofMax)
            && (tofA <= halfMaxTof) && (tofB <= halfMaxTof));
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(" countOfTofMax=");
      builder.append(countOfTofMax);
      builder.append(" tofX=");
      builder.append(getTofX());
      builder.append(" tofZ=");
      builder.append(getTofZ());
      builder.append(" tofZa=");
      builder.append(tofZa);
      builder.append(" tofZb=");
      builder.append(tofZb);
      builder.append(" tofA=");
      builder.append(tofZa * getTofX());
      builder.append(" tofB=");
      builder.append(tofZb * getTofX());
      builder.append(" pixelX=");
      builder.append(getPixelX());
      builder.append(" pixelZ=");
      builder.append(getPixelZ());
      builder.append(" pixelZa=");
      builder.append(pixelZa);
      builder.append(" pixelZb=");
      builder.append(pixelZb);
      // The pixel total is pixelZ * pixelX.
      builder.append(" pixel=");
      builder.append(getPixelZ() * getPixelX());

      return (builder.toString());
   }
}
