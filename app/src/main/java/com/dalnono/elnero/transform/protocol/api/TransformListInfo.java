/*
 * Collects the result of listing a server's transforms: transform infos and OAuth authenticator
 * infos, each list created on first access so callers can append to it directly.
 */
package com.dalnono.elnero.transform.protocol.api;

import java.util.ArrayList;
import java.util.List;

public class TransformListInfo
{
    private List<TransformInfo> _transforms;
    private List<OAuthAuthenticatorInfo> _authenticators;

    public TransformListInfo() {
    }

    public List<TransformInfo> getTransforms() {
        if (_transforms == null)
            _transforms = new ArrayList<TransformInfo>();

        return _transforms;
    }

    public List<OAuthAuthenticatorInfo> getOAuthAuthenticators() {
        if (_authenticators == null)
            _authenticators = new ArrayList<OAuthAuthenticatorInfo>();

        return _authenticators;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so a list that was never accessed prints as null.
        return "TransformListInfo{" + "\n"
                + "   transforms=" + _transforms + ",\n"
                + "   authenticators=" + _authenticators + "\n"
                + '}';
    }
}
