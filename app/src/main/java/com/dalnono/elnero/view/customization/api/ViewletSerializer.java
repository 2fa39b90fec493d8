/*
 * Reads and writes Viewlet objects for a given view ID through byte streams, using one shared
 * serializer found through the global Lookup. Callers obtain it with getDefault and then call read
 * or write. The instance is held in a static field, so every caller shares it once it is resolved.
 */
package com.dalnono.elnero.view.customization.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.openide.util.Lookup;

public abstract class ViewletSerializer
{
    private static ViewletSerializer _default;

    protected ViewletSerializer()
    {
    }

    public static synchronized ViewletSerializer getDefault()
    {
        if (_default == null)
        {
            _default = Lookup.getDefault().lookup(ViewletSerializer.class);
            if (_default == null)
            {
                // The fallback throws UnsupportedOperationException from both read and write, so
                // neither stream is ever used.
                _default = new TrivialViewletSerializer();
            }
        }

        return _default;
    }
    
    public abstract Viewlet read(String viewID, InputStream in) throws IOException;
    public abstract void write(String viewID, Viewlet viewlet, OutputStream out) throws IOException;
    
    private static class TrivialViewletSerializer extends ViewletSerializer
    {
        @Override
        public Viewlet read(String viewID, InputStream in) throws IOException
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void write(String viewID, Viewlet viewlet, OutputStream out) throws IOException
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
