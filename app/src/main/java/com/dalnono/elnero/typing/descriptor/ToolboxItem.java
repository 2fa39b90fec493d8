/*
 * Declares getter and setter pairs for an item's display data: color, small and large images, help
 * link and text, description, display name, and a boolean toolbox flag.
 */
package com.dalnono.elnero.typing.descriptor;

import java.awt.Color;
import java.awt.Image;

public interface ToolboxItem
{
    Color getColor();
    void setColor(Color color);
    /**
     * The small and large icons are set separately, and no size is given for either.
     */
    Image getSmallIcon();
    Image getLargeIcon();
    void setSmallIcon(Image icon);
    void setLargeIcon(Image icon);
    
    boolean isToolboxItem();
    void setToolboxItem(boolean toolboxItem);

    String getHelpUrl();
    void setHelpUrl(String helpUrl);

    String getHelp();
    void setHelp(String helpText);

    String getDescription();
    void setDescription(String description);

    String getDisplayName();
    void setDisplayName(String displayName);
}
