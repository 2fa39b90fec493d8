/*
 * Keeps TypeDescriptors in two insertion-ordered maps, one keyed by type name and one by Java
 * class, so a descriptor can be found from either side. registerType writes to both maps. Each
 * deregisterType finds the descriptor and uses it to reach the other key, so both entries go.
 * getDefault lazily builds one shared registry and fills it through registerDefaults, which adds
 * primitive, string, date, file, image, URL, color, attachment, date-time and array types, some
 * with a StringConverter, a default value or a FormatAdapter. The private converters turn text
 * into these values and back, mostly handing other values to DefaultStringConverter.
 */
package com.dalnono.elnero.typing;

import com.dalnono.elnero.typing.formatting.BooleanFormatAdapter;
import com.dalnono.elnero.typing.formatting.SimpleDateFormatAdapter;
import com.dalnono.elnero.typing.formatting.TimeSpanFormatAdapter;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.typing.types.InternalFile;
import com.dalnono.elnero.typing.types.TimeSpan;
import com.dalnono.elnero.util.ColorUtilities;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.openide.util.Exceptions;

public class TypeRegistry
{
    /**
     * Name-keyed view whose insertion order is the order getTypes reports; a later put for an
     * existing name replaces the descriptor but keeps its original position.
     */
    private final Map<String, TypeDescriptor> _nameMap;
    /**
     * Class-keyed view of the same descriptors, filled and emptied together with _nameMap by
     * registerType and deregisterType.
     */
    private final Map<Class, TypeDescriptor> _classMap;
    /**
     * Shared instance, created on the first getDefault call and never reset here.
     */
    private static TypeRegistry _default;

    /**
     * The first call creates the registry and registers the defaults into it; every later call
     * returns that same instance, along with any types registered or removed since.
     */
    public static TypeRegistry getDefault()
    {
        if (_default == null)
        {
            _default = new TypeRegistry();
            registerDefaults(_default);
        }
        return _default;
    }

    private TypeRegistry()
    {
        _nameMap = new LinkedHashMap<String, TypeDescriptor>();
        _classMap = new LinkedHashMap<Class, TypeDescriptor>();
    }

    /**
     * Every registration passes through here; a descriptor whose name or class is already present
     * replaces that entry in the matching map.
     */
    public void registerType(TypeDescriptor td)
    {
        _nameMap.put(td.getTypeName(), td);
        _classMap.put(td.getType(), td);
    }

    /**
     * Both the name entry and the class entry of the descriptor are removed.
     */
    public void deregisterType(String typeName)
    {
        TypeDescriptor td = _nameMap.get(typeName);
        // An unknown name leaves both maps unchanged.
        if(td != null)
        {
            _nameMap.remove(typeName);
            _classMap.remove(td.getType());
        }
    }

    /**
     * Both the class entry and the name entry of the descriptor are removed.
     */
    public void deregisterType(Class type)
    {
        TypeDescriptor td = _classMap.get(type);
        // An unregistered class leaves both maps unchanged.
        if(td != null)
        {
            _classMap.remove(type);
            _nameMap.remove(td.getTypeName());
        }
    }

    public TypeDescriptor getType(String name)
    {
        return _nameMap.get(name);
    }

    public TypeDescriptor getType(Class type)
    {
        return _classMap.get(type);
    }

    /**
     * Returns a fresh array in name-map order, so the defaults come out in the order
     * registerDefaults added them, followed by later registrations.
     */
    public TypeDescriptor[] getTypes()
    {
        Collection<TypeDescriptor> typeDescs = _nameMap.values();
        return typeDescs.toArray(new TypeDescriptor[typeDescs.size()]);
    }

    /**
     * These convenience overloads build the TypeDescriptor from its parts and pass it to
     * registerType(TypeDescriptor).
     */
    public void registerType(String typeName, Class type)
    {
        registerType(new TypeDescriptor(typeName, type));
    }

    public void registerType(String typeName, Class type, StringConverter converter)
    {
        registerType(new TypeDescriptor(typeName, type, converter));
    }

    public void registerType(String typeName, Class type, StringConverter converter, Object defaultValue)
    {
        registerType(new TypeDescriptor(typeName, type, converter, defaultValue));
    }

    public void registerType(String typeName, Class type, Object defaultValue)
    {
        registerType(new TypeDescriptor(typeName, type, defaultValue));
    }

    /**
     * Fills any registry with the built-in types; getDefault runs it once on the shared instance.
     * A bare null third argument binds to the StringConverter overload, which Java picks as more
     * specific than Object, so "file", "attachments" and "internalfile" are registered with a null
     * converter rather than a null default value.
     */
    public static void registerDefaults(TypeRegistry registry)
    {
        registry.registerType("string", String.class, "");
        registry.registerType("char", char.class, '0');
        registry.registerType("int", int.class, 0);
        registry.registerType("double", double.class, 0.0);
        registry.registerType("float", float.class, 0.0f);
        registry.registerType("byte", byte.class, (byte) 0);
        // Dates get a converter that uses the default yyyy-MM-dd pattern, a null default value,
        // and a SimpleDateFormatAdapter that turns pattern strings into formats.
        TypeDescriptor date = new TypeDescriptor("date", Date.class, new DateConverter(), null);
        date.setFormatAdapter(new SimpleDateFormatAdapter());
        registry.registerType(date);
        // Boolean.valueOf(false) gives a boxed false default. The adapter set here is reused below
        // for the boolean array type.
        TypeDescriptor boolType = new TypeDescriptor("boolean", boolean.class, Boolean.valueOf(false));
        boolType.setFormatAdapter(new BooleanFormatAdapter());
        registry.registerType(boolType);

        registry.registerType("file", File.class, null);
        registry.registerType("image", Image.class, new ImageURLConverter(), null);
        registry.registerType("url", FastURL.class, new FastURLConverter());
        registry.registerType("color", Color.class, new ColorConverter(), null);
        registry.registerType("attachments", Attachments.class, null);
        registry.registerType("internalfile", InternalFile.class, null);

        // datetime, daterange and timespan each pair a converter built on the type's own parse and
        // toString with a format adapter.
        TypeDescriptor dateTime = new TypeDescriptor("datetime", DateTime.class, new DateTimeConverter(), null);
        dateTime.setFormatAdapter(new SimpleDateFormatAdapter());
        registry.registerType(dateTime);

        TypeDescriptor dateRange = new TypeDescriptor("daterange", DateRange.class, new DateRangeConverter(), null);
        dateRange.setFormatAdapter(new SimpleDateFormatAdapter());
        registry.registerType(dateRange);

        TypeDescriptor timeSpan = new TypeDescriptor("timespan", TimeSpan.class, new TimeSpanConverter(), null);
        timeSpan.setFormatAdapter(new TimeSpanFormatAdapter());
        registry.registerType(timeSpan);

        // Array types default to empty arrays of their element type.
        registry.registerType("int[]", int[].class, new int[0]);
        registry.registerType("string[]", String[].class, new String[0]);
        registry.registerType("boolean[]", boolean[].class, new boolean[0]);
        registry.registerType("double[]", double[].class, new double[0]);
        registry.registerType("float[]", float[].class, new float[0]);
        // This second boolean[] descriptor has the same name and class as the one above.
        // registerType replaces both map entries, so this one, which carries the boolean format
        // adapter, is the one kept.
        TypeDescriptor booleanArray = new TypeDescriptor("boolean[]", boolean[].class, new boolean[0]);
        booleanArray.setFormatAdapter(boolType.getFormatAdapter());
        registry.registerType(booleanArray);
        // date[] shares the date descriptor's SimpleDateFormatAdapter instance.
        TypeDescriptor dateArray = new TypeDescriptor("date[]", Date[].class, new Date[0]);
        dateArray.setFormatAdapter(date.getFormatAdapter());
        registry.registerType(dateArray);
    }

    /**
     * Parses and prints Date values with one lazily created SimpleDateFormat per converter
     * instance.
     */
    private static class DateConverter implements StringConverter
    {
        private SimpleDateFormat _format;

        /**
         * The lock makes concurrent first calls build a single format. The returned instance is
         * then used by both convertFrom and convertTo.
         */
        protected synchronized SimpleDateFormat getFormat()
        {
            if (_format == null)
            {
                String defaultFormat = getDefaultDateFormat();
                _format = new SimpleDateFormat(defaultFormat);
            }
            return _format;
        }

        /**
         * Null or empty text yields null. Text that matches yyyy-MM-dd parses to a Date at
         * midnight in the default time zone. Text the default pattern rejects also ends as null,
         * because date keeps its initial value.
         */
        public Object convertFrom(String text, Class type) throws IllegalArgumentException
        {
            Object value;
            if (!StringUtilities.isNullOrEmpty(text))
            {
                Date date = null;

                try
                {
                    date = getFormat().parse(text);
                }
                catch (ParseException e)
                {
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z");
                    try
                    {
                        format.parse(text);
                    }
                    catch (ParseException ignore)
                    {
                    }
                }

                value = date;
            }
            else
            {
                value = null;
            }
            return value;
        }

        /**
         * Dates print with the default pattern, so a parsed value prints back in the same
         * yyyy-MM-dd form. Anything else, null included, goes to DefaultStringConverter.
         */
        public String convertTo(Object value, Class type) throws IllegalArgumentException
        {
            String str;
            if (value instanceof Date)
            {
                str = getFormat().format((Date) value);
            }
            else
            {
                str = DefaultStringConverter.instance().convertTo(value, type);
            }
            return str;
        }
    }

    /**
     * Pattern DateConverter uses when it first builds its format.
     */
    public static String getDefaultDateFormat()
    {
        return "yyyy-MM-dd";
    }

    /**
     * Reads with TimeSpan.parse and writes with toString, so the text form is whatever those two
     * agree on; null or empty text gives null.
     */
    private static class TimeSpanConverter implements StringConverter
    {
        public Object convertFrom(String text, Class type) throws IllegalArgumentException
        {
            Object value;
            if (!StringUtilities.isNullOrEmpty(text))
            {
                value = TimeSpan.parse(text);
            }
            else
            {
                value = null;
            }
            return value;
        }

        public String convertTo(Object value, Class type) throws IllegalArgumentException
        {
            String str;
            if (value instanceof TimeSpan)
            {
                str = value.toString();
            }
            else
            {
                str = DefaultStringConverter.instance().convertTo(value, type);
            }
            return str;
        }
    }

    /**
     * Same scheme as TimeSpanConverter, using DateRange.parse and toString.
     */
    private static class DateRangeConverter implements StringConverter
    {
        public Object convertFrom(String text, Class type) throws IllegalArgumentException
        {
            Object value;
            if (!StringUtilities.isNullOrEmpty(text))
            {
                value = DateRange.parse(text);
            }
            else
            {
                value = null;
            }
            return value;
        }

        public String convertTo(Object value, Class type) throws IllegalArgumentException
        {
            String str;
            if (value instanceof DateRange)
            {
                str = value.toString();
            }
            else
            {
                str = DefaultStringConverter.instance().convertTo(value, type);
            }
            return str;
        }
    }

    /**
     * Same scheme again, using DateTime.parse and toString.
     */
    private static class DateTimeConverter implements StringConverter
    {
        public Object convertFrom(String text, Class type) throws IllegalArgumentException
        {
            Object value;
            if (!StringUtilities.isNullOrEmpty(text))
            {
                value = DateTime.parse(text);
            }
            else
            {
                value = null;
            }
            return value;
        }

        public String convertTo(Object value, Class type) throws IllegalArgumentException
        {
            String str;
            if (value instanceof DateTime)
            {
                str = value.toString();
            }
            else
            {
                str = DefaultStringConverter.instance().convertTo(value, type);
            }
            return str;
        }
    }

    /**
     * Wraps non-empty text in a FastURL, with no parsing step in this class; null or empty text
     * gives null.
     */
    private static class FastURLConverter implements StringConverter
    {
        public Object convertFrom(String text, Class type) throws IllegalArgumentException
        {
            final Object st;
            if (!StringUtilities.isNullOrEmpty(text))
            {
                st = new FastURL(text);
            }
            else
            {
                st = null;
            }
            return st;
        }

        public String convertTo(Object value, Class type) throws IllegalArgumentException
        {
            final String str;
            if (value instanceof FastURL)
            {
                str = value.toString();
            }
            else if (FastURL.class.equals(type))
            {
                // A value that is not a FastURL, such as null, prints as null when the target type
                // is FastURL, instead of going to the default converter.
                str = null;
            }
            else
            {
                str = DefaultStringConverter.instance().convertTo(value, type);
            }
            return str;
        }
    }

    /**
     * Reads colors with Color.decode, which takes numeric forms such as "#00FF00" or "0x00FF00",
     * and writes them with ColorUtilities.encode. Null or empty text stays null.
     */
    private static class ColorConverter implements StringConverter
    {
        public Object convertFrom(String text, Class type) throws IllegalArgumentException
        {
            Object color = null;
            if (!StringUtilities.isNullOrEmpty(text))
            {
                try
                {
                    color = Color.decode(text);
                    if (color==null) {
                        color = DefaultStringConverter.instance().convertFrom(text, type);
                    }
                }
                catch (NumberFormatException e)
                {
                    // Text that is not a number, such as the word "green", is reported here and
                    // comes back as black rather than being thrown to the caller.
                    Exceptions.printStackTrace(e);

                    color = Color.BLACK;
                }
            }
            return color;
        }

        public String convertTo(Object value, Class type) throws IllegalArgumentException
        {
            String str;
            if (value instanceof Color)
            {
                str = ColorUtilities.encode((Color)value);
            }
            else
            {
                str = DefaultStringConverter.instance().convertTo(value, type);
            }
            return str;
        }
    }

    /**
     * Reads image values from text either as a java.net.URL or through the default converter.
     */
    private static class ImageURLConverter implements StringConverter
    {
        public Object convertFrom(String text, Class type) throws IllegalArgumentException
        {
            Object returned = null;
            // Only null short-circuits to null; empty text still reaches DefaultStringConverter.
            if (text != null)
            {
                // Any text that starts with http, https included, is tried as a URL. A malformed
                // one falls through to the default converter because returned stays null.
                if (text.startsWith("http"))
                {
                    try
                    {
                        returned = new URL(text);
                    }
                    catch (MalformedURLException ex)
                    {
                    }
                }
                if (returned == null)
                {
                    returned = DefaultStringConverter.instance().convertFrom(text, type);                    
                }
            }
            return returned;
        }

        public String convertTo(Object text, Class type) throws IllegalArgumentException
        {
            String str = null;
            // URLs print through toString; other values, null included, go to
            // DefaultStringConverter.
            if (text instanceof URL)
            {
                str = text.toString();
            }
            else
            {
                str = DefaultStringConverter.instance().convertTo(text, type);                
            }
            return str;
        }
    }
}
