/*
 * Maps a Status to an icon resource path and loads it as an Icon or an Image. Only Ok, Disabled
 * and RequiresKey have paths. For any other status all three methods return null, and nothing is
 * loaded.
 */
package com.dalnono.elnero.transform.manager.nodes;

import com.dalnono.elnero.transform.descriptor.Status;

import java.awt.Image;

import javax.swing.Icon;

import org.openide.util.ImageUtilities;

class StatusRenderer {
    public static Icon getIcon(Status status){
        String path = getIconPath(status);
        if(path == null)
            return null;
        return ImageUtilities.loadImageIcon(path, false);
    }
    
    public static Image getImage(Status status){
        String path = getIconPath(status);
        if(path == null)
            return null;
        return ImageUtilities.loadImage(path, false);
    }

    public static String getIconPath(Status status) {
        // Switching on a null status throws NullPointerException.
        switch(status){
            case Ok:
                return "com/dalnono/elnero/transform/manager/resources/StatusReady.png";
            case Disabled:
                return "com/dalnono/elnero/transform/manager/resources/StatusDisabled.png";
            case RequiresKey:
                return "com/dalnono/elnero/transform/manager/resources/StatusKey.png";
        }
        return null;
    }
}
