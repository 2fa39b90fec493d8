package com.dalnono.elnero.typing.types;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * A phone number as typed (the creation string) with its parsed form. Text that does not parse
 * still gives a PhoneNumber, with an empty internal value; its text forms are then the creation
 * string. Numbers without a leading "+" are read for the region of the default locale.
 */
public class PhoneNumber
{
    /**
     * One shared PhoneNumberUtil instance serves every parse and format call.
     */
    private static final PhoneNumberUtil UTIL = PhoneNumberUtil.getInstance();

    private final String _creationString;
    private final Phonenumber.PhoneNumber _internal;

    private PhoneNumber(String creationString, Phonenumber.PhoneNumber internal)
    {
        _creationString = creationString;
        _internal = internal;
    }

    public static PhoneNumber parse(String text)
    {
        Phonenumber.PhoneNumber number = null;
        try
        {
            // Numbers without "+" are read for the machine's locale country, so the same text can
            // parse differently, or not at all, on another machine.
            number = UTIL.parse(text, Locale.getDefault().getCountry());
        }
        catch (NumberParseException ex)
        {
            // Not a number: kept as text only.
        }
        // Failure never throws here; the object is still made, with a null internal value.
        return new PhoneNumber(text, number);
    }

    public Optional<Phonenumber.PhoneNumber> getInternal()
    {
        return Optional.ofNullable(_internal);
    }

    public String getCreationString()
    {
        return _creationString;
    }

    /**
     * Two-letter region code, for example "ZA"; empty when unknown.
     */
    public String getRegion()
    {
        // Numbers the library matches to no region give null, which is mapped to empty.
        String region = _internal == null ? null : UTIL.getRegionCodeForNumber(_internal);
        return region == null ? "" : region;
    }

    /**
     * Number type name, for example "MOBILE" or "FIXED_LINE"; empty when not parsed.
     */
    public String getNumberType()
    {
        return _internal == null ? "" : UTIL.getNumberType(_internal).name();
    }

    public String getExtension()
    {
        return _internal == null ? "" : _internal.getExtension();
    }

    public String toStringNational()
    {
        return format(PhoneNumberFormat.NATIONAL);
    }

    public String toStringInternational()
    {
        return format(PhoneNumberFormat.INTERNATIONAL);
    }

    private String format(PhoneNumberFormat format)
    {
        return _internal == null ? _creationString : UTIL.format(_internal, format);
    }

    @Override
    public String toString()
    {
        return toStringInternational();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof PhoneNumber))
        {
            return false;
        }
        PhoneNumber other = (PhoneNumber) obj;
        // Both the text and the parsed number must match, so "+27 11 123 4567" and "+27111234567"
        // are unequal even when they parse alike.
        return Objects.equals(_creationString, other._creationString) && Objects.equals(_internal, other._internal);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(_creationString, _internal);
    }
}
