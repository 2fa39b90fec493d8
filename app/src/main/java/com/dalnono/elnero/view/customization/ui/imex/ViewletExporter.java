/*
 * Exports viewlets: getCurrentConfig builds the selection from the default registry, and after the
 * user's choice saveConfig writes two archive entries per checked viewlet in each checked view,
 * the serialized viewlet and its attributes, under one shared base file name.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigExporter;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.view.customization.api.Viewlet;
import com.dalnono.elnero.view.customization.ui.ViewletRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewletExporter extends ConfigExporter {

    @Override
    public Config getCurrentConfig() {
        Map<String, Set<Viewlet>> viewletsPerView = ViewletRegistry.getDefault().getAll();
        if (!viewletsPerView.isEmpty()) {
            return new ViewletConfig(Util.createSelectables(viewletsPerView));
        }
        // An empty registry means there is nothing to export.
        return null;
    }

    @Override
    public int saveConfig(ElneroArchiveWriter out, Config config) throws IOException {
        ViewletConfig viewletConfig = (ViewletConfig) config;
        final List<String> names = new ArrayList<>();
        for (SelectableView selectableView : viewletConfig.getSelectedViews()) {
            String viewID = selectableView.getViewID();
            for (SelectableViewlet selectableViewlet : selectableView) {
                if (selectableViewlet.isSelected()) {
                    Viewlet viewlet = selectableViewlet.getViewlet();
                    // Both entries below must share this name so the importer can pair them.
                    String fileName = getFileName(viewlet, names);
                    out.write(new ViewletEntry(new ViewletWrapper(viewID, fileName, viewlet)));
                    out.write(new ViewletAttributesEntry(new ViewletAttributesWrapper(viewID, fileName, viewlet)));
                }
            }
        }
        // names gains one entry per written viewlet, so this is the number of viewlets exported.
        return names.size();
    }

    private String getFileName(Viewlet viewlet, List<String> names) {
        String name = viewlet.getName();
        String fileName = FileUtilities.replaceIllegalChars(name);
        // names holds every file name handed out so far in this save, across all views, and is
        // given to createUniqueString to keep the new name apart from them.
        fileName = StringUtilities.createUniqueString(names, fileName);
        names.add(fileName);
        return fileName;
    }
}
