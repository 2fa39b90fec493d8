/*
 * Locates the registered factory through the NetBeans Lookup, caches it under the class lock, and
 * builds web services from an OAuth authenticator.
 */
package com.dalnono.elnero.pws.api;

import org.openide.util.Lookup;

public abstract class PublicWebServiceFactory {
    private static PublicWebServiceFactory _default;

    /**
     * Gets an instance of the PublicWebServiceFactory.
     *
     * @return The PublicWebServiceFactory instance.
     */
    public static synchronized PublicWebServiceFactory getDefault()
    {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(PublicWebServiceFactory.class);
            // Throwing here leaves the cache null, so a later call retries the lookup.
            if (_default == null) {
                throw new IllegalStateException("PublicWebServiceFactory not found");
            }
        }
        
        return _default;
    }

    /**
     * The interactive flag is passed through to the implementation together with the
     * authenticator.
     */
    public abstract PublicWebService create(OAuthAuthenticator authenticator, boolean interactive);
}
