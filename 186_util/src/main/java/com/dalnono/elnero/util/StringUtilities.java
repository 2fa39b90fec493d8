package com.dalnono.elnero.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;

public class StringUtilities
{
    private static String _newline = System.getProperty("line.separator");
    
    private StringUtilities(){
    }
    
    public static String toString(InputStream inputStream) throws IOException{
        StringBuffer text = new StringBuffer();
        // Uses the platform default charset, and every line, including the last, ends with the
        // platform line separator.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                text.append(line).append(newLine());
            }
        } finally {
            if(reader != null)
                reader.close();
        }
        return text.toString();
    }
    
    public static String capitalize(String str){
        if(isNullOrEmpty(str))
            return str;
        
        String start = str.substring(0, 1);
        return start.toUpperCase() + str.substring(1);
    }
    
    /**
     * Check if a value is null or an empty String.
     * @param val The value to check
     * @return True if the value is null or an empty String, false otherwise
     */
    public static boolean isNullString(Object val){
        if(val == null)
            return true;
        else if(val instanceof String)
            return ((String)val).length() == 0;
        else
            return false;
    }
    
    public static String toCommaList(String[] list){
        StringBuilder sb = new StringBuilder();
        if(list != null){
            for (String string : list) {
                // Compares by identity with the first element, so a later element that is the same
                // object as list[0] gets no comma while the builder is still empty, e.g. {"", ""}
                // gives ",".
                if (sb.length() > 0 || string != list[0])
                    sb.append(",");
                sb.append(string);
            }
        }
        return sb.toString();
    }
    
    public static String[] fromCommaList(String str){
        // Empty pieces in the middle are kept as "" but trailing ones are dropped by split, e.g.
        // "a,,b, " gives ["a", "", "b", ""] after trim. Null input throws.
        String[] list = str.split(",");
        for (int i = 0; i < list.length; i++) {
            list[i] = list[i].trim();
        }
        return list;
    }
    
    public static String newLine(){
        return _newline;
    }
    
    public static boolean areEqual(String a, String b){
        if(a != null)
            return a.equals(b);
        else if(b != null)
            return false;
        else
            return true;
    }
    
    /**
     * Unlike isNullOrEmpty, null counts as not empty here.
     */
    public static boolean isEmpty(String str){
        if(str == null)
            return false;
        
        return str.length() == 0;
    }
    
    public static boolean isNullOrEmpty(String str){
        return str == null || str.length() == 0;
    }
    
    /**
     * Tries the pattern first, then pattern1, pattern2 and so on, e.g. "Key" taken and "Key1"
     * taken gives "Key2".
     */
    public static String createUniqueString(Collection<String> existing, String pattern){
        int count = 1;
        String newKey = pattern;
        while(existing.contains(newKey)){
            newKey = pattern + count;
            count++;
        }
        return newKey;
    }
    
    public static String createRedPostfixHtmlString(String source, String postfix){
        // The source and postfix are inserted without HTML escaping.
        return "<html><body>" + source + " <font color=\"#FF0000\">" + postfix + "</font></body></html>";
    }
}
