package com.dalnono.elnero.graph.table.io.wizard;

import com.dalnono.elnero.util.ui.table.IconTextHeader;

import javax.swing.Icon;

/**
 * Header value for columns in the sample table.
 */
public class SampleHeader extends IconTextHeader
{
	/**
	 * The number painted on this column's header; SampleHeaderRenderer paints it only when it is
	 * greater than zero.
	 */
	public int entityNum;
	
	public SampleHeader(Icon icon, String text, int entityNum)
	{
		super(icon, text);
		this.entityNum = entityNum;
	}
}
