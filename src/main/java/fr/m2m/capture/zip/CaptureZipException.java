/*
 * A subtype of IOException that marks capture-archive failures; it declares only the default
 * constructor, so it carries no message.
 */
package fr.m2m.capture.zip;

import java.io.IOException;

/**
 * A failure while reading or writing a capture archive.
 */
public class CaptureZipException extends IOException {
    private static final long serialVersionUID = 1L;
}
