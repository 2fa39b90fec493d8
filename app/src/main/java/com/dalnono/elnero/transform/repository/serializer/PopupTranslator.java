/*
 * Converts between the boolean fire-on-new flag and the Popup enum: true maps to Yes, false maps
 * to No, and reading back gives true only for Yes.
 */
package com.dalnono.elnero.transform.repository.serializer;

import com.dalnono.elnero.transform.descriptor.Popup;

class PopupTranslator
{
    public static Popup get(boolean fireOnNew)
    {
        if(fireOnNew)
            return Popup.Yes;
        else
            return Popup.No;
    }

    public static boolean get(Popup popup)
    {
        switch(popup)
        {
            case Yes:
                return true;
            case No:
                return false;
            default:
                return false;
        }
    }
}
