package com.dalnono.elnero.typing.types;

import inet.ipaddr.AddressStringException;
import inet.ipaddr.IPAddressString;

import java.util.Objects;

/**
 * An IPv4 or IPv6 address with the text it was made from.
 */
public class IPAddress
{
    private final String _creationString;
    private final inet.ipaddr.IPAddress _address;

    private IPAddress(String creationString, inet.ipaddr.IPAddress address)
    {
        _creationString = creationString;
        _address = address;
    }

    /**
     * Throws IllegalArgumentException for text that is not an IP address.
     */
    public static IPAddress parse(String text)
    {
        try
        {
            // Blank text is refused before parsing, and a null from toAddress gives the same
            // IllegalArgumentException as bad text.
            String trimmed = text.trim();
            inet.ipaddr.IPAddress address = trimmed.isEmpty() ? null : new IPAddressString(trimmed).toAddress();
            if (address == null)
            {
                throw new IllegalArgumentException("Not an IP address: " + text);
            }
            // The untrimmed text is kept as the creation string, but equality ignores it.
            return new IPAddress(text, address);
        }
        catch (AddressStringException ex)
        {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    public String getCreationString()
    {
        return _creationString;
    }

    /**
     * Shortest form, for example "10.0.0.1" or "2001:db8::1".
     */
    public String toStringCompressed()
    {
        return _address.toCompressedString();
    }

    /**
     * Full IPv6 form with all leading zeros (IPv4 as an IPv4-mapped address), so the texts sort
     * in address order.
     */
    public String toStringIPv6Uncompressed()
    {
        // IPv4 is converted to IPv6. When that conversion gives null, the address's own full form
        // is used instead.
        inet.ipaddr.IPAddress ipv6 = _address.isIPv6() ? _address : _address.toIPv6();
        return ipv6 == null ? _address.toFullString() : ipv6.toFullString();
    }

    @Override
    public String toString()
    {
        return toStringCompressed();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof IPAddress && Objects.equals(_address, ((IPAddress) obj)._address);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(_address);
    }
}
