/*
 * Extends the frame contract with a lock and unlock pair.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt;

public interface IConcurrentFrame extends IFrameEx {	
	void lockFrame();
	void unlockFrame();
}
