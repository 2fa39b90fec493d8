/*
 * Holds the SelectableView list for one import or export and builds its selection tree; the
 * exporter and importer cast the Config back to this class to read the user's choices.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.importexport.Config;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Node;

class ViewletConfig implements Config {
    private ArrayList<SelectableView> _views;

    public ViewletConfig(ArrayList<SelectableView> views) {
        _views = views;
    }

    public ArrayList<SelectableView> getSelectableViews() {
        return _views;
    }

    public List<SelectableView> getSelectedViews() {
        // Returns a new list of only the checked views; viewlet flags are not consulted here.
        ArrayList<SelectableView> views = new ArrayList<>();
        for (SelectableView selectableView : _views) {
            if (selectableView.isSelected()) {
                views.add(selectableView);
            }
        }
        return views;
    }

    public int getViewletCount() {
        int count = 0;
        for (SelectableView selectableView : _views) {
            // Counts every viewlet, checked or not.
            count += selectableView.size();
        }
        return count;
    }

    @Override
    public Node getConfigNode(boolean showExistInfo) {
        // Without exist info each ViewletNode shows its plain name.
        ViewletExistInfo existInfo  = showExistInfo? new ViewletExistInfo() : null;
        return new ViewletConfigNode(this, existInfo);
    }

    @Override
    public int getPriority() {
        return 60;
    }
}
