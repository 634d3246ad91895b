/*
 * Read after settings are configured; the salvo figures are fetched by index from 0 to
 * getSalvoCount() - 1.
 */
package fr.m2m.hal;

/**
 * What a settings set implies for one acquisition: the frame size and the figures of each salvo.
 */
public interface IAcquisitionInformation {

	int getFrameSize();

	int getSalvoCount();

	ISalvoAcquisitionInformation getSalvoAcquisitonInformation(int salvoIndex);

	double getMechanicalSpeedMax();
}
