/*
 * Holds the counters of one table build, each starting at zero. The setters overwrite their values
 * rather than adding to them, so a caller that combines two builds reads one count and sets the
 * sum.
 */
package com.dalnono.elnero.graph.table.io.exp;

public class TabularGraphExportResult {	
	private int _entityCount = 0, _linkCount = 0, _lineCount = 0;
	private int _duplicatesRemovedCount = 0;
	
	public void setEntitiesExported(int entityCount)
	{
		_entityCount = entityCount;
	}
	
	public int getEntitiesExported()
	{
		return _entityCount;
	}
	
	public void setLinksExported(int linkCount)
	{
		_linkCount = linkCount;
	}
	
	public int getLinksExported()
	{
		return _linkCount;
	}
	
	public void setLinesGenerated(int lineCount)
	{
		_lineCount = lineCount;
	}
	
	public int getLinesGenerated()
	{
		return _lineCount;
	}
	
	public void setDuplicatesRemoved(int duplicatesRemovedCount) {
		_duplicatesRemovedCount = duplicatesRemovedCount;
	}
	
	public int getDuplicatesRemoved() {
		return _duplicatesRemovedCount;
	}
}
