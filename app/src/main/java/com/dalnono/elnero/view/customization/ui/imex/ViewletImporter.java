/*
 * Imports viewlets: loadConfig reads serialized viewlets and their attribute files from an archive
 * and groups them by view, loadPreviousConfig reads a registry stored at a file object, and both
 * go through createConfig, which preselects only viewlets not yet registered. applyConfig then
 * merges the checked viewlets into the default ViewletRegistry, replacing equal ones.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.view.customization.api.Viewlet;
import com.dalnono.elnero.view.customization.ui.DefaultViewletRegistry;
import com.dalnono.elnero.view.customization.ui.ViewletRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.filesystems.FileObject;

public class ViewletImporter extends ConfigImporter {
    @Override
    public Config loadConfig(ElneroArchiveReader in) throws IOException {
        List<ViewletWrapper> viewletWrappers = in.readAll(new ViewletEntryFactory(), "Graph1");
        // An archive without viewlet entries yields no config, even if attribute files are
        // present.
        if (viewletWrappers.isEmpty())
            return null;
        
        List<ViewletAttributesWrapper> viewletAttributeWrappers = in.readAll(new ViewletAttributesEntryFactory(), "Graph1");        
                    
        Map<String, Set<Viewlet>> viewletsPerView = new HashMap<>();
        for (ViewletWrapper viewletWrapper : viewletWrappers) {
            String viewID = viewletWrapper.getViewID();
            Viewlet viewlet = getViewlet(viewletWrapper, viewletAttributeWrappers);
            Set<Viewlet> viewlets = viewletsPerView.get(viewID);
            if (viewlets == null)
                viewlets = new HashSet<>();
            // Viewlets equal to one already grouped under the same view are dropped by the
            // HashSet.
            viewlets.add(viewlet);
            viewletsPerView.put(viewID, viewlets);
        }
        return createConfig(viewletsPerView);
    }

    @Override
    public Config loadPreviousConfig(FileObject fo) throws IOException {
        ViewletRegistry registry = new DefaultViewletRegistry(fo);
        Map<String, Set<Viewlet>> viewletsPerView = registry.getAll();
        return createConfig(viewletsPerView);
    }
    
    private Config createConfig(Map<String, Set<Viewlet>> viewletsPerView) {
        if (viewletsPerView.isEmpty()) {
            return null;
        }
        
        // The read-only preselection made by Util is overwritten below.
        ArrayList<SelectableView> selectableViews = Util.createSelectables(viewletsPerView);
        
        final ViewletExistInfo viewletExistInfo = new ViewletExistInfo();
        for (SelectableView selectableView : selectableViews) {
            final String viewID = selectableView.getViewID();
            boolean oneSelected = false;
            for (SelectableViewlet selectableViewlet : selectableView) {
                Viewlet viewlet = selectableViewlet.getViewlet();
                // A viewlet is checked only when the default registry has no equal viewlet for
                // this view: importing A, already registered, and new B checks only B and the
                // view, while a view whose viewlets all exist ends unchecked.
                boolean viewletSelected = !viewletExistInfo.exist(viewID, viewlet);                    
                selectableViewlet.setSelected(viewletSelected);
                oneSelected |= viewletSelected;
            }
            selectableView.setSelected(oneSelected);
        }        
        return new ViewletConfig(selectableViews);        
    }

    private Viewlet getViewlet(ViewletWrapper viewletWrapper, List<ViewletAttributesWrapper> viewletAttributeWrappers) {
        Viewlet viewlet = viewletWrapper.getViewlet();
        for (ViewletAttributesWrapper aw : viewletAttributeWrappers) {
            // Pairing is by base file name; if several attribute entries match, the last one wins,
            // and with none the viewlet keeps what the serializer read.
            if(viewletWrapper.getFileName().equals(aw.getFileName())) {
                viewlet.setIcon(aw.getIcon());
                viewlet.setInMenu(aw.isInMenu());
                viewlet.setInToolbar(aw.isInToolbar());
            }
        }
        
        return viewlet;
    }

    @Override
    public int applyConfig(Config previousConfig) {
        ViewletConfig viewletConfig = (ViewletConfig) previousConfig;
        ViewletRegistry registry = ViewletRegistry.getDefault();
        int count = 0;
        for (SelectableView selectableView : viewletConfig.getSelectedViews()) {
            String viewID = selectableView.getViewID();
            // Works on a copy of the registered set and stores it back with setAll once per view.
            Set<Viewlet> viewlets = new HashSet<>(registry.getAll(viewID));
            for (SelectableViewlet selectableViewlet : selectableView) {
                if (selectableViewlet.isSelected()) {
                    Viewlet viewlet = selectableViewlet.getViewlet();
                    // HashSet.add keeps an existing equal element, so removing first makes the
                    // imported instance replace the registered one.
                    viewlets.remove(viewlet);
                    viewlets.add(viewlet);
                    count++;
                }
            }
            // Runs for every checked view, even when none of its viewlets is checked, writing back
            // the unchanged set.
            registry.setAll(viewID, viewlets);
        }
        // Counts checked viewlets in checked views, including those that replaced an equal
        // registered viewlet.
        return count;            
    }
}
