/*
 * Archive entry that stores a viewlet's icon, menu flag and toolbar flag as a Java properties file
 * beside the viewlet's own entry, in the same folder and under the same base file name. read and
 * write convert between that file and a ViewletAttributesWrapper.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.archive.mtz.Entry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ViewletAttributesEntry extends Entry<ViewletAttributesWrapper> {
    private static final String ATTR_IN_TOOLBAR = "inToolbar";
    private static final String ATTR_IN_MENU = "inMenu";
    private static final String ATTR_ICON = "icon";
    public static final String DefaultFolder = "Viewlets";
    public static final String Type = "properties";

    public ViewletAttributesEntry(ViewletAttributesWrapper wrapper) {
        // Folder is Viewlets/<viewID> and file <fileName>.properties, the same layout ViewletEntry
        // uses, so the importer can pair the two by file name.
        super(wrapper, DefaultFolder + "/" + wrapper.getViewID(), wrapper.getFileName() + "." + Type, wrapper.getFileName()+"'s attributes");
    }

    public ViewletAttributesEntry(String resource) {
        super(resource);
    }

    @Override
    protected ViewletAttributesWrapper read(InputStream stream) throws IOException {
        // Strips the Viewlets/ prefix: a folder of Viewlets/X yields the view ID X.
        String folder = getFolder().substring(DefaultFolder.length() + 1);
        Properties props = new Properties();
        props.load(stream);

        String icon = (String) props.get(ATTR_ICON);
        // A missing key gives null, which Boolean.parseBoolean turns into false.
        boolean inMenu = Boolean.parseBoolean((String) props.get(ATTR_IN_MENU));
        boolean inToolbar = Boolean.parseBoolean((String) props.get(ATTR_IN_TOOLBAR));

        return new ViewletAttributesWrapper(folder, getTypeName(), icon, inMenu, inToolbar);
    }

    @Override
    protected void write(ViewletAttributesWrapper wrapper, OutputStream stream) throws IOException {
        Properties props = new Properties();

        // Properties rejects null values, so a viewlet without an icon writes no icon key and
        // reads back with a null icon.
        if (wrapper.getIcon() != null) {
            props.put(ATTR_ICON, wrapper.getIcon());
        }
        props.put(ATTR_IN_MENU, Boolean.toString(wrapper.isInMenu()));
        props.put(ATTR_IN_TOOLBAR, Boolean.toString(wrapper.isInToolbar()));
        props.store(stream, null);
    }
}
