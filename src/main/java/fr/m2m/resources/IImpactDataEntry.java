package fr.m2m.resources;

/**
 * One recorded acquisition ("data entry") and its files, as the calling program hands it to the HAL.
 */
public interface IImpactDataEntry {

    /** The file of the recorded frames. */
    IEntry getDataEntry();

    /** The file of the peaks recorded for one salvo and one data. */
    IEntry getDataPeaksEntry(int salvoId, int dataId);
}
