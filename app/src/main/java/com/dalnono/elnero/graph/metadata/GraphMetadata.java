/*
 * Declares read and write access to a graph's author, creation date and modification date.
 */
package com.dalnono.elnero.graph.metadata;

import java.util.Date;

public interface GraphMetadata {
    public void setAuthor(String author);

    public void setCreated(Date created);

    public void setModified(Date modified);
    
    public String getAuthor();
    
    public Date getCreated();
    
    public Date getModified();
}
