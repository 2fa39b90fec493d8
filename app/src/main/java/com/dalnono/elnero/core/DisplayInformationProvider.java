package com.dalnono.elnero.core;

public interface DisplayInformationProvider
{
    /**
     * Property name used when the display information collection is replaced.
     */
    public static final String PROP_DISPLAY_INFO = "displayInformationChanged"; //NOI18N
    
    DisplayInformationCollection getDisplayInformation();
    
    /**
     * Get the display information, if there is none one will be created.
     * @return The display information.
     */
    DisplayInformationCollection getOrCreateDisplayInformation();
    
    void setDisplayInformation(DisplayInformationCollection info);
    
}
