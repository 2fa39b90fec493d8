package com.dalnono.elnero.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A faster alternative to <code>java.net.URL</code>.
 */
public class FastURL
{
    private final String _url;

    /**
     * Create a new URL from the given string.
     *
     * @param url the given URL
     */
    public FastURL(String url)
    {
        if(StringUtilities.isNullOrEmpty(url))
            throw new IllegalArgumentException("URL may not be null or empty");

        // default to http when no scheme separator is present
        if (!url.contains(":/")){
            url = "http://" + url;
        }
        _url = url;
    }

    public URL getURL() throws MalformedURLException
    {
        // The string is parsed only here, which keeps construction cheap; bad syntax shows up here
        // as MalformedURLException.
        return new URL(_url);
    }

    @Override
    public String toString()
    {
        return _url;
    }

    public boolean equalsIgnoreCase(FastURL other)
    {
        if(other == null)
            return false;
        // Compares the whole string, scheme and path included, without case.
        return _url.equalsIgnoreCase(other._url);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FastURL other = (FastURL) obj;
        if ((this._url == null) ? (other._url != null) : !this._url.equals(other._url)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 17 * hash + (this._url != null ? this._url.hashCode() : 0);
        return hash;
    }

    /**
     * Check whether the <code>String</code> value provided represents a
     * <code>FastURL</code> with a matching format.
     *
     * @param resourceName the string to be evaluated
     * @return boolean indicating whether the value provided contains a matching
     * <code>FastURL</code>
     */
    public static boolean isFastURL(String resourceName)
    {
        boolean isFastUrl = false;
        if (resourceName != null) {
            try {
                resourceName = ImageUtils.removeBase64Prefix(resourceName);
                Pattern pattern = Pattern.compile("[:|.].*/");
                Matcher matcher = pattern.matcher(resourceName);
                isFastUrl = matcher.find();
            } catch (Exception ex) {
                //silent
            }
        }
        return isFastUrl;
    }
}
