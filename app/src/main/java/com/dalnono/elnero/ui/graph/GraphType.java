/*
 * Works out a type string for a graph data object and caches it per object. It asks the
 * GraphTypeProvider implementations from the global lookup in order and falls back to NORMAL. A
 * graph with no data object is reported as TEMPORARY. The cache is static state shared by all
 * callers. A listener on the graph life-cycle manager drops a closed graph's cached entry.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.data.GraphDataUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.openide.util.Lookup;

import dalrarel.A.A.D;

public class GraphType {
	public static final String NORMAL = "normal";
	public static final String TEMPORARY = "temporary";
	
	/**
	 * Copied once when the class loads, so providers registered later are never consulted.
	 */
	private static final Collection<GraphTypeProvider> _providers;
	private static final Map<GraphDataObject, String> _cachedTypes;
	
	static {
		_providers = new ArrayList<GraphTypeProvider>(Lookup.getDefault().lookupAll(GraphTypeProvider.class));
		_cachedTypes = new HashMap<GraphDataObject, String>();
		GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if("graphClosed".equals(evt.getPropertyName())) {
					GraphID graphID = (GraphID) evt.getNewValue();
					Iterator<GraphDataObject> itr = _cachedTypes.keySet().iterator();
					while (itr.hasNext()) {
						GraphDataObject gdo = itr.next();
						// Stops at the first cached object whose graph ID matches the closed
						// graph.
						if(graphID.equals(gdo.getGraphID())) {
							itr.remove();
							break;
						}
					}
				}
			}
		});
	}

	public synchronized static String getType(GraphDataObject gdo) {
		String type = _cachedTypes.get(gdo);
		if(type == null) {
			type = NORMAL;

			// The first provider that returns a non-null type wins, in the order the lookup
			// returned them.
			for (GraphTypeProvider provider : _providers) {
				String providerType = provider.getType(gdo);
				if (providerType != null) {
					type = providerType;
					break;
				}
			}
			
			// NORMAL is cached as well, so the providers are not asked again for this object until
			// its entry is removed or clearCache runs.
			_cachedTypes.put(gdo, type);
		}
		return type;
	}

	public synchronized static String getType(D graph) {
		GraphDataObject gdo = GraphDataUtils.getGraphDataObject(graph);
		return gdo != null ? getType(gdo) : TEMPORARY;
	}

	public synchronized static void clearCache() {
		_cachedTypes.clear();
	}
}
