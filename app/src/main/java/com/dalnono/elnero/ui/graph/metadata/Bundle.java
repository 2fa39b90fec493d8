package com.dalnono.elnero.ui.graph.metadata;

import org.openide.util.NbBundle;

/**
 * Helper class for retrieving localized strings.
 */
class Bundle
{
    private Bundle()
    {
    }

    /**
     * Looks up the "CTL_EditMetadataAction" key in this package's Bundle properties for the
     * current locale.
     */
    static String CTL_EditMetadataAction()
    {
        return NbBundle.getMessage(Bundle.class, "CTL_EditMetadataAction");
    }
}
