/*
 * Finds the API key provider registered in the default NetBeans Lookup. If none is registered, it
 * falls back to a provider that returns null for every transform name, so getDefault never returns
 * null.
 */
package com.dalnono.elnero.transform.descriptor;

import org.openide.util.Lookup;

/**
 * Provides API keys for transforms.
 *
 */
public abstract class TransformApiKeyProvider {
    public static TransformApiKeyProvider getDefault() {
        TransformApiKeyProvider result = Lookup.getDefault().lookup(TransformApiKeyProvider.class);
        // A new fallback instance is created on each call that finds no registered provider.
        if (result == null)
            result = new TrivialTransformApiKeyProvider();
        return result;
    }
    
    public abstract String getKey(String transformName);
    
    private static class TrivialTransformApiKeyProvider extends TransformApiKeyProvider {
        @Override
        public String getKey(String transformName) {
            return null;
        }
    }
}
