/*
 * Stores an icon's aliases as an XML archive entry at "Icons/<category>/<name>.xml". The aliases
 * are serialised through LayerIconSerializer and a LayerIconStub. Reading rebuilds the category
 * from the entry folder and the name from the entry's type name, strips path-changing characters
 * from both, then reads the aliases from the stream.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.imgfactory.icons.LayerIconSerializer;
import com.dalnono.elnero.imgfactory.icons.LayerIconStub;
import com.dalnono.elnero.util.FileUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IconMetadataEntry extends Entry<IconMetadata> {

    public static final String DEFAULT_FOLDER = IconFileEntry.DEFAULT_FOLDER;
    public static final String EXTENSION = "xml";             

    public IconMetadataEntry(IconMetadata iconMetadata) {
        // Unlike image entries, the category subfolder is always used, so category "Custom" and
        // name "car" give "Icons/Custom/car.xml".
        super(iconMetadata, DEFAULT_FOLDER + "/" + iconMetadata.getCategory(), iconMetadata.getIconName() + "." + EXTENSION);
    }

    public IconMetadataEntry(String path) {
        super(path);
    }

    @Override
    protected IconMetadata read(InputStream is) throws IOException {
        String folders = getFolder();
        String category = Util.getCategory(DEFAULT_FOLDER, folders);

        String iconName = getTypeName();
        
        //these are just precautions. Should not be needed if the icon and metadata are written correctly.
        iconName = FileUtilities.removePathChangeCharacters(iconName);
        category = FileUtilities.removePathChangeCharacters(category);

        LayerIconSerializer serializer = new LayerIconSerializer();
        LayerIconStub stub = serializer.read(is);

        return new IconMetadata(category, iconName, stub.getAliases());
    }

    @Override
    protected void write(IconMetadata iconMetadata, OutputStream os) throws IOException {
        LayerIconStub stub = new LayerIconStub();
        // Only the aliases go into the XML, because the category and name are carried by the entry
        // path.
        stub.setAliases(iconMetadata.getAliases());
        
        LayerIconSerializer serializer = new LayerIconSerializer();
        serializer.write(stub, os);
    }
}
