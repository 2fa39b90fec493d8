/*
 * Gives each caller a new AliceFillProvider as its MessageFillProvider.
 */
package com.dalnono.elnero.collab.session.xmpp.alice;

import com.dalnono.elnero.collab.session.xmpp.MessageFillProvider;
import com.dalnono.elnero.collab.session.xmpp.MessageFillProviderFactory;

public class AliceFillProviderFactory extends MessageFillProviderFactory {
    @Override
    public MessageFillProvider createProvider() {
        return new AliceFillProvider();
    }
}
