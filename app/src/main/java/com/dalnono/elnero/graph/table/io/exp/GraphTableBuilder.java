package com.dalnono.elnero.graph.table.io.exp;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.Exceptions;

import dalrarel.A.J.SA;

/**
 * A builder class for constructing tabular views of a Elnero graph's contents.<br>
 * It leverages the builder design pattern to construct the graph. It merely builds a 2D tabular view of the
 * graph contents. This class does not write to any files, or open streams.<br>
 * <br>
 * A typical build would be as follows:<br>
 * <pre>
 * {@code tableBuilder = new EntityDataTableBuilder() // Create the builder
 * tableBuilder.setHandle(handle);           // optional - to update the progress handler
 * tableBuilder.setViewGraph(viewGraph);     // required - to specify the graph to construct the table for
 * tableBuilder.setSelectionOnly(selectionOnly); // optional - set true to construct the table only for the current selection
 * tableBuilder.setRemoveHiddenProperties(hidden); // optional - set true to remove hidden entity properties in the output
 * tableBuilder.setSeparateLinks(separateLinks); // required if you want to get the link info out separately.
 * 
 * List<List<String>> table = tableBuilder.build(); // builds the table logically, no file IO operations done.
 * TabularGraphExportResult result = tableBuilder.getResult(); // namely used to get information about the build
 * 
 * ...          // Do something with the logically built table, e.g., write csv file
 * 
 * // Write the separate links if the entity table was split and if required
 * if(tableBuilder.hasSeparateLinks()) {  // check if the entity and link table are split out into separate tables
 *     List<List<String>> linkTable = tableBuilder.getLinkTable(); // get the separate link table
 *     ...    // write the link table to a file
 * }
 * 
 * }</pre>
 */
public abstract class GraphTableBuilder {
	// source information
	protected SA viewGraph;
	protected ProgressHandle progressHandle;
	
	// data retrieval flags
	protected boolean selectionOnly;
	protected boolean distinct;
	protected boolean separateLinks;
	protected boolean removeHiddenProperties; // indicates if hidden properties are to be removed from the table
	
	// link and entity fetch objects
	protected GraphID graphID;
	protected GraphStore graphStore;
	protected GraphDataStore dataStore;
	protected GraphDataStoreReader dataStoreReader;
	protected GraphStructureStore structureStore;
	protected GraphStructureReader structureReader;
	
	// misc
	protected EntityRegistry entityRegistry;
	
	// build information
	private boolean built = false;
	private List<List<String>> table;
	private List<List<String>> split;
	private TabularGraphExportResult result;
	
	// Reports each added row to the progress handle.
	class Table extends ArrayList<List<String>> {
		@Override
		public boolean add(List<String> e)
		{
			boolean success = super.add(e);
			if(success) GraphTableBuilder.this.progressUpdate("Added Table Row #" + this.size());
			return success;
		}		
	}
	
	// intermediate variables
	private Set<EntityID> entities;
	private Set<LinkID> links;
	
	/**
	 * Rebuilds from scratch on each call; built only becomes true if no exception was thrown.
	 */
	public final List<List<String>> build() throws Exception {	
		this.built = false;
		// A fresh table each call, so tables from earlier builds are kept unchanged by callers
		// holding them.
		this.table = new Table();		
		
		try {
			// fetch info from view graph
			this.entityRegistry = EntityRegistry.forGraph(viewGraph);		
			this.graphID = GraphIDProvider.forGraph(viewGraph);

			// fetch underlying structure containing info about entities and links
			this.graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
			this.dataStore = graphStore.getGraphDataStore();
			this.dataStoreReader = dataStore.getDataStoreReader();
			this.structureStore = graphStore.getGraphStructureStore();

			// fetch some underlying data
			this.structureReader = structureStore.getStructureReader();		

			// fetch entity and link ids:
			if (selectionOnly) {
				GraphSelection graphSelection = GraphSelection.forGraph(graphID);
				this.entities = new HashSet<>(graphSelection.getSelectedModelEntities());
				this.links = new HashSet<>(graphSelection.getSelectedModelLinks());
			} else {
				this.entities = new HashSet<>(this.structureReader.getEntities());
				this.links = new HashSet<>(this.structureReader.getLinks());
			}
			// Adds every link between the chosen entities, so a selection of entities also exports
			// the links joining them even if those links were not selected.
			this.links.addAll(this.structureReader.getLinksBetween(this.entities));
			
			this.progressUpdate("Building tabular output...");			

			// With separate links the entity table is built with no links and the link table with
			// no entities, each through the same subclass build.
			if(separateLinks) {
				// build independent entity and link tables
				this.result = this.build(entities, Collections.emptySet(), table);
				this.split = new Table();
				TabularGraphExportResult linkResult = this.build(Collections.emptySet(), links, split);
				
				// consolidate results
				result.setLinksExported(linkResult.getLinksExported());
				result.setLinesGenerated(result.getLinesGenerated() + linkResult.getLinesGenerated());
			} else
				this.result = this.build(entities, links, table); // build as a single table				
			
			this.progressUpdate("Table build complete with #" + table.size() + " rows.");
		} catch(Exception e) {
			this.progressUpdate("An error occurred during the construction of the tabular output: " + e.getMessage());
			Exceptions.printStackTrace(e);
			// Rethrown after logging, so built stays false and a later export retries.
			throw e;
		}
		
		this.built = true;
		return table;
	}
	
	public SA getViewGraph() {
		return this.viewGraph;
	}
	
	public ProgressHandle getHandle() {
		return this.progressHandle;
	}
	
	public GraphTableBuilder setViewGraph(SA viewGraph) {
		// Each setter clears built only when the value changes, letting an exporter skip a rebuild
		// when nothing changed.
		if(this.viewGraph != viewGraph)
			this.built = false;
		
		this.viewGraph = viewGraph;
		return this;
	}
	
	public GraphTableBuilder setHandle(ProgressHandle handle) {
		// Changing the handle leaves built unchanged.
		this.progressHandle = handle;
		return this;
	}
	
	public boolean isSelectionOnly() {
		return this.selectionOnly;
	}
	
	public GraphTableBuilder setSelectionOnly(boolean selectionOnly) {
		if(this.selectionOnly != selectionOnly)
			this.built = false;
		
		this.selectionOnly = selectionOnly;
		return this;
	}
	
	public boolean isDistinct() {
		return this.distinct;
	}
	
	public GraphTableBuilder setDistinct(boolean distinct) {
		if(this.distinct != distinct)
			this.built = false;
		
		this.distinct = distinct;
		return this;
	}
	
	public GraphTableBuilder setSeparateLinks(boolean separateLinks) {
		if(this.separateLinks != separateLinks)
			this.built = false;
		
		this.separateLinks = separateLinks;		
		return this;
	}
	
	public boolean hasSeparateLinks() {
		// returns true only if separate links are in place and containing data
		return this.separateLinks && split != null && !split.isEmpty();
	}
	
	public GraphTableBuilder setRemoveHiddenProperties(boolean removeHiddenProperties) {
		if(this.removeHiddenProperties != removeHiddenProperties)
			this.built = false;

		this.removeHiddenProperties = removeHiddenProperties;
		return this;		
	}
	
	public boolean removeHiddenProperties() {
		return this.removeHiddenProperties;
	}
	
	public boolean isBuilt() {
		return this.built;
	}
	
	public List<List<String>> getTable() {
		return this.table;
	}
	
	public List<List<String>> getLinkTable() {
		return this.split;
	}
	
	public TabularGraphExportResult getResult() {
		return this.result;
	}
	
	// helper for progressHandle.setDisplayName()
	protected void progressUpdate(String message) {
		// The progress handle is optional; without one no progress is reported.
		if(progressHandle == null)
			return;
		
		this.progressHandle.setDisplayName(message); 
	}
	
	// retrieve entity object
	protected ElneroEntity getEntity(EntityID entityID) {
		try
		{
			ElneroEntity entity = this.dataStoreReader.getEntity(entityID);
			if(this.removeHiddenProperties)
			{
				// Cloned before removing properties so the stored entity in the graph keeps its
				// hidden properties.
				entity = entity.createClone();
				List<PropertyDescriptor> pdToRemove = new ArrayList<>();
				PropertyDescriptorCollection properties = entity.getProperties();
				for(PropertyDescriptor property : properties)
				{
					if(property.isHidden())
						pdToRemove.add(property);
				}
				properties.removeAll(pdToRemove);
			}
			
			return entity;
		}
		catch (GraphStoreException ex)
		{
			// Load failures are logged and return null; callers are expected to filter nulls.
			Exceptions.printStackTrace(ex);
		}
		
		return null;
	}
	
	protected ElneroLink getLink(LinkID linkID)
	{
		try
		{
			return this.dataStoreReader.getLink(linkID);
		}
		catch (GraphStoreException ex)
		{
			Exceptions.printStackTrace(ex);
		}
		
		return null;
	}
	
	protected EntityID getSourceID(LinkID linkID)
	{
		try
		{
			return this.structureReader.getSource(linkID);
		}
		catch (GraphStoreException ex)
		{
			Exceptions.printStackTrace(ex);
		}
		
		return null;
	}
	
	protected EntityID getTargetID(LinkID linkID)
	{
		try
		{
			return this.structureReader.getTarget(linkID);
		}
		catch (GraphStoreException ex)
		{
			Exceptions.printStackTrace(ex);
		}
		
		return null;
	}
	
	protected ElneroEntity getSourceEntity(LinkID linkID)
	{
		try
		{
			// Unlike getEntity, hidden properties are not removed here.
			return this.dataStoreReader.getEntity(structureReader.getSource(linkID));
		}
		catch (GraphStoreException ex)
		{
			Exceptions.printStackTrace(ex);
		}
		
		return null;
	}
	
	protected ElneroEntity getTargetEntity(LinkID linkID)
	{
		try
		{
			return this.dataStoreReader.getEntity(structureReader.getTarget(linkID));
		}
		catch (GraphStoreException ex)
		{
			Exceptions.printStackTrace(ex);
		}
		
		return null;
	}
	
	protected abstract TabularGraphExportResult build(Set<EntityID> entities, Set<LinkID> links, List<List<String>> table) throws Exception;
}
