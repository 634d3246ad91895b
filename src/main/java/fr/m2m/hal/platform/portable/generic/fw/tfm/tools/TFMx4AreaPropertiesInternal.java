/*
 * Holds the time-of-flight and pixel counts of a four-zone area layout, adding zones C and D to
 * the two-zone values kept by the superclass. isValid checks the layout against countOfTofMax, and
 * toString prints the raw counts together with each zone's derived time-of-flight count, which is
 * tofX times that zone's Z count.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

public class TFMx4AreaPropertiesInternal extends TFMAreaPropertiesInternal implements ITFMx4AreaPropertiesInternal {
	private final int tofZc;
	private final int tofZd;
	private final int pixelZc;
	private final int pixelZd;

	/**
	 * Parameters are interleaved rather than grouped by zone (pixelZb follows tofZd, and tofZ
	 * follows pixelZb), and the super call reorders them. Callers passing ints by position must
	 * keep exactly this order, because a swap still compiles.
	 */
	public TFMx4AreaPropertiesInternal(final int countOfTofMax, final int tofX, final int tofZa, final int tofZb,
			final int pixelX, final int pixelZa, final int tofZc, final int tofZd, final int pixelZb,
			final int tofZ, final int pixelZc, final int pixelZd, final int pixelZ) {
		super(countOfTofMax, tofX, tofZa, tofZb, pixelX, pixelZa, pixelZb, tofZ, pixelZ);
		this.tofZc = tofZc;
		this.tofZd = tofZd;
		this.pixelZc = pixelZc;
		this.pixelZd = pixelZd;
	}

	@Override
	public int getTofZc() {
		return this.tofZc;
	}

	@Override
	public int getTofZd() {
		return this.tofZd;
	}

	@Override
	public int getPixelZc() {
		return this.pixelZc;
	}

	@Override
	public int getPixelZd() {
		return this.pixelZd;
	}

	/**
	 * Requires tofX of at least 2, pixelZa of at least 1 and pixelZb to pixelZd of at least 2. The
	 * four zones' time-of-flight counts together must fit in countOfTofMax, and each zone alone
	 * must fit in a quarter of it, using integer division. Example: with countOfTofMax 1000 and
	 * tofX 4, tofZa 62 gives 248 ≤ 250 and passes, while tofZa 63 gives 252 and fails. tofZ and
	 * pixelZ are not checked here.
	 */
	@Override
	public boolean isValid() {
		final int tof = this.getTofX() * (this.getTofZa() + this.getTofZb() + this.getTofZc() + this.getTofZd());
		final int tofA = this.getTofX() * this.getTofZa();
		final int tofB = this.getTofX() * this.getTofZb();
		final int tofC = this.getTofX() * this.getTofZc();
		final int tofD = this.getTofX() * this.getTofZd();
		return this.getTofX() >= 2 && this.getPixelZa() >= 1 &&
				this.getPixelZb() >= 2 && this.getPixelZc() >= 2 &&
				this.getPixelZd() >= 2 && tof <= this.countOfTofMax && tofA <= this.countOfTofMax / 4 &&
				tofB <= this.countOfTofMax / 4 && tofC <= this.countOfTofMax / 4 && tofD <= this.countOfTofMax / 4;
	}

	@SuppressWarnings("StringBufferReplaceableByString")
	@Override
	public String toString() {
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(" countOfTofMax=");
		stringBuilder.append(this.countOfTofMax);
		stringBuilder.append(" tofX=");
		stringBuilder.append(this.getTofX());
		stringBuilder.append(" tofZ=");
		stringBuilder.append(this.getTofZ());
		stringBuilder.append(" tofZa=");
		stringBuilder.append(this.tofZa);
		stringBuilder.append(" tofZb=");
		stringBuilder.append(this.tofZb);
		stringBuilder.append(" tofA=");
		stringBuilder.append(this.tofZa * this.getTofX());
		stringBuilder.append(" tofB=");
		stringBuilder.append(this.tofZb * this.getTofX());
		stringBuilder.append(" tofC=");
		stringBuilder.append(this.tofZc * this.getTofX());
		stringBuilder.append(" tofD=");
		stringBuilder.append(this.tofZd * this.getTofX());
		stringBuilder.append(" pixelX=");
		stringBuilder.append(this.getPixelX());
		stringBuilder.append(" pixelZ=");
		stringBuilder.append(this.getPixelZ());
		stringBuilder.append(" pixelZa=");
		stringBuilder.append(this.pixelZa);
		stringBuilder.append(" pixelZb=");
		stringBuilder.append(this.pixelZb);
		stringBuilder.append(" pixelZc=");
		stringBuilder.append(this.pixelZc);
		stringBuilder.append(" pixelZd=");
		stringBuilder.append(this.pixelZd);
		stringBuilder.append(" pixel=");
		stringBuilder.append(this.getPixelZ() * this.getPixelX());
		return stringBuilder.toString();
	}
}
