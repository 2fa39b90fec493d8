/*
 * Expands a URL template in three ordered steps. Each $value() marker, matched case-insensitively,
 * is replaced by the given property's value converted through its registered type. The result then
 * goes through Evaluator.Replacement with the data source. Finally each $urlencode(...) span is
 * replaced by the UTF-8 form-encoding of its argument. Because encoding runs last, values
 * substituted inside a $urlencode(...) span are encoded too.
 */
package com.dalnono.elnero.entity.registry.actions;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.Evaluator;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.util.Exceptions;

public class UrlReplaceEvaluator {
    private static final Pattern _valuePattern = 
            Pattern.compile("\\$value\\(\\)", Pattern.CASE_INSENSITIVE);
    
    /**
     * The non-greedy group 2 stops at the first ")", so an argument containing a closing
     * parenthesis is cut short.
     */
    private static final Pattern _encodePattern = 
            Pattern.compile("(\\$urlencode\\((.*?)\\))", Pattern.CASE_INSENSITIVE);
    
    private Evaluator.Replacement _delegate;
    
    public UrlReplaceEvaluator() {
        _delegate = new Evaluator.Replacement();
    }
    
    public String evaluate(String url, DataSource ds, PropertyDescriptor valuePd) {
        String value = substituteValue(url, ds, valuePd);
        return encode(_delegate.evaluate(value, ds));
    }
    
    private String substituteValue(String url, DataSource ds, PropertyDescriptor valuePd) {
        // With no descriptor or a null value, $value() markers are simply removed.
        String value = "";
        if(valuePd != null){
            Object pdValue = ds.getValue(valuePd);
            if (pdValue != null) {
                value = TypeRegistry.getDefault().getType(valuePd.getType()).convert(pdValue);
            }
        }
        
        // quoteReplacement keeps any "$" or "\" in the value literal instead of treating them as
        // group references.
        return _valuePattern.matcher(url).replaceAll(Matcher.quoteReplacement(value));
    }
    
    private String encode(String url) {
        Matcher matcher = _encodePattern.matcher(url);
        int start = 0;
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            // Copies the unencoded text between the previous match's end and this match's start.
            String encode = url.substring(start, matcher.start());
            sb.append(encode);

            try {
                String toEncode = matcher.group(2);
                // For example "$urlencode(a b&c)" becomes "a+b%26c".
                sb.append(URLEncoder.encode(toEncode, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);
            }

            start = matcher.end();
        }
         // Appends the text after the last match, or the whole string when nothing matched.
         sb.append(url.substring(start, url.length()));
        
        return sb.toString();
    }
}
