/*
 * Extends Properties with getters keyed by enum constant names. Every typed getter reads the
 * trimmed value through getValue. parse turns a NumberFormatException from the parser into an
 * IllegalArgumentException that names the key and the value. The list getters split on commas and
 * parse each non-blank item.
 */
package fr.m2m.capture.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

/**
 * A {@link Properties} file read through typed getters. A key is the name of an enum constant; every
 * getter without a default throws {@link IllegalArgumentException} when the key is absent or its
 * value does not parse. Spellings: booleans {@code true}/{@code false}, numbers in plain decimal,
 * hexadecimal values as bare hex digits, lists separated by commas.
 */
public class PropertiesHelper extends Properties {
    private static final long serialVersionUID = 1L;

    public static final String LIST_SEPARATOR = ",";

    public enum NumericFormat {
        DECIMAL(10), HEXADECIMAL(16);

        /**
         * The radix that getInt hands to Integer.parseUnsignedInt.
         */
        private final int radix;

        NumericFormat(final int radix) {
            this.radix = radix;
        }
    }

    public PropertiesHelper() {
        super();
    }

    public void load(final File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // Reads with Properties.load(InputStream); try-with-resources closes the stream even
            // when loading fails.
            load(in);
        }
    }

    private String getValue(final Enum<?> key) {
        final String value = getProperty(key.name());
        if (value == null) {
            throw new IllegalArgumentException("Missing property " + key.name());
        }
        // Surrounding spaces are ignored, so " 12 " parses as 12.
        return value.trim();
    }

    private <T> T parse(final Enum<?> key, final Function<String, T> parser) {
        final String value = getValue(key);
        try {
            return parser.apply(value);
        } catch (final NumberFormatException e) {
            throw new IllegalArgumentException("Invalid value for property " + key.name() + ": " + value, e);
        }
    }

    public int getInt(final Enum<?> key) {
        return getInt(key, NumericFormat.DECIMAL);
    }

    public int getInt(final Enum<?> key, final NumericFormat format) {
        // The value is parsed unsigned, so a leading minus fails. The full 32 bits are kept: hex
        // ff gives 255, while FFFFFFFF, or decimal 4294967295, gives -1.
        return parse(key, v -> Integer.parseUnsignedInt(v, format.radix));
    }

    public double getDouble(final Enum<?> key) {
        return parse(key, Double::parseDouble);
    }

    public boolean getBool(final Enum<?> key) {
        return parse(key, v -> {
            // The check ignores case, so TRUE is accepted. Any other word, such as yes, throws
            // NumberFormatException so that parse reports it like a bad number.
            if ("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) {
                return Boolean.parseBoolean(v);
            }
            throw new NumberFormatException("not a boolean");
        });
    }

    public boolean getBool(final Enum<?> key, final boolean defaultValue) {
        // The default is used only when the key is absent; a present but invalid value still
        // throws.
        return getProperty(key.name()) == null ? defaultValue : getBool(key);
    }

    public List<Integer> getIntList(final Enum<?> key) {
        // Items are parsed as signed decimal, unlike getInt, so -3 is accepted here.
        return getList(key, Integer::valueOf);
    }

    public List<Double> getDoubleList(final Enum<?> key) {
        return getList(key, Double::valueOf);
    }

    private <T> List<T> getList(final Enum<?> key, final Function<String, T> parser) {
        return parse(key, v -> {
            final List<T> list = new ArrayList<>();
            // For example, "1, 2,,3" gives [1, 2, 3]; an empty value gives an empty list.
            for (final String item : v.split(LIST_SEPARATOR)) {
                if (!item.isBlank()) {
                    list.add(parser.apply(item.trim()));
                }
            }
            return list;
        });
    }
}
