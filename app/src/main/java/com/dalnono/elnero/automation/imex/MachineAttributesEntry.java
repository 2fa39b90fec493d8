/*
 * Stores a machine's enabled and favorite flags as a Java properties entry in the archive's
 * Machines folder. write puts both flags as "true" or "false" strings. read loads them back into a
 * MachineAttributesWrapper whose file name comes from getTypeName().
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.archive.mtz.Entry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MachineAttributesEntry extends Entry<MachineAttributesWrapper> {

    public final static String Type = "properties";
    private static final String ATTR_ENABLED = "enabled";
    private static final String ATTR_FAVORITE = "favorite";
    public static final String DefaultFolder = "Machines";

    /**
     * The entry name is the wrapper's file name plus ".properties", the same base name the machine
     * entry uses, which lets the importer pair the two.
     */
    public MachineAttributesEntry(MachineAttributesWrapper entityType) {
        super(entityType, DefaultFolder, entityType.getFileName() + "." + Type, entityType.getFileName() + "'s attributes");
    }
    
    public MachineAttributesEntry(String name) {
        super(name);
    }


    @Override
    protected MachineAttributesWrapper read(InputStream stream) throws IOException {
        boolean enabled;
        boolean favorite;

        Properties props = new Properties();
        props.load(stream);
        // A missing enabled key gives null, which Boolean.parseBoolean turns into false.
        enabled = Boolean.parseBoolean((String) props.get(ATTR_ENABLED));
        Object favoriteFromXml = props.get(ATTR_FAVORITE);
        favorite = false;
        // A missing key or a non-string value leaves favorite false instead of failing the cast.
        if (favoriteFromXml instanceof String) {
            favorite = Boolean.parseBoolean((String) favoriteFromXml);
        }

        return new MachineAttributesWrapper(getTypeName(), enabled, favorite);
    }

    @Override
    protected void write(MachineAttributesWrapper entity, OutputStream stream) throws IOException {
        Properties props = new Properties();
        props.put(ATTR_ENABLED, Boolean.toString(entity.isEnabled()));
        props.put(ATTR_FAVORITE, Boolean.toString(entity.isFavorite()));
        props.store(stream, null);
    }
    
}
