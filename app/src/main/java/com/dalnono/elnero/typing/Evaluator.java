/*
 * Evaluates text formulas built from $name(argument) calls. parse finds each match of a function
 * pattern and lets a callback write the replacement, while the text between matches is copied
 * unchanged. Replacement turns each $property(x) into a positional format placeholder filled from
 * a DataSource. It then applies $trim, $ipv4 and $ipv6 until the text stops changing.
 */
package com.dalnono.elnero.typing;

import inet.ipaddr.IPAddress;
import inet.ipaddr.IPAddressString;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Evaluator {
    /**
     * Matching is case-insensitive, so $PROPERTY(a) also matches.
     */
    public static final Pattern PROPERTY_PATTERN = createPattern("property");
    private static final Logger LOG = Logger.getLogger(Evaluator.class.getName());
    private static final Pattern TRIM_PATTERN = createPattern("trim");
    private static final Pattern IPv4_PATTERN = createPattern("ipv4");
    private static final Pattern IPv6_PATTERN = createPattern("ipv6");

    public abstract String evaluate(String formula, DataSource inputs);
    
    public abstract List<PropertyDescriptor> getLinkedProperties(String formula);

    public abstract String getName();

    @Override
    public String toString() {
        return getName();
    }
    
    /**
     * Group 2 of the pattern is the argument handed to formatter, and the builder already holds
     * everything before the match. For example, "x$trim( a )y" with the trim pattern yields "x",
     * then the formatter's output, then "y". With no match, the formula comes back unchanged.
     */
    protected static String parse(String formula, Pattern pattern, BiConsumer<StringBuilder, String> formatter){
        int start = 0;

        Matcher matcher = pattern.matcher(formula);
        StringBuilder sb = new StringBuilder();

        while (matcher.find()) {
            String pre = formula.substring(start, matcher.start());
            sb.append(pre);
            formatter.accept(sb, matcher.group(2));
            start = matcher.end();
        }

        String post = formula.substring(start, formula.length());
        sb.append(post);
        return sb.toString();
    }

    protected static Pattern createPattern(String functionName) {
        // The lazy group stops at the first ")", so an argument cannot contain a closing
        // parenthesis.
        return Pattern.compile("(\\$" + functionName + "\\((.*?)\\))", Pattern.CASE_INSENSITIVE);
    }
    
    /**
     * Replaces $property(name) references with property values, then applies
     * the $trim, $ipv4 and $ipv6 functions.
     */
    public static class Replacement extends Evaluator {
        public static boolean isSuitableFor(String value) {
            // Only checks that "$" and "(" are present; it does not confirm a function call.
            return value != null && value.contains("$") && value.contains("(");
        }
        
        @Override
        public String evaluate(String formula, DataSource inputs) {
            // Literal percent signs are doubled so String.format prints them instead of reading
            // them as conversions.
            formula = formula.replace("%", "%%");
            List<PropertyDescriptor> evaluators = new ArrayList<>();

            // For example, "$property(host):$property(port)" becomes "%1$s:%2$s" with the host and
            // port descriptors at list indexes 0 and 1. A missing value is formatted as an empty
            // string.
            String format = parse(formula, evaluators);
            Object[] values = new Object[evaluators.size()];
            for(int i = 0; i < evaluators.size(); ++i) {
                Object val = inputs.getValue(evaluators.get(i));
                values[i] = val != null ? val : "";
            }
            // previous starts as null, so at least one pass runs.
            String previous = null;
            String result = String.format(format, values);

            // apply the functions repeatedly until the result no longer changes
            while(!result.equals(previous)) {
                previous = result;
                result = parseTrim(result);
                result = parseIPv4(result);
                result = parseIPv6(result);
            }

            return result;
        }

        private static String parse(String formula, List<PropertyDescriptor> evaluators) {
            String placeholderStart = "%";
            String placeholderEnd = "$s";
            return parse(formula, PROPERTY_PATTERN, (sb, innerStr) -> {
                // Each occurrence adds its own String-typed descriptor, even for a repeated name.
                // The placeholder number is the new list size, which gives the 1-based positions
                // String.format expects.
                evaluators.add(new PropertyDescriptor(String.class, innerStr));
                sb.append(placeholderStart);
                sb.append(evaluators.size());
                sb.append(placeholderEnd);
            });
        }

        private static String parseTrim(String formula) {
            return parse(formula, TRIM_PATTERN, (sb, innerStr) -> sb.append(trimWhitespaceAndCommas(innerStr)));
        }

        private static String parseIPv4(String formula) {
            return parse(formula, IPv4_PATTERN, (sb, innerStr) -> {
                String ipv4Str = innerStr;
                try {
                    // Any failure, including text that is not an address, keeps the argument
                    // unchanged and logs a warning instead of stopping evaluation.
                    IPAddressString ipStr = new IPAddressString(innerStr);
                    IPAddress address = ipStr.getAddress().toIPv4();
                    ipv4Str = address.toCompressedString();
                } catch (Exception ex) {
                    Evaluator.LOG.log(Level.WARNING, "Could not convert to IPv4 string: {0}", innerStr);
                }
                sb.append(ipv4Str);
            });
        }

        private static String parseIPv6(String formula) {
            return parse(formula, IPv6_PATTERN, (sb, innerStr) -> {
                String ipv6Str = innerStr;
                try {
                    IPAddressString ipStr = new IPAddressString(innerStr);
                    IPAddress address = ipStr.getAddress().toIPv6();
                    ipv6Str = address.toCompressedString();
                } catch (Exception ex) {
                    Evaluator.LOG.log(Level.WARNING, "Could not convert to IPv6 string: {0}", innerStr);
                }
                sb.append(ipv6Str);
            });
        }

        /**
         * Strips leading and trailing whitespace and commas only, so " ,a, b, " becomes "a, b".
         */
        private static String trimWhitespaceAndCommas(String text) {
            text = Pattern.compile("^[\\s,]*").matcher(text).replaceAll("");
            text = Pattern.compile("[\\s,]*$").matcher(text).replaceAll("");
            return text;
        }

        @Override
        public List<PropertyDescriptor> getLinkedProperties(String formula) {
            ArrayList<PropertyDescriptor> descriptors = new ArrayList<>();
            parse(formula, descriptors);
            return descriptors;
        }

        @Override
        public String getName() {
            return "elnero.replace";
        }
    }
}
