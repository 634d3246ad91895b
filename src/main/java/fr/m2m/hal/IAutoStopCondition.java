/*
 * Implementations answer each poll; reaching the condition stops the acquisition.
 */
package fr.m2m.hal;

/**
 * A condition, polled at each lossless frame lock, that stops the acquisition once reached.
 */
public interface IAutoStopCondition {

	boolean isAutoStopConditionReached();
}
