package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.transform.api.TransformMessage;

import java.util.Collection;
import java.util.List;

import org.openide.util.Exceptions;

/**
 * Context shared by the transforms of one run request: the target graph, its factories, the
 * origin of the run and the callback told about results. Callback failures are logged, so a faulty
 * listener cannot stop the run.
 */
public class TransformsRunContext {
    private final GraphID _targetGraphID;
    private final EntityRegistry _entityRegistry;
    private final EntityFactory _entityFactory;
    private final LinkFactory _linkFactory;
    private final TransformsCallback _callback;
    private final TransformRunOrigin _runOrigin;
    /**
     * Not final: disablePopupErrors can turn popups off, and nothing turns them back on.
     */
    private boolean _popupErrors;

    public TransformsRunContext(GraphID targetGraphID, EntityRegistry entityRegistry, EntityFactory entityFactory, LinkFactory linkFactory,
            boolean popupErrors, TransformsCallback callback, TransformRunOrigin runOrigin) {
        _targetGraphID = targetGraphID;
        _entityRegistry = entityRegistry;
        _entityFactory = entityFactory;
        _linkFactory = linkFactory;
        _popupErrors = popupErrors;
        _callback = callback;
        _runOrigin = runOrigin;
    }

    public GraphID getTargetGraphID() {
        return _targetGraphID;
    }

    public EntityRegistry getEntityRegistry() {
        return _entityRegistry;
    }

    public EntityFactory getEntityFactory() {
        return _entityFactory;
    }

    public LinkFactory getLinkFactory() {
        return _linkFactory;
    }

    public TransformRunOrigin getRunOrigin() {
        return _runOrigin;
    }

    public boolean isPopupErrors() {
        return _popupErrors;
    }

    public void disablePopupErrors() {
        _popupErrors = false;
    }

    /**
     * A null callback is allowed; nothing is reported then.
     */
    public void onTransformResultAddedToTargetGraph(TransformRunContext ctx, Collection<ElneroEntity> newEntities, Collection<ElneroEntity> mergedEntities) {
        if (_callback != null) {
            try {
                _callback.onTransformResultAddedToTargetGraph(ctx, newEntities, mergedEntities);
            } catch (Exception ex) {
                // Only Exception is caught; an Error from the callback still propagates.
                Exceptions.printStackTrace(ex);
            }
        }
    }

    public void onTransformError(TransformRunContext ctx, List<TransformMessage> messages) {
        if (_callback != null) {
            try {
                _callback.onTransformError(ctx, messages);
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Called once the transform's last results are in the target graph.
     */
    public void onTransformComplete(TransformRunContext ctx) {
        // Fired before the callback, and also when there is none, so handler listeners hear every
        // completion. It is outside the try, so an exception from a listener propagates and the
        // callback is not called.
        TransformResultHandler.getDefault().fireTransformFinished(ctx);
        if (_callback != null) {
            try {
                _callback.onTransformComplete(ctx);
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
