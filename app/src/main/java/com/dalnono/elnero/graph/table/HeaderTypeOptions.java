/*
 * Enumerates the ways the first one or two rows of a table can hold column headers and types, each
 * keyed by a display label. getIds lists the labels in declaration order, and getById maps a label
 * back to its constant.
 */
package com.dalnono.elnero.graph.table;

public enum HeaderTypeOptions
{
    NO_HEAD_OR_TYPE("No headers or types"),
    HEAD_ONLY("1st row is headers"),
    TYPE_ONLY("1st row is types"),
    HEAD_THEN_TYPE("1st row is headers, 2nd row is types"),
    TYPE_THEN_HEAD("1st row is types, 2nd row is headers");
 
    private final String id;

    HeaderTypeOptions(String value) {
        this.id = value;
    }
    
    public String getId(){
        return id;
    }
    
    /**
     * Linear search for an exact label match; an unknown or null label returns null.
     */
    public static HeaderTypeOptions getById(String id){
        for(HeaderTypeOptions hto : HeaderTypeOptions.values()){
            if(hto.id.equals(id))
                return hto;
        }
        return null;
    }
    
    public static String [] getIds(){
        HeaderTypeOptions[] htos = HeaderTypeOptions.values();
        String[] ids = new String[htos.length];
        
        for(int i=0; i<htos.length; i++){
            ids[i] = htos[i].id;
        }
        
        return ids;
    }
 
    
}
