/*
 * Presents one in-progress transform run as a tree item. Its name is the transform name plus "."
 * and a fresh Guid, so two runs of the same transform never share a name, while the display name
 * and description are read from the runnable on each call, the description showing its latest
 * message.
 */
package com.dalnono.elnero.transform.runner.treelist;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.runregistry.item.AbstractRunProviderItem;
import com.dalnono.elnero.runregistry.item.RunningItem;
import com.dalnono.elnero.transform.runner.api.TransformRunnable;
import com.dalnono.elnero.util.Args;

public class TransformRunningItem extends AbstractRunProviderItem implements RunningItem {
    private final String _name;
    private final TransformRunnable _runnable;

    public TransformRunningItem(TransformRunnable runnable) {
        Args.notNull(runnable, "runnable");
        _runnable = runnable;

        _name = _runnable.getContext().getTransform().getName() + "." + Guid.create();
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getDisplayName() {
        return _runnable.getContext().getTransform().getDisplayName();
    }

    @Override
    public String getDescription() {
        return _runnable.getLastMessage();
    }

    @Override
    public String getLafPrefix() {
        return "transforms-item-running";
    }
}
