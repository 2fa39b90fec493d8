/*
 * Maps an XML Button element with required id and text attributes and an optional url attribute,
 * bound directly to the fields; there are no setters, so values come from the XML reader or a
 * constructor.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import java.util.Optional;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Button extension for AdditionalInfo
 */
@Root(name = "Button", strict = false)
public class AdditionalInfoButton 
{
    @Attribute(name = "id")
    private String id;
    
    @Attribute(name = "text")
    private String text;
    
    @Attribute(name = "url", required = false)
    private String url;
    
    public AdditionalInfoButton() 
    {
    }
    
    public AdditionalInfoButton(String id, String text)
    {
        this(id, text, null);
    }
    
    public AdditionalInfoButton(String id, String text, String url)
    {
        this.id = id;
        this.text = text;
        this.url = url;
    }
    
    public String getId()
    {
        return id;
    }
    
    public String getText()
    {
        return text;
    }
    
    public Optional<String> getUrl()
    {
        // The url may be absent, so it is wrapped in Optional; the two-argument constructor leaves
        // it null, giving Optional.empty().
        return Optional.ofNullable(url);
    }
    
    @Override
    public String toString()
    {
        return text;
    }
}
