/*
 * Maps a Genealogy element whose Type entries sit inline, directly under it without a wrapping
 * list element; getTypes creates the list on first use.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Genealogy", strict = false)
public class Genealogy 
{
    @ElementList(entry = "Type", inline = true, required = false)
    private List<GenealogyType> types;
    
    public List<GenealogyType> getTypes()
    {
        if(types == null)
        {
            types = new ArrayList<>();
        }
        
        return types;
    }
    
}
