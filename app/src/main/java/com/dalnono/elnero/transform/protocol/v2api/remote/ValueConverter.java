/*
 * Converts between the string form used by the remote protocol and Java values, and maps protocol
 * type names to classes and back. read and write first ask the default TypeRegistry for a
 * descriptor of the class and fall back to DefaultStringConverter. write handles DateRange itself:
 * it turns a relative range into the fixed span it covers now and formats both ends as Unix
 * seconds with millisecond decimals. RemoteTransformTranslator uses getType to resolve input type
 * names.
 */
package com.dalnono.elnero.transform.protocol.v2api.remote;

import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.convert.DefaultStringConverter;
import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.DateRangePresets;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.typing.types.FixedDateRange;
import com.dalnono.elnero.util.FastURL;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

public class ValueConverter {
    private ValueConverter() {
    }

    public static Object read(String value, Class destinationClass) throws Exception {
        // A registered type descriptor takes precedence over the default string converter.
        TypeDescriptor type = TypeRegistry.getDefault().getType(destinationClass);
        if (type != null) {
            return type.convert(value);
        }
        return DefaultStringConverter.instance().convertFrom(value, destinationClass);
    }

    public static String write(Object value, Class valueClass) throws Exception {
        // The check uses the runtime class of the value and runs before the registry lookup, so a
        // DateRange is always formatted here whatever valueClass says.
        if (value instanceof DateRange) {
            return toFixedDateRange((DateRange) value);
        }
        TypeDescriptor type = TypeRegistry.getDefault().getType(valueClass);
        if (type != null) {
            return type.convert(value);
        }
        return DefaultStringConverter.instance().convertTo(value, valueClass);
    }

    private static String toFixedDateRange(DateRange dateRange) {
        // Fixed ranges pass straight through; only relative ones are resolved to the period they
        // cover at call time.
        if (dateRange.isRelative()) {
            // eg Last Month would become the fixed time period it currently covers
            FixedDateRange fixedDateRange = DateRangePresets.getPresetDateRange(dateRange.getRelativeItem());
            dateRange = new DateRange(fixedDateRange);
        }
        return formatDateRangeForTransforms(dateRange);
    }

    private static String formatDateRangeForTransforms(DateRange dateRange) {
        String from = formatAsUnixTimeWithSubSeconds(dateRange.getFromDate());
        String to = formatAsUnixTimeWithSubSeconds(dateRange.getToDate());
        // Example: 1000 ms to 2500 ms gives "1.000-2.500".
        return from + "-" + to;
    }

    private static String formatAsUnixTimeWithSubSeconds(DateTime dateTime) {
        // The pattern keeps three decimals, so milliseconds survive; the decimal separator is always
        // a dot, whatever the default locale.
        DecimalFormat format = new DecimalFormat(".000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // Milliseconds divided by 1000 give seconds: 1500 ms becomes 1.5 and formats as "1.500",
        // and because the pattern has no integer digit, 250 ms prints as ".250".
        double unixTime = dateTime.getTime() / 1000d;
        return format.format(unixTime);
    }

    /**
     * Maps back to type names for the scalar types only; arrays and unregistered classes give
     * null, and Date maps to "date".
     */
    public static String getTypeName(Class type) {
        if (type == String.class) {
            return "string";
        }
        if (type == Date.class) {
            return "date";
        }
        if (type == DateTime.class) {
            return "datetime";
        }
        if (type == DateRange.class) {
            return "daterange";
        }
        if (type == int.class) {
            return "int";
        }
        if (type == long.class) {
            return "long";
        }
        if (type == boolean.class) {
            return "boolean";
        }
        if (type == double.class) {
            return "double";
        }
        if (type == FastURL.class) {
            return "url";
        }
        return null;
    }

    public static Class getType(String name) {
        if (name == null) {
            return null;
        }
        if (name.equals("string")) {
            return String.class;
        }
        // Both "dateTime" and "date" resolve to Date.class, while lowercase "datetime" resolves to
        // DateTime, because the comparison is case-sensitive.
        if (name.equals("dateTime")) {
            return Date.class;
        }
        if (name.equals("date")) {
            return Date.class;
        }
        if (name.equals("datetime")) {
            return DateTime.class;
        }
        if (name.equals("daterange")) {
            return DateRange.class;
        }
        if (name.equals("int")) {
            return int.class;
        }
        if (name.equals("long")) {
            return long.class;
        }
        if (name.equals("boolean")) {
            return boolean.class;
        }
        if (name.equals("double")) {
            return double.class;
        }
        if (name.equals("url")) {
            return FastURL.class;
        }

        // These array names are accepted here, but getTypeName(Class) has no names for them, so
        // they do not map back.
        if (name.equals("string[]")) {
            return String[].class;
        }
        if (name.equals("date[]")) {
            return Date[].class;
        }
        if (name.equals("int[]")) {
            return int[].class;
        }
        if (name.equals("boolean[]")) {
            return boolean[].class;
        }
        if (name.equals("double[]")) {
            return double[].class;
        }

        // Unknown names give null, which RemoteTransformTranslator turns into an exception.
        return null;
    }

    /**
     * Lowercases the name, turns every "list" into "[]" and "integer" into "int", and removes
     * underscores; "INTEGER_LIST" becomes "int[]" and "String" becomes "string".
     */
    public static String getTypeName(String ccsName) {
        if (ccsName == null) {
            return null;
        }
        return ccsName.toLowerCase()
                .replace("list", "[]")
                .replace("integer", "int")
                .replace("_", "");
    }
}
