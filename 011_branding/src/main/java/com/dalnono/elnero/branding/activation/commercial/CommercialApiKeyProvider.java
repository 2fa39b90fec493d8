package com.dalnono.elnero.branding.activation.commercial;

import com.dalnono.elnero.branding.activationapi.LicensedApiKeyProvider;

/**
 * The ApiKeyProvider for commercial builds. Generalized in
 * com.dalnono.elnero.branding.activationapi.LicensedApiKeyProvider.
 */
public class CommercialApiKeyProvider extends LicensedApiKeyProvider{

}
