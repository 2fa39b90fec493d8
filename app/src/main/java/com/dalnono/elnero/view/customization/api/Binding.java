/*
 * Declares a cloneable pairing of a Customizable with a BindingScript, both replaceable, plus a
 * similarity check against another binding.
 */
package com.dalnono.elnero.view.customization.api;

public interface Binding extends Cloneable {
    
    Customizable getCustomizable();
    BindingScript getScript();
    
    void setCustomizable(Customizable customizable);
    void setScript(BindingScript script);
    
    boolean isSimilar(Binding another);
    
    Object clone() throws CloneNotSupportedException;
    
}
