/*
 * Carries native DataProvider API errors; the constructors only forward their arguments to
 * HALException, and getMessage reformats the stored text, prefixing a single line with "(native) "
 * and turning several lines into a header plus indented "(native) at" lines.
 */
package fr.m2m.hal.platform.portable.lowlevel;

import fr.m2m.hal.exceptions.HALException;

public class DPAPIException extends HALException
{

    public DPAPIException()
    {
        super();
    }

    public DPAPIException(String message)
    {
        super(message);
    }

    public DPAPIException(Throwable cause)
    {
        super(cause);
    }

    public DPAPIException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DPAPIException(String message, Throwable cause, boolean enableSuppression,
                          boolean writableStackTrace)
    {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    @Override
    public String getMessage() {
        final String message = super.getMessage();
        if (message == null) {
            return null;
        }
        // split drops trailing empty strings, so "a\n" counts as one line, while "a\nb" gives the
        // header followed by two lines.
        final String[] lines = message.split("\n");
        if (lines.length == 1) {
            return "(native) " + message;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("DataProvider API Native Exception:");
        for (final String s : lines) {
            sb.append("\n");
            sb.append("\t(native) at ");
            sb.append(s);
        }
        return sb.toString();
    }
}
