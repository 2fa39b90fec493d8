/*
 * Builds the short text shown for a matched part. It checks the display value, the other
 * properties, the display information and the notes, in that order, and only those the input
 * enables. For each one that matches, it appends a label and excerpts around the matches. Plain
 * search compares against search text prepared once in the constructor, lowercased unless the
 * search is case sensitive; regex search uses the input's pattern. An empty result means nothing
 * matched, and callers use that to drop the part.
 */
package com.dalnono.elnero.find.files.impl;

import com.dalnono.elnero.core.DisplayInformation;
import com.dalnono.elnero.core.DisplayInformationCollection;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.find.files.FindInFilesInput;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.util.StringUtilities;

import java.util.regex.Matcher;

public class SnippetBuilder {
    /**
     * Number of characters kept before and after a match. It is also the largest gap between two
     * matches that still joins them into one excerpt.
     */
    private static final int SNIPPET_MARGIN = 10;
    
    private final SpecRegistry _registry;
    private final FindInFilesInput _input;
    private final String _searchText;

    public SnippetBuilder(SpecRegistry registry, FindInFilesInput input) {
        _registry = registry;
        _input = input;
        // Prepared once, so each comparison only has to fold the candidate text. The input's text
        // must not be null here.
        _searchText =  getText(_input.getText());
    }
    
    public String buildSnippet(ElneroPart part) {
        // An empty search matches everything, so no fields are inspected.
        if(StringUtilities.isNullOrEmpty(_input.getText())) {
            return "<everything>";
        }
        
        StringBuilder sb = new StringBuilder();
        PropertyDescriptor displayValuePd = null;
        if(_input.isSearchValue()) {
            String dispExpr = InheritanceHelper.getDisplayValueExpression(_registry, part);
            // The display property is remembered so the properties pass below does not report the
            // same value again.
            displayValuePd = part.getProperties().get(dispExpr);
            // Worked out here: parts read from a GraphML archive carry no cached display string.
            String value = InheritanceHelper.getDisplayString(_registry, part);
            if(match(value)) {
                sb.append("Value:");
                appendSnippets(sb, value);
            }
        }
        if(_input.isSearchProperties()) {
            PropertyDescriptorCollection descs = part.getProperties();
            if(descs != null) {
                for (PropertyDescriptor d : descs) {
                    // When values are not searched, displayValuePd stays null and equals returns
                    // false, so every property is examined.
                    if(!d.equals(displayValuePd)) {
                        Object value = part.getValue(d);
                        // A null property value is never a match.
                        if (matches(value)) {
                            String text = value.toString();
                            if (sb.length() > 0) {
                                sb.append(" ");
                            }
                            sb.append(d.getDisplayName());
                            sb.append(":");
                            appendSnippets(sb, text);
                        }
                    }
                }
            }
        }
        if(_input.isSearchDisplayInfo()) {
            DisplayInformationCollection infos = part.getDisplayInformation();
            if(infos != null) {
                // The "Display Info:" label is written once, before the first matching entry;
                // later matches only add their excerpts.
                boolean isFirst = true;
                for(DisplayInformation info : infos) {
                    String value = info.getValue();
                    if(match(value)) {
                        if(isFirst) {
                            isFirst = false;
                            if(sb.length() > 0) {
                                sb.append(" ");
                            }
                            sb.append("Display Info:");
                        }
                        appendSnippets(sb, value);
                    }
                }
            }
        }
        if(_input.isSearchNotes()) {
            String notes = part.getNotes();
            if(match(notes)) {
                if(sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append("Notes:");
                appendSnippets(sb, notes);
            }
        }
        return sb.toString();
    }
    
    /**
     * Same test as match, but for any object: null is rejected before toString is called.
     */
    private boolean matches(Object value) {
        if(value == null) {
            return false;
        }
        
        if(_input.isRegex()) {
            return _input.matches(value.toString());
        }
        return getText(value.toString()).contains(_searchText);
    }
    
    private boolean match(String text) {
        if (_input.isRegex()) {
            return _input.matches(text);
        }
        // In plain mode null text never matches; in regex mode it is passed to the input
        // unchanged.
        return text != null && getText(text).contains(_searchText);
    }
    
    private String getText(String text) {
        if(!_input.isCaseSensitive()) {
            return text.toLowerCase();
        }
        return text;
    }
    
    private void appendSnippets(StringBuilder sb, String value) {
        if (_input.isRegex()) {
            appendSnippetsRegex(sb, value);
            return;
        }
        
        // Example with case-insensitive "fox" in "the quick brown fox jumps over the lazy dog".
        // The match at 16 is past the margin, so "..." is written and the excerpt starts at 6. No
        // later match follows, so the end is 19 + 10 = 29, which gives "ick brown fox jumps ove".
        // The rest, "r the lazy dog", does not match, so the loop ends and a closing "..." is
        // added.
        do {
            // Each pass searches the remainder left by the previous pass, so indices are relative
            // to that remainder.
            int indexOf = getText(value).indexOf(_searchText);
            int snippetStart = 0;
            if(indexOf > SNIPPET_MARGIN) {
                sb.append("...");
                snippetStart = indexOf - SNIPPET_MARGIN;
            }

            // Merge matches that are close together into one snippet
            int nextMatch = indexOf;
            int snippetEnd;
            // Pushes the excerpt end past each following match that starts less than
            // SNIPPET_MARGIN characters after the previous match ends.
            do {
                snippetEnd = nextMatch + _searchText.length();
                nextMatch = getText(value).indexOf(_searchText, snippetEnd);
            }
            while(nextMatch > 0 && (nextMatch - snippetEnd) < SNIPPET_MARGIN);

            snippetEnd = snippetEnd + SNIPPET_MARGIN;
            // Clamped so an excerpt near the end stops at the last character.
            snippetEnd = Math.min(snippetEnd, value.length());
            
            sb.append(value.substring(snippetStart, snippetEnd));

            // Drops everything up to the excerpt end; the loop repeats while the rest still
            // matches.
            value = value.substring(snippetEnd);
        }
        while(match(value));
        
        // A trailing "..." marks text left over after the last excerpt.
        if(!value.isEmpty()) {
            sb.append("...");
        }
    }

    /**
     * Appends the text of each regex match in turn, with no separator or surrounding context.
     */
    private void appendSnippetsRegex(StringBuilder sb, String value) {
        Matcher matcher = _input.getPattern().matcher(value);
        int prevEnd = 0;
        while(matcher.find()) {
            int matchStart = matcher.start();
            int matchEnd = matcher.end();
            sb.append(value.substring(matchStart, matchEnd));
        }
    }
}
