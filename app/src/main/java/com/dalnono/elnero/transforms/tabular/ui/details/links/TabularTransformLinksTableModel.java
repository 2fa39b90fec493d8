/*
 * Row-based table model with one row per TabularTransform of a source and one display-name column.
 * Deleting rows does not edit a list in place: the chosen rows go to the source's
 * removeTabularTransforms, and the repository receives the result.
 */
package com.dalnono.elnero.transforms.tabular.ui.details.links;

import com.dalnono.elnero.transforms.tabular.TabularTransformSourceRepository;
import com.dalnono.elnero.transforms.tabular.data.TabularTransform;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.ui.table.RowTableModel;

import java.util.List;

public class TabularTransformLinksTableModel extends RowTableModel<TabularTransform> {
    /**
     * Single column, so getValueFor accepts only column 0.
     */
    public static final String[] COLUMNS = new String[] {
        "Generated Transforms"
    };

    private final TabularTransformSource transformSource;
    
    public TabularTransformLinksTableModel(TabularTransformSource transformSource) {
        // getTransforms is static because it runs inside the super(...) arguments, before this
        // object is usable. It also rejects a null source before the superclass sees the list.
        super(COLUMNS, getTransforms(transformSource));
        this.transformSource = transformSource;
    }

    @Override
    public Object getValueFor(TabularTransform transform, int column) {
        switch(column) {
            case 0:
                // The display name needs the owning source as context, which is why the model
                // keeps transformSource.
                return transform.getTransformDisplayName(transformSource);
            default:
                // Any index other than 0 throws, matching the one-entry COLUMNS array.
                throw new IllegalArgumentException("No column for index: " + column);
        }
    }

    /**
     * Single-row removal goes through the same path as multi-row removal.
     */
    public void removeRow(int index) {
        removeRows(new int[]{index});
    }
    
    /**
     * Converts table indices into row objects first, so what gets removed is the transforms
     * themselves, not positions. For example, indices {0, 2} become the first and third
     * transforms.
     */
    public void removeRows(int[] indices) {
        List<TabularTransform> transforms = getRows(indices);
        remove(transforms);
    }

    private void remove(List<TabularTransform> transforms) {
        Args.notNull(transforms, "transforms");
        // The object returned by removeTabularTransforms is what the repository stores. The
        // transformSource field keeps the instance this model was built with.
        TabularTransformSourceRepository.getInstance().update(transformSource.removeTabularTransforms(transforms));
    }

    private static List<TabularTransform> getTransforms(TabularTransformSource transformSource) {
        Args.notNull(transformSource, "transformSource");
        
        return transformSource.getTabularTransforms();
    }
}
