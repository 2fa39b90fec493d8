package com.dalnono.elnero.serializers.compact;

/**
 * Translates link property and link type names to short names and vice versa.
 *
 */
public interface CompactGraphNameMappings {
    /**
     * The manual-link flag exists because manual and typed links may map the same short name to
     * different long names.
     */
    String linkPropNameToShortName(String longName);
    String linkPropNameToLongName(String shortName, boolean manualLink);
    
    String linkTypeNameToShortName(String longName);
    String linkTypeNameToLongName(String shortName);
}
