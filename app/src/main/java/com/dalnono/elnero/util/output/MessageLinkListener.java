package com.dalnono.elnero.util.output;

import java.util.EventListener;

/**
 * Receives selection, activation and clearing events for a link chunk.
 */
public interface MessageLinkListener extends EventListener
{
    public void linkSelected();
    public void linkAction();
    public void linkCleared();
    
    /**
     * If any translators are needed for the link, return the ID they're registered under. 
     * @return the translator ID, or null if none is needed
     */
    public String getTranslatorID();
}
