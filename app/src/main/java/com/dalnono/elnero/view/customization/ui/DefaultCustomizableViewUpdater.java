/*
 * Pushes values from the active viewlet of a customizable view onto a single object. update finds
 * the viewlets registered for the view's ID and asks Viewlets for the active one. For each of that
 * viewlet's bindings it evaluates the binding script against the object and stores the result
 * through the binding's Customizable. Objects of type Y receive only bindings whose Customizable
 * is a Nodes one, and objects of type H only Edges ones. Any other object, or having no active
 * viewlet, leaves everything unchanged.
 */
package com.dalnono.elnero.view.customization.ui;

import com.dalnono.elnero.view.customization.api.Binding;
import com.dalnono.elnero.view.customization.api.BindingScript;
import com.dalnono.elnero.view.customization.api.Customizable;
import com.dalnono.elnero.view.customization.api.CustomizableView;
import com.dalnono.elnero.view.customization.api.CustomizableViewUpdater;
import com.dalnono.elnero.view.customization.api.Viewlet;
import com.dalnono.elnero.view.customization.ui.main.Viewlets;

import java.util.Set;

import javax.script.ScriptException;

import dalrarel.A.A.H;
import dalrarel.A.A.Y;

public class DefaultCustomizableViewUpdater extends CustomizableViewUpdater {
    public void update(CustomizableView view, Object object) {
        Set<Viewlet> viewlets = ViewletRegistry.getDefault().getAll(view.getCustomizableViewID());
        // When getActive returns null, the object is left untouched.
        Viewlet viewlet = Viewlets.getActive(view, viewlets);
        if (viewlet != null) {
            if (object instanceof Y) {
                Y node = (Y) object;
                for (Binding binding : viewlet.getBindings()) {
                    updateNode(node, binding);
                }
            } else if (object instanceof H) {
                H edge = (H) object;
                for (Binding binding : viewlet.getBindings()) {
                    updateEdge(edge, binding);
                }
            }
        }
    }

    private void updateNode(Y node, Binding binding) {
        Customizable customizable = binding.getCustomizable();
        // For Y objects, bindings whose Customizable is not a Nodes type are skipped, so a viewlet
        // that mixes kinds applies only the matching bindings here.
        if (customizable instanceof Customizable.Nodes) {
            BindingScript script = binding.getScript();
            update(node, customizable, script);
        }
    }

    private void updateEdge(H edge, Binding binding) {
        Customizable customizable = binding.getCustomizable();
        if (customizable instanceof Customizable.Edges) {
            BindingScript script = binding.getScript();
            update(edge, customizable, script);
        }
    }

    private void update(Object object, Customizable customizable, BindingScript script) {
        Object result = null;
        try {
            result = script.evaluate(object);
        } catch (ScriptException ex) {
            // script errors are ignored; the value is then set to null
        }
        // setValue runs after a failed evaluation too, so the earlier value is replaced rather
        // than kept.
        customizable.setValue(object, result);
    }
}
