/*
 * Represents one transform server under a transform's item, listing that server's running items as
 * children and running the transform on that server only. Running looks the transform up by name
 * at call time, sends a RunTransformEvent tagged with the root component, then hands the request
 * to TransformRequestProcessor with this server; favoriting is not supported.
 */
package com.dalnono.elnero.transform.runner.treelist;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.item.AbstractRunnableItem;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.runregistry.item.RunningItem;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.runner.TransformRequestProcessor;
import com.dalnono.elnero.transform.runner.analytics.RunTransformEvent;
import com.dalnono.elnero.transform.runner.api.TransformRunOrigin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class TransformServerItem extends AbstractRunnableItem {

    private final TransformServerInfo _server;
    private final String _transformName;
    private final List<RunningItem> _runningItems;
    private final String rootComponent;

    TransformServerItem(TransformServerInfo server, String transformName, Collection<RunningItem> runningItems, String rootComponent) {
        _server = server;
        _transformName = transformName;
        // The running items are copied into a new list, so later changes to the caller's
        // collection do not change this item's children.
        _runningItems = new ArrayList<>(runningItems);
        this.rootComponent = rootComponent;
    }

    @Override
    public String getName() {
        // The name is derived from the server URL, so servers with the same display name still get
        // different names; the description repeats it.
        return "server." + _server.getUrl().toString();
    }

    @Override
    public String getDisplayName() {
        return _server.getDisplayName();
    }

    @Override
    public String getDescription() {
        return getName();
    }

    @Override
    public List<? extends RunProviderItem> getChildren() {
        return _runningItems;
    }

    @Override
    public String getLafPrefix() {
        return "transforms-item-server";
    }

    @Override
    public boolean canRun() {
        return true;
    }

    @Override
    public void run(GraphID graphID, Set<EntityID> entities) {
        // An empty selection does nothing, and a transform name that no longer resolves is skipped
        // without sending the event or starting a run.
        if (!entities.isEmpty()) {
            TransformDefinition transform = TransformRepositoryRegistry.getDefault().findTransform(_transformName);
            if (transform != null) {
                RunTransformEvent.send(transform, rootComponent);
                TransformRequestProcessor.getDefault().runTransform(transform, _server, graphID, entities, TransformRunOrigin.fromDirectRun());
            }
        }
    }

    @Override
    public boolean canFavorite() {
        return false;
    }

    /**
     * Favoriting is disabled through canFavorite, and this setter ignores its argument.
     */
    @Override
    public void setFavorite(boolean favorite) {
    }

    @Override
    public boolean isFavorite() {
        return false;
    }
}
