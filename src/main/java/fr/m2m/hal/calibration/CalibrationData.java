/*
 * An immutable-field record of one calibration table and its two axes. The constructor widens the
 * stored shorts to doubles, getData hands them out, and toArrayOfShort turns doubles back into
 * shorts for storage. A table built from shorts and converted back gives the same shorts.
 */
package fr.m2m.hal.calibration;

/**
 * A calibration table with the axes it is read on: the input axis (first, last, step) and the
 * output axis (first, last, step), as the calibration manager describes each table type.
 */
public class CalibrationData implements ICalibrationData {

    public final boolean calibrated;
    public final String name;
    public final CalibrationDataType type;
    public final double inputFirst;
    public final double inputLast;
    public final double inputStep;
    public final double outputFirst;
    public final double outputLast;
    public final double outputStep;
    /**
     * Filled once by the constructor and never replaced; its length equals that of the table
     * given.
     */
    private final double[] data;

    public CalibrationData(final boolean calibrated, final String name, final CalibrationDataType type,
            final double inputFirst, final double inputLast, final double inputStep, final double outputFirst,
            final double outputLast, final double outputStep, final short[] table) {
        this.calibrated = calibrated;
        this.name = name;
        this.type = type;
        this.inputFirst = inputFirst;
        this.inputLast = inputLast;
        this.inputStep = inputStep;
        this.outputFirst = outputFirst;
        this.outputLast = outputLast;
        this.outputStep = outputStep;
        // A null table throws NullPointerException here, after the other fields are set. An empty
        // table gives an empty array.
        this.data = new double[table.length];
        for (int i = 0; i < table.length; i++) {
            // Widening short to double is exact, so -32768..32767 keep their exact value.
            this.data[i] = table[i];
        }
    }

    @Override
    public double[] getData() {
        // Returns the field itself, not a copy, so a caller writing into the array changes this
        // table.
        return data;
    }

    /** @return the values rounded to the nearest short */
    public static short[] toArrayOfShort(final double[] data) {
        final short[] table = new short[data.length];
        for (int i = 0; i < data.length; i++) {
            // Math.round rounds half up: 2.5 gives 3 and -2.5 gives -2. NaN gives 0. The cast
            // keeps the low 16 bits, so 40000 becomes -25536.
            table[i] = (short) Math.round(data[i]);
        }
        return table;
    }
}
