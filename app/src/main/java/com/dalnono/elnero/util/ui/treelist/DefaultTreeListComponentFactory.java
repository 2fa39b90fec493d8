package com.dalnono.elnero.util.ui.treelist;

/**
 * Makes a {@link TreeListItemPanel} for every item, drawn by the given renderer.
 */
public class DefaultTreeListComponentFactory implements TreeListComponentFactory {

    private final TreeListItemRenderer _renderer;

    public DefaultTreeListComponentFactory() {
        this(new DefaultTreeListItemRenderer());
    }

    public DefaultTreeListComponentFactory(TreeListItemRenderer renderer) {
        _renderer = renderer;
    }

    @Override
    public AbstractTreeListItemPanel getComponent(TreeListItem item) {
        // Makes a new panel per item. All panels share the one renderer, so the renderer must keep
        // no per-item state.
        return new TreeListItemPanel(item, _renderer);
    }
}
