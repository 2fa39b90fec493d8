/*
 * Archive entry holding one serialized viewlet at Viewlets/<viewID>/<fileName>.mtvs, converted to
 * and from a ViewletWrapper through the default ViewletSerializer.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.view.customization.api.Viewlet;
import com.dalnono.elnero.view.customization.api.ViewletSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ViewletEntry extends Entry<ViewletWrapper> {

    public static final String DefaultFolder = "Viewlets";
    public static final String Type = "mtvs";

    public ViewletEntry(ViewletWrapper wrapper) {
        // The entry's description is the viewlet's display name rather than its file name.
        super(wrapper, DefaultFolder + "/" + wrapper.getViewID(), wrapper.getFileName() + "." + Type, wrapper.getViewlet().getName());
    }

    public ViewletEntry(String resource) {
        super(resource);
    }
    
    @Override
    protected ViewletWrapper read(InputStream stream) throws IOException {
        // Recovers the view ID by dropping the Viewlets/ prefix, as ViewletAttributesEntry does,
        // and gives it to the serializer.
        String folder = getFolder().substring(DefaultFolder.length() + 1);
        Viewlet viewlet = ViewletSerializer.getDefault().read(folder, stream);        
        return new ViewletWrapper(folder, getTypeName(), viewlet);
    }

    @Override
    protected void write(ViewletWrapper wrapper, OutputStream stream) throws IOException {
        ViewletSerializer.getDefault().write(wrapper.getViewID(), wrapper.getViewlet(), stream);
    }    
}
