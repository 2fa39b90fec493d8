/*
 * Spec action that opens an external browser: perform looks up the part's value property, lets
 * UrlReplaceEvaluator expand the parameter template with it, and hands the finished URL to the
 * platform's URL displayer.
 */
package com.dalnono.elnero.entity.registry.actions;

import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.SpecAction;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;

import java.io.IOException;
import java.net.URL;

import org.openide.awt.HtmlBrowser;
import org.openide.util.Exceptions;

/**
 * Opens one URL built from the action parameter as a template, filled from the part's values.
 */
public class BrowserAction extends SpecAction {
    @Override
    public String getTypeName() {
        return "elnero.spec.action.type.browser";
    }

    @Override
    public boolean isEnabledFor(SpecRegistry registry, ElneroPart obj, String parameter) {
        // Always enabled, whatever the part holds.
        return true;
    }

    @Override
    public void perform(SpecRegistry registry, ElneroPart part, String parameter) {
        try {
            UrlReplaceEvaluator e = new UrlReplaceEvaluator();
            // The returned descriptor may be null, in which case the evaluator replaces $value()
            // with an empty string rather than failing.
            PropertyDescriptor valuePd = InheritanceHelper.getValueProperty(registry, part, true);
            String url = e.evaluate(parameter, part, valuePd);
            // When the expanded text is not a valid URL, new URL throws MalformedURLException, a
            // subclass of IOException, so a bad template ends in the catch below.
            HtmlBrowser.URLDisplayer.getDefault().showURLExternal(new URL(url));
        } catch (IOException ex) {
            // Errors are only reported to the platform's exception handler, and perform then
            // returns normally.
            Exceptions.printStackTrace(ex);
        }
    }
}
