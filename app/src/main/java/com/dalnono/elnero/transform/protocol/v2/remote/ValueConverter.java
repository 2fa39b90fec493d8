/*
 * Maps between the type names used in messages and Java classes, and converts values to and from
 * text. getType and getTypeName are inverses over the same seven pairs. read and write delegate to
 * the shared DefaultStringConverter instance.
 */
package com.dalnono.elnero.transform.protocol.v2.remote;

import com.dalnono.elnero.typing.DefaultStringConverter;

import java.net.URL;
import java.util.Date;

public class ValueConverter
{
    private ValueConverter()
    {
    }
    
    public static Object read(String str, Class type) throws Exception
    {
        return DefaultStringConverter.instance().convertFrom(str, type);
    }

    public static String write(Object value, Class type) throws Exception
    {
        return DefaultStringConverter.instance().convertTo(value, type);
    }

    /**
     * Matching is by exact class, so a wrapper type such as Integer.class is not recognised. Like
     * any other unlisted class, it yields null.
     */
    public static String getTypeName(Class type)
    {
        if(type == String.class)
        {
            return "string";
        }
        if(type == Date.class)
        {
            return "dateTime";
        }
        if(type == int.class)
        {
            return "int";
        }
        if(type == long.class)
        {
            return "long";
        }
        if(type == boolean.class)
        {
            return "boolean";
        }
        if(type == double.class)
        {
            return "double";
        }
        if(type == URL.class)
        {
            return "url";
        }

        return null;
    }

    /**
     * Names are compared case-sensitively, so "Int" yields null just as an unknown name or null
     * does. "int" gives the primitive int.class.
     */
    public static Class getType(String name)
    {
        if(name == null)
        {
            return null;
        }
        
        if(name.equals("string"))
        {
            return String.class;
        }
        if(name.equals("dateTime"))
        {
            return Date.class;
        }
        if(name.equals("int"))
        {
            return int.class;
        }
        if(name.equals("long"))
        {
            return long.class;
        }
        if(name.equals("boolean"))
        {
            return boolean.class;
        }
        if(name.equals("double"))
        {
            return double.class;
        }
        if(name.equals("url"))
        {
            return URL.class;
        }

        return null;
    }
}
