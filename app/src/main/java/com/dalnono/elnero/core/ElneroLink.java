/*
 * Defines the contract for a link part identified by a LinkID. Show-label, color, style and
 * thickness each pair a PropertyDescriptor with a value accessor, and links also carry a reversed
 * flag. The PROP_ constants name these properties.
 */
package com.dalnono.elnero.core;

import com.dalnono.elnero.typing.PropertyDescriptor;

import java.awt.Color;

public interface ElneroLink extends ElneroPart<LinkID> {
    public static final String[] LineStyle = new String[]{"Solid","Dashed", "Dotted","Dashed dotted"};
    /**
     * These labels are indexed by the SHOW_LABEL_ constants below: 0 is the global setting, 1 is
     * Yes and 2 is No.
     */
    public static final String[] ShowLabel = new String[]{"Use Global Setting", "Yes", "No"};
    public static final int SHOW_LABEL_GLOBAL = 0;
    public static final int SHOW_LABEL_YES = 1;
    public static final int SHOW_LABEL_NO = 2;
    public static final String PROP_SHOW_LABEL = "show-label";
    public static final String PROP_COLOR = "color";
    public static final String PROP_STYLE = "style";
    public static final String PROP_THICKNESS = "thickness";
    public static final String PROP_IS_REVERSED = "reversed";

    ElneroLink createCopy();
    ElneroLink createClone();

    PropertyDescriptor getShowLabelProperty();
    void setShowLabelProperty(PropertyDescriptor showLabelProp);
    void setShowLabel(int showLabel);
    int getShowLabel();

    PropertyDescriptor getColorProperty();
    void setColorProperty(PropertyDescriptor colorProp);
    Color getColor();
    void setColor(Color color);

    PropertyDescriptor getStyleProperty();
    void setStyleProperty(PropertyDescriptor styleProp);
    void setStyle(Integer style);
    Integer getStyle();

    PropertyDescriptor getThicknessProperty();
    void setThicknessProperty(PropertyDescriptor thicknessProp);
    void setThickness(Integer thickness);
    Integer getThickness();
    
    Boolean isReversed();
    void setReversed(Boolean reversed);
    
    /**
     * Links override the sample-part reset with an empty body, so calling resetIfSamplePart on a
     * link changes nothing.
     */
    @Override
    default void resetIfSamplePart() {
        
    }
}
