/*
 * Declares an empty interface with no members.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

public interface ISalvoContext {

}
