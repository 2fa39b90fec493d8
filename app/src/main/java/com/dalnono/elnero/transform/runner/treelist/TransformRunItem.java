/*
 * A tree item for one transform, known only by name. The definition is looked up again on each
 * call, so the display name, description, help and favourite state follow the current registry,
 * with fallbacks when it is missing. Running instances are kept in insertion order. getChildren
 * lists them flat when there is at most one server, and otherwise groups them under one
 * TransformServerItem per server. Running needs at least one entity and a known definition, and
 * the server comes from TransformServerSelector.
 */
package com.dalnono.elnero.transform.runner.treelist;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.item.AbstractRunnableItem;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.runregistry.item.RunningItem;
import com.dalnono.elnero.transform.descriptor.Status;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.descriptor.favs.TransformFavorites;
import com.dalnono.elnero.transform.manager.api.TransformManager;
import com.dalnono.elnero.transform.runner.TransformRequestProcessor;
import com.dalnono.elnero.transform.runner.analytics.RunTransformEvent;
import com.dalnono.elnero.transform.runner.api.TransformRunOrigin;
import com.dalnono.elnero.transform.runner.api.TransformRunnable;
import com.dalnono.elnero.transform.runner.api.TransformServerSelector;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.ui.GotoUrl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;

/**
 * A single transform item
 */
public class TransformRunItem extends AbstractRunnableItem {
    /**
     * getName prepends this, so transform "Foo" gets the item name "transform.Foo".
     */
    public static final String NAME_PREFIX = "transform.";

    private final String _transformName;
    /**
     * Insertion order keeps running items in the order they were added; adding the same runnable
     * again replaces its item in place.
     */
    private final Map<TransformRunnable, RunningItem> _children = new LinkedHashMap<TransformRunnable, RunningItem>();

    /**
     * Refreshed in the constructor and on each getChildren call; canRun reads whatever value the
     * last refresh left.
     */
    private Set<TransformServerInfo> _servers;
    private final String rootComponent;

    public TransformRunItem(final String transformName, final String rootComponent) {
        Args.notNullOrBlank(transformName, "transformName");

        _transformName = transformName;
        _servers = TransformServerRegistry.getDefault().findServers(_transformName, true);
        this.rootComponent = rootComponent;
    }

    TransformDefinition getTransform() {
        // Returns null when the registry does not know the name, and every caller here checks for
        // that.
        return TransformRepositoryRegistry.getDefault().findTransform(_transformName);
    }

    public void addChild(final TransformRunnable runnable) {
        // Wraps the runnable in a new TransformRunningItem, replacing any item already held for
        // it.
        _children.put(runnable, new TransformRunningItem(runnable));
    }

    public void removeChild(final TransformRunnable runnable) {
        // Removing a runnable that was never added leaves the map unchanged.
        _children.remove(runnable);
    }

    @Override
    public List<? extends RunProviderItem> getChildren() {
        _servers = TransformServerRegistry.getDefault().findServers(_transformName, true);
        // With zero or one server, the running items come back as a flat copy. With, say, two
        // servers, two TransformServerItems are returned, each holding only the runs bound to its
        // server.
        if (_servers.size() <= 1) {
            return new ArrayList<>(_children.values());
        } else {
            final List<TransformServerItem> items = new ArrayList<TransformServerItem>(_servers.size());
            for (final TransformServerInfo server : _servers) {
                final List<RunningItem> running = new ArrayList<RunningItem>();
                for (final Map.Entry<TransformRunnable, RunningItem> entry : _children.entrySet()) {
                    // A runnable with no server becomes null here, and equals with null is false,
                    // so such runs appear under no server group.
                    if (server.equals(entry.getKey().getContext().getServer().orElse(null))) {
                        running.add(entry.getValue());
                    }
                }
                // A server with no running instances still gets an item, with an empty list.
                items.add(new TransformServerItem(server, _transformName, running,rootComponent));
            }
            return items;
        }
    }

    @Override
    public String getName() {
        return NAME_PREFIX + _transformName;
    }

    @Override
    public String getDisplayName() {
        final TransformDefinition transform = getTransform();
        // Without a definition, the raw transform name is shown.
        return transform != null ? transform.getDisplayName() : _transformName;
    }

    @Override
    public String getDescription() {
        final TransformDefinition transform = getTransform();
        return transform != null ? transform.getDescription() : "";
    }

    @Override
    public String getLafPrefix() {
        String prefix = "transforms-item-runnable";
        final TransformDefinition transform = getTransform();
        // For example, a definition whose status is RequiresDisclaimerAccept gives
        // "transforms-item-runnable-disclaimer".
        if (transform != null && Status.RequiresDisclaimerAccept.equals(transform.getStatus())) {
            prefix += "-disclaimer";
        }
        return prefix;
    }

    @Override
    public List<Action> getToolbarActions() {
        return new ArrayList<Action>();
    }

    @Override
    public boolean canRun() {
        // False when the last refresh found two or more servers, so the item cannot be run
        // directly in that state.
        return _servers.size() <= 1;
    }

    @Override
    public void run(final GraphID graphID, final Set<EntityID> entities) {
        // An empty entity set, or a name the registry does not know, leads to no analytics event
        // and no run.
        if (!entities.isEmpty()) {
            final TransformDefinition transform = getTransform();
            if (transform != null) {
                // The analytics event is sent before a server is chosen and the run is requested.
                RunTransformEvent.send(transform, rootComponent);
                final TransformServerInfo server = TransformServerSelector.getDefault().selectServer(transform);
                TransformRequestProcessor.getDefault().runTransform(transform, server, graphID, entities, TransformRunOrigin.fromDirectRun());
            }
        }
    }

    @Override
    public boolean hasSettings() {
        return true;
    }

    @Override
    public void showSettings() {
        TransformManager.getDefault().openTransform(_transformName);
    }

    @Override
    public boolean hasHelp() {
        final TransformDefinition transform = getTransform();
        if (transform != null) {
            final String helpUrl = transform.getHelpUrl();
            // Help counts as available only when the definition exists and its help URL passes
            // FastURL.isFastURL.
            return FastURL.isFastURL(helpUrl);
        }

        return false;
    }

    @Override
    public void showHelp() {
        final TransformDefinition transform = getTransform();
        if (transform != null) {
            GotoUrl.show(transform.getHelpUrl());
        }
    }

    @Override
    public void setFavorite(final boolean favorite) {
        final TransformDefinition transform = getTransform();
        if (transform != null) {
            TransformFavorites.getDefault().setFavorite(transform, favorite);
            // Listeners are notified only when a definition exists; for an unknown transform, the
            // call does nothing.
            fireItemChanged();
        }
    }

    @Override
    public boolean isFavorite() {
        final TransformDefinition transform = getTransform();
        // Reads the favourite state from the definition, so it reflects setFavorite only to the
        // extent TransformFavorites updates that definition.
        return transform != null ? transform.isFavorite() : false;
    }

    @Override
    public boolean isRememberPage() {
        return false;
    }
}
