/*
 * Writes entities as a flat property map, followed by links through the link formatter, into one
 * table. Loaded entities are sorted by type name so that each type forms a contiguous block before
 * PropertyFlatMapFormat receives them, and each link is written with its looked-up source and
 * target IDs. When GraphTableBuilder splits the tables, one of the two sets is empty, so neither
 * table gets the header merge.
 */
package com.dalnono.elnero.graph.table.io.exp;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.table.TableIO;
import com.dalnono.elnero.graph.table.TableIOFactory;
import com.dalnono.elnero.graph.table.format.EntityTableFormatter;
import com.dalnono.elnero.graph.table.format.LinkTableFormatter;
import com.dalnono.elnero.graph.table.format.PropertyFlatMapFormat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class PropertyFlatMapBuilder extends GraphTableBuilder {
	@Override
	protected TabularGraphExportResult build(Set<EntityID> entities, Set<LinkID> links, List<List<String>> table) throws Exception {
		TabularGraphExportResult result = new TabularGraphExportResult();
		TableIO tabularIO = TableIOFactory.createTable(table);		
		if(progressHandle != null)
			tabularIO = TableIOFactory.createTable(tabularIO, this.progressHandle);		
		
		// Case-sensitive String.compareTo, so "Zebra" sorts before "apple" because uppercase
		// letters order before lowercase letters.
		Comparator<ElneroEntity> byType = (e1, e2) -> e1.getTypeName().compareTo(e2.getTypeName());		
		
		List<ElneroEntity> entityObjects = entities.stream().map((entityID) -> this.getEntity(entityID)).filter(Objects::nonNull).collect(Collectors.toList());
		Collections.sort(entityObjects, byType);
		
		EntityTableFormatter eFormat = new PropertyFlatMapFormat(tabularIO);		
		eFormat.addEntities(entityObjects);
		result.setEntitiesExported(entityObjects.size());
		
		List<ElneroLink> linkObjects = links.stream().map(linkID -> this.getLink(linkID)).filter(Objects::nonNull).collect(Collectors.toList());
		
		// Links are not sorted; they are written in the iteration order of the incoming set.
		LinkTableFormatter lFormat = new LinkTableFormatter(tabularIO);
		for (ElneroLink link : linkObjects) {
			EntityID sourceID = this.getSourceID(link.getID());
			EntityID targetID = this.getTargetID(link.getID());
			lFormat.addLink(sourceID, link, targetID);
		}
		
		// merge the link header only if both entities and links were written:
		if(entityObjects.size() > 0 && linkObjects.size() > 0)
			tabularIO.mergeHeader(LinkTableFormatter.LINK_START_ID);
		
		result.setLinksExported(linkObjects.size());
		// Counts all rows in the list, which GraphTableBuilder adds to the entity table's count
		// when the tables are split.
		result.setLinesGenerated(table.size());
		
		return result;		
	}
}
