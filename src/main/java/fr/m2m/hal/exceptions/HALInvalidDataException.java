/*
 * The message is built from the entry's toString; a null entry prints "null" rather than throwing.
 */
package fr.m2m.hal.exceptions;

import fr.m2m.resources.IEntry;

/**
 * A recorded data entry whose content cannot be read as frames.
 */
public class HALInvalidDataException extends HALException {

    public HALInvalidDataException(final IEntry entry) {
        super("Invalid data in " + entry);
    }

    public HALInvalidDataException(final IEntry entry, final Throwable cause) {
        super("Invalid data in " + entry, cause);
    }
}
