/*
 * Writes entities and links into one table through TableIO formatters: entities are grouped by
 * entity type, then links are grouped by link type, with one blank row between the two sections
 * when both have content. IDs whose objects fail to load come back null and are filtered out
 * before formatting, so the exported counts include only loaded objects. When GraphTableBuilder
 * splits the tables, one of the two sets is empty, so no separator row is added.
 */
package com.dalnono.elnero.graph.table.io.exp;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.table.TableIO;
import com.dalnono.elnero.graph.table.TableIOFactory;
import com.dalnono.elnero.graph.table.format.EntityTableFormatter;
import com.dalnono.elnero.graph.table.format.GroupEntityTypeFormat;
import com.dalnono.elnero.graph.table.format.GroupLinkTypeFormat;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class EntityDataTableBuilder extends GraphTableBuilder {	
	@Override
	protected TabularGraphExportResult build(Set<EntityID> entities, Set<LinkID> links, List<List<String>> table) throws Exception {		
		TabularGraphExportResult result = new TabularGraphExportResult();
		TableIO tabularIO = TableIOFactory.createTable(table);
		
		// With a progress handle, the TableIO is rebuilt around it so that formatter writes go
		// through the progress-aware table.
		if (progressHandle != null) {
			tabularIO = TableIOFactory.createTable(tabularIO, this.progressHandle);
		}
		
		List<ElneroEntity> entityObjects = entities.stream().map((entityID) -> this.getEntity(entityID)).filter(Objects::nonNull).collect(Collectors.toList());
		
		EntityTableFormatter eFormat = new GroupEntityTypeFormat(tabularIO);		
		eFormat.addEntities(entityObjects);
		result.setEntitiesExported(entityObjects.size());
		
		List<ElneroLink> linkObjects = links.stream().map(linkID -> this.getLink(linkID)).filter(Objects::nonNull).collect(Collectors.toList());
		
		// blank row between the entity and link sections
		if(!entityObjects.isEmpty() && !linkObjects.isEmpty())
			tabularIO.addRow(Collections.emptyList());

		GroupLinkTypeFormat lFormat = new GroupLinkTypeFormat(tabularIO);
		// Source and target IDs are looked up separately for each link and passed to the formatter
		// together with the link.
		for (ElneroLink link : linkObjects) {
			EntityID sourceID = this.getSourceID(link.getID());
			EntityID targetID = this.getTargetID(link.getID());
			lFormat.addLink(sourceID, link, targetID);
		}
		result.setLinksExported(linkObjects.size());
		
		// Counts every row in the list, including the blank separator row and every row the
		// formatters wrote.
		result.setLinesGenerated(table.size());			

		return result;
	}
}
