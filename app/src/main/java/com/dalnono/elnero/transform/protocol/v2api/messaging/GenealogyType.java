/*
 * Maps one Type entry of a genealogy with a required Name and optional DisplayName and OldName
 * attributes, bound straight to the fields; there are no setters, so values come from the XML
 * reader or the three-argument constructor.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Type", strict = false)
public class GenealogyType 
{
    @Attribute(name = "Name", required = true)
    private String name;
    
    @Attribute(name = "DisplayName", required = false)
    private String displayName;
    
    @Attribute(name = "OldName", required = false)
    private String oldName;
    
    public GenealogyType()
    {
    }
    
    public GenealogyType(String name, String displayName, String oldName)
    {
        this.name = name;
        this.displayName = displayName;
        this.oldName = oldName;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getDisplayName()
    {
        return displayName;
    }
    
    public String getOldName()
    {
        return oldName;
    }
}
