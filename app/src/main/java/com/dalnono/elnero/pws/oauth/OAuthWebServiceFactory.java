package com.dalnono.elnero.pws.oauth;

import com.dalnono.elnero.pws.api.OAuthAuthenticator;
import com.dalnono.elnero.pws.api.PublicWebService;
import com.dalnono.elnero.pws.api.PublicWebServiceFactory;

/**
 * Every public web service is an OAuth one; the user signs in to it through the browser.
 */
public class OAuthWebServiceFactory extends PublicWebServiceFactory {
    @Override
    public PublicWebService create(OAuthAuthenticator authenticator, boolean interactive) {
        // The interactive flag is ignored; every service is built the same way, from the
        // authenticator alone.
        return new OAuthWebService(authenticator);
    }
}
