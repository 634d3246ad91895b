/*
 * Same formatting as the DataProvider API exception under a Gen2 header: a null message stays
 * null, a single line gets the "(native) " prefix, and several lines are listed like stack-trace
 * frames.
 */
package fr.m2m.hal.platform.portable.lowlevel;

import fr.m2m.hal.exceptions.HALException;

public class DPGen2Exception extends HALException
{

    public DPGen2Exception()
    {
        super();
    }

    public DPGen2Exception(String message)
    {
        super(message);
    }

    public DPGen2Exception(Throwable cause)
    {
        super(cause);
    }

    public DPGen2Exception(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DPGen2Exception(String message, Throwable cause, boolean enableSuppression,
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
        // For example, "x\ny" produces the header followed by "\t(native) at x" and "\t(native) at
        // y" on separate lines.
        final String[] lines = message.split("\n");
        if (lines.length == 1) {
            return "(native) " + message;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("DataProvider Gen2 Native Exception:");
        for (final String s : lines) {
            sb.append("\n");
            sb.append("\t(native) at ");
            sb.append(s);
        }
        return sb.toString();
    }
}
