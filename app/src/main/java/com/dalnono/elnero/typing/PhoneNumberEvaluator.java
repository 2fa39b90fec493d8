/*
 * Expands formula placeholders that ask for one part of a phone number held in a named property.
 * evaluate first rewrites the inherited property references. It then runs five replacement passes,
 * one per part pattern. Each pass looks up the named property as a PhoneNumber in the DataSource
 * and puts the chosen part in place of the placeholder. The whole round of passes repeats until
 * the text stops changing.
 */
package com.dalnono.elnero.typing;

import com.dalnono.elnero.typing.types.PhoneNumber;
import com.dalnono.elnero.util.StringUtilities;

import java.util.Optional;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Evaluates formulas that reference parts of a Phone Number property.
 * Supported parts:
 * - Original
 * - Region
 * - Type
 * - National
 * - Extension
 * 
 * Usage example:
 * [%{Phone Number#national}] is replaced by the national notation of the "Phone Number" property.
 */
public class PhoneNumberEvaluator extends Evaluator.Replacement {
    private static final Logger LOG = Logger.getLogger(PhoneNumberEvaluator.class.getName());
    private static final Pattern ORIGINAL_PATTERN = createPattern("original");
    private static final Pattern REGION_PATTERN = createPattern("region");
    private static final Pattern TYPE_PATTERN = createPattern("type");
    private static final Pattern NATIONAL_PATTERN = createPattern("national");
    private static final Pattern EXTENSION_PATTERN = createPattern("extension");

    /**
     * Accepts every value.
     */
    public static boolean isSuitableFor(String value) {
        return true;
    }

    @Override
    public String evaluate(String formula, DataSource inputs) {
        String result = formula;

        // Each PROPERTY_PATTERN match is rewritten to its second capture group before the part
        // patterns run.
        result = PROPERTY_PATTERN.matcher(result).replaceAll("$2");
        String old = null;
        // Repeats until a whole round changes nothing, so text produced by one pass can still be
        // matched by another pass.
        while (!result.equals(old)) {
            old = result;
            result = parse(result, inputs, ORIGINAL_PATTERN, PhoneNumber::getCreationString);
            result = parse(result, inputs, REGION_PATTERN, PhoneNumber::getRegion);
            result = parse(result, inputs, TYPE_PATTERN, PhoneNumber::getNumberType);
            result = parse(result, inputs, NATIONAL_PATTERN, PhoneNumber::toStringNational);
            result = parse(result, inputs, EXTENSION_PATTERN, PhoneNumber::getExtension);
        }

        return result;
    }

    private static String parse(String formula, DataSource inputs, Pattern pattern, Function<PhoneNumber, String> func) {
        return parse(formula, pattern, (sb, propertyName) -> {
            // A null or empty property name appends nothing; a property with no value appends an
            // empty string.
            if (!StringUtilities.isNullOrEmpty(propertyName)) {
                String value = getPhoneNumber(propertyName, inputs)
                        .map(func)
                        .orElse("");
                sb.append(value);
            }
        });
    }

    private static Optional<PhoneNumber> getPhoneNumber(String propertyName, DataSource inputs) {
        PropertyDescriptor property = new PropertyDescriptor(PhoneNumber.class, propertyName);
        // The cast throws ClassCastException if the stored value is not a PhoneNumber; a null
        // value gives an empty Optional.
        return Optional.ofNullable((PhoneNumber) inputs.getValue(property));
    }

    @Override
    public String getName() {
        return "elnero.phonenumber";
    }

}
