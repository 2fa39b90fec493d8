/*
 * Wraps one entity spec for clipboard or drag transfer, offering it as the spec object itself or
 * as text. The text form is produced by serializing the spec through the default serializer when
 * it is requested.
 */
package com.dalnono.elnero.entity.manager;

import com.dalnono.elnero.entity.api.EntitySpecSerializer;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.util.XmlSerializationException;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EntitySpecTransferable implements Transferable
{
    /**
     * Flavor for passing the spec object itself within the application.
     */
    public static final DataFlavor DataFlavour = new DataFlavor(ElneroEntitySpec.class, "Entity Specification");
    private static final DataFlavor[] SupportedFlavors = new DataFlavor[]
    {
        DataFlavour,
        DataFlavor.stringFlavor
    };

    private ElneroEntitySpec _data;

    public EntitySpecTransferable(ElneroEntitySpec data)
    {
        _data = data;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return SupportedFlavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        // Must accept the same two flavors listed in SupportedFlavors, which getTransferData also
        // handles.
        return flavor.equals(DataFlavour) ||
               flavor.equals(DataFlavor.stringFlavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        // The object flavor hands back the wrapped instance itself, not a copy.
        if(flavor.equals(DataFlavour))
            return _data;
        else if(flavor.equals(DataFlavor.stringFlavor))
            return toString(_data);
        else
            throw new UnsupportedFlavorException(flavor);
    }

    private static String toString(ElneroEntitySpec entitySpec)
    {
        EntitySpecSerializer serializer = EntitySpecSerializer.getDefault();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            serializer.write(entitySpec, out);
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            return out.toString();
        }
        catch (XmlSerializationException ex)
        {
            // If serialization fails, the text flavor yields an empty string rather than an
            // exception.
            return "";
        }
        finally
        {
            // The close call is wrapped because it declares IOException, which is ignored here.
            try
            {
                out.close();
            }
            catch (IOException ex)
            {       
            }
        }
    }
}
