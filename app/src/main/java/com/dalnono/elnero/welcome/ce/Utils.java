/*
 * Wraps outgoing login data in an ElneroMessage element and cuts that element off replies. The
 * one-argument strip builds the flags "<ElneroMessage>" and "</ElneroMessage>" and takes the text
 * between the first start flag and the last end flag.
 */
package com.dalnono.elnero.welcome.ce;

/**
 * Helpers for the ElneroMessage envelope around the login traffic.
 */
class Utils
{
    public static String stripMessageHeader(String text)
    {
        return stripMessageHeader(text, "ElneroMessage");
    }
    
    public static String stripMessageHeader(String text, String startFlag, String endFlag)
    {
        if(text == null)
        {
            return null;
        }
        
        // For example, "<ElneroMessage>\nX\n</ElneroMessage>" gives start 15 after the flag, and
        // end is where "</ElneroMessage>" begins, so the result is "\nX\n". A missing start flag
        // starts the result at index 0.
        int start = text.indexOf(startFlag);
        if(start >= 0)
        {
            start += startFlag.length();
        }
        else
        {
            start = 0;
        }
        
        int end = text.lastIndexOf(endFlag);
        if(end < 0)
        {
            end = text.length() - 1;
        }
        
        return text.substring(start, end);
    }
    
    public static String stripMessageHeader(String text, String messageName)
    {
        return stripMessageHeader(text, "<" + messageName + ">", "</" + messageName + ">");
    }
    
    public static String addHeader(String text)
    {
        return "<ElneroMessage>\n" + text + "\n</ElneroMessage>";
    }
}
