/*
 * Exports the graph as a two-column table of source and target entity values, one row per link,
 * then single-column rows for entities not used by any exported link. Rows are sorted so that
 * pairs come before single entities, and a header row is then put at the top. With the distinct
 * flag set, a link whose source and target were already seen is skipped and counted as a removed
 * duplicate.
 */
package com.dalnono.elnero.graph.table.io.exp;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EntityPairTableBuilder extends GraphTableBuilder {	
	
	// Sorts longer rows first, so pairs come before single entities, then case-insensitively by value.
	private final static Comparator<List<String>> PAIR_COMPARATOR = (l1, l2) -> {
		if(l1.size() < l2.size())
			return 1;
		if(l1.size() > l2.size())
			return -1;
		
		if(l1.isEmpty())
			return 0;
		
		int val = 0;
		// Example: ["apple","Zed"] against ["Apple","bee"]: the first cells are equal ignoring
		// case, and "Zed" against "bee" is positive, so the second row sorts first.
		for(int i = 0, t = l1.size(); i < t; i++)
		{
			val =  l1.get(i).compareToIgnoreCase(l2.get(i));
			if(val != 0)
				return val;
		}
		return val;
	};
	
	@Override
	protected TabularGraphExportResult build(Set<EntityID> entities, Set<LinkID> links, List<List<String>> table) throws Exception {
		TabularGraphExportResult result = new TabularGraphExportResult();
		// Sizes are read before the loop because linked entities are removed from the set below,
		// so the reported entity count is the original set size.
		int entityCount = entities.size();
		int linkCount = links.size();
		
		Set<String> duplicateCheck = new HashSet<>(entities.size());
		
		for(LinkID linkID: links) {			
			if(super.distinct) {
				EntityID sourceID = getSourceID(linkID);
				EntityID targetID = getTargetID(linkID);
				// The key keeps direction, so A to B and B to A are different pairs and both are
				// kept.
				boolean duplicate = !duplicateCheck.add(sourceID.toString() + "~" + targetID.toString());
				if(duplicate) {
					result.setDuplicatesRemoved(result.getDuplicatesRemoved() + 1);
					continue;
				}
			}			
			
			ElneroEntity sourceEntity = getSourceEntity(linkID);
			ElneroEntity targetEntity = getTargetEntity(linkID);
			
			String source = InheritanceHelper.getValueString(entityRegistry, sourceEntity);			
			String target = InheritanceHelper.getValueString(entityRegistry, targetEntity);
			
			List<String> pair = Arrays.asList(source, target);
			table.add(pair);
			
			// remove entities as they are already covered in links
			entities.remove(sourceEntity.getID());
			entities.remove(targetEntity.getID());
		}
		
		// add remaining unlinked entities
		for(EntityID entityID: entities) {
			ElneroEntity entity = getEntity(entityID);
			String entityValue = InheritanceHelper.getValueString(entityRegistry, entity);
			List<String> entityList = Arrays.asList(entityValue);
			table.add(entityList);
		}		
		
		// sort pairs and entities:
		progressUpdate("Sorting rows...");
		table.sort(PAIR_COMPARATOR);
		
		// add sparse table headers at top:
		List<String> headers = Arrays.asList("Source Entity", "Target Entity");
		// The header is inserted after sorting so that it stays at index 0.
		table.add(0, headers);
		
		result.setEntitiesExported(entityCount);		
		result.setLinksExported(linkCount);
		result.setLinesGenerated(table.size());
		
		return result;
	}
}
