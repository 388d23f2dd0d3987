/*
 * Records which exception, if any, stopped XmlDocument parsing its input.
 */
package net.nend.android.internal.utilities.xml;

public enum XmlParseError {
    NONE,
    PARSE_CONFIGURATION_EXCEPTION,
    SAX_EXCEPTION,
    IO_EXCEPTION,
}
