package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.util.ui.table.IconText;

import javax.swing.Icon;

/**
 * Text with an icon that is used as a header of a SampleTable.
 */
public class SampleHeader extends IconText 
{
    /**
     * This field is public and mutable, and it is set only by the constructor shown.
     */
    public int entityNum;
    
    public SampleHeader(Icon icon, String text, int entityNum)
    {
        super(icon, text);
        this.entityNum = entityNum;
    }
}
