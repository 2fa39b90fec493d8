package com.dalnono.elnero.collab.session.xmpp;

import org.openide.util.Lookup;

/**
 * The factory registered in the global Lookup makes the fill provider of each session.
 */
public abstract class MessageFillProviderFactory
{
    public static MessageFillProviderFactory getDefault()
    {
        // Null when no factory is registered in the Lookup.
        return Lookup.getDefault().lookup(MessageFillProviderFactory.class);
    }

    /**
     * Each call makes a new provider, so sessions do not share a position.
     */
    public abstract MessageFillProvider createProvider();
}
