/*
 * Per-transform state is set once in the constructor, and only the callback can change afterwards.
 * The graph ID, entity registry and both factories are not stored here; each getter reads them
 * from the shared TransformsRunContext, so every transform of one request sees the same values.
 * The server is nullable, and callers get it through Optional-returning getters.
 */
package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.util.FastURL;

import java.util.Map;
import java.util.Optional;

/**
 * Runtime context of one transform of a run request: the transform, its server and inputs, the
 * input entities (and the links between them) and the callback its results go to.
 */
public class TransformRunContext {
    /**
     * Shared by all transforms started in the same run request; the graph and factory getters
     * below delegate to it.
     */
    private final TransformsRunContext _transformsContext;
    private final TransformDefinition _transform;
    private final TransformServerInfo _server;
    private final DataSource _transformInputs;
    private final Map<EntityID, ElneroEntity> _inputEntities;
    private final Map<ElneroLink, LinkEntityIDs> _inputLinks;
    /**
     * Only mutable field: it stays null until setCallback is called, so getCallback can return
     * null before then.
     */
    private TransformCallback _callback;

    public TransformRunContext(TransformsRunContext transformsContext, TransformDefinition transform, TransformServerInfo server, DataSource transformInputs,
            Map<EntityID, ElneroEntity> inputEntities, Map<ElneroLink, LinkEntityIDs> inputLinks) {
        _transformsContext = transformsContext;
        _transform = transform;
        _server = server;
        _transformInputs = transformInputs;
        _inputEntities = inputEntities;
        _inputLinks = inputLinks;
    }

    public TransformsRunContext getTransformsContext() {
        return _transformsContext;
    }

    public TransformDefinition getTransform() {
        return _transform;
    }

    /**
     * A transform may have no server, which gives an empty Optional rather than null.
     */
    public Optional<TransformServerInfo> getServer() {
        return Optional.ofNullable(_server);
    }

    /**
     * The result is empty when there is no server, and also when getUrl returns null, because
     * Optional.map turns a null result into empty.
     */
    public Optional<String> getServerUrl() {
        return getServer().map(TransformServerInfo::getUrl).map(FastURL::toString);
    }

    public DataSource getTransformInputs() {
        return _transformInputs;
    }

    public Map<EntityID, ElneroEntity> getInputEntities() {
        return _inputEntities;
    }

    public Map<ElneroLink, LinkEntityIDs> getInputLinks() {
        return _inputLinks;
    }

    public GraphID getTargetGraphID() {
        return _transformsContext.getTargetGraphID();
    }

    public EntityRegistry getEntityRegistry() {
        return _transformsContext.getEntityRegistry();
    }

    public EntityFactory getEntityFactory() {
        return _transformsContext.getEntityFactory();
    }

    public LinkFactory getLinkFactory() {
        return _transformsContext.getLinkFactory();
    }

    public TransformCallback getCallback() {
        return _callback;
    }

    public void setCallback(TransformCallback callback) {
        _callback = callback;
    }
}
