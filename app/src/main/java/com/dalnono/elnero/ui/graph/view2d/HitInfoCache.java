/*
 * Memoizes hit test results for one view and pointer position, so several callers asking about the
 * same mouse location share one computation. Results are stored per combination of type mask and
 * first-hit flag. A request with a different view or different coordinates throws the whole cache
 * away and starts over. A graph lifecycle listener also drops the cache and the view reference
 * when that view's graph is closed.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import dalrarel.A.J.MC;
import dalrarel.A.J.U;

/**
 * Caches hit test results for the last queried view and position.
 */
public class HitInfoCache
{
    private static final boolean DEBUG = false;
    private static HitInfoCache _instance = null;
    private final Map<HitTypes, MC> _hitInfos;
    private double _x;
    private double _y;
    private U _view;
    /**
     * Number of requests since the cache was last reset.
     */
    private int _hitRequests;

    private HitInfoCache()
    {
        _hitInfos = new HashMap<HitTypes, MC>();
        // NaN never equals any coordinate, so the first request always misses.
        _x = Double.NaN;
        _y = Double.NaN;
        
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Clears only when the closed graph is the one behind the cached view; closing
                // other graphs leaves the cache intact.
                if(_view != null && "graphClosed".equals(evt.getPropertyName())){
                    GraphID closedGraphID = (GraphID)evt.getNewValue();
                    GraphID graphID = GraphIDProvider.forGraph(_view.getGraph2D());
                    if(closedGraphID.equals(graphID)){
                        _view = null;
                        _hitInfos.clear();
                    }
                }
            }
        });
    }

    public static synchronized HitInfoCache getDefault()
    {
        if (_instance == null)
        {
            _instance = new HitInfoCache();
        }
        return _instance;
    }
    
    public MC getStandardHitInfo(U view, double x, double y){
        // Uses the fixed type mask 19 with first hit only, so all such callers share one cache
        // entry.
        return getOrCreateHitInfo(view, x, y, true, 19);
    }

    /**
     * view must not be null, since equals is called on it. Example: two requests at 10, 20 on the
     * same view with equal arguments compute once; a request there with firstHitOnly false adds a
     * second entry; moving to 11, 20 clears both.
     */
    public MC getOrCreateHitInfo(U view, double x, double y, boolean firstHitOnly, int types)
    {
        if (!view.equals(_view) || _x != x || _y != y)
        {
            _hitInfos.clear();
            _hitRequests = 0;
        
            _view = view;
            _x = x;
            _y = y;
        }
        _hitRequests++;
        
        HitTypes hitTypes = new HitTypes(types, firstHitOnly);
        return getOrCreate(hitTypes);
    }

    private MC getOrCreate(HitTypes hitTypes)
    {
        MC hitInfo = _hitInfos.get(hitTypes);
        if (hitInfo == null)
        {
            hitInfo = calcHitInfo(hitTypes);
            _hitInfos.put(hitTypes, hitInfo);
        }
        return hitInfo;
    }

    private MC calcHitInfo(HitTypes hitTypes)
    {
        // Computes against the cached view and coordinates, which getOrCreateHitInfo has just set.
        return _view.getHitInfoFactory().A(_x, _y, hitTypes.getTypes(), hitTypes.isFirstHitOnly());
    }

    /**
     * Cache key with value equality on the type mask and the first-hit flag.
     */
    private static class HitTypes
    {
        private final int _types;
        private final boolean _firstHitOnly;

        public HitTypes(int types, boolean firstHitOnly)
        {
            _types = types;
            _firstHitOnly = firstHitOnly;
        }

        public int getTypes()
        {
            return _types;
        }

        public boolean isFirstHitOnly()
        {
            return _firstHitOnly;
        }

        @Override
        public int hashCode()
        {
            // Example: types 19 with first hit only hashes to 89 × (623 + 19) + 1 = 57139.
            int hash = 7;
            hash = 89 * hash + this._types;
            hash = 89 * hash + (this._firstHitOnly ? 1 : 0);
            return hash;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            final HitTypes other = (HitTypes) obj;
            if (this._types != other._types)
            {
                return false;
            }
            if (this._firstHitOnly != other._firstHitOnly)
            {
                return false;
            }
            return true;
        }
    }
}
