/*
 * Converts values to and from strings with an optional java.text.Format, and hands off to
 * Converter when no format is given. Arrays are handled one element at a time. Each item is
 * formatted on its own, and Converter then joins the resulting String[] into one string. Parsing
 * reverses this: Converter splits the string into a String[], and each piece is parsed with the
 * format.
 */
package com.dalnono.elnero.typing;

import java.lang.reflect.Array;
import java.text.Format;
import java.text.ParseException;

public class FormattedConverter {
    private FormattedConverter() {}

    public static String convertTo(Object object, Class<?> type, Format format) {
        if(format == null)
            return Converter.convertTo(object, type);

        if (object == null) {
            return null;
        }

        // Recurses with the component type, so nested arrays are formatted one level at a time;
        // Array.get boxes primitive elements before the Format sees them.
        if (type.isArray()) {
            int length = Array.getLength(object);
            String[] strings = new String[length];

            Class<?> itemType = type.getComponentType();
            for (int i = 0; i < length; i++) {
                Object item = Array.get(object, i);
                strings[i] = convertTo(item, itemType, format);
            }

            return Converter.convertTo(strings, String[].class);
        }
        else {
            return format.format(object);
        }
    }

    public static Object convertFrom(String string, Class<?> type, Format format) throws ParseException {
        if(format == null)
            return Converter.convertFrom(string, type);

        if (string == null) {
            return null;
        }

        if (type.isArray()) {
            String[] strings = (String[]) Converter.convertFrom(string, String[].class);
            Class<?> itemType = type.getComponentType();
            Object array = Array.newInstance(itemType, strings.length);

            for (int i = 0; i < strings.length; i++) {
                String str = strings[i];
                Object parsed = convertFrom(str, itemType, format);
                Array.set(array, i, parsed);
            }

            return array;
        }
        else {
            // Format.parseObject throws ParseException when the start of the string cannot be
            // parsed, and that exception reaches the caller.
            return format.parseObject(string);
        }
    }
}
