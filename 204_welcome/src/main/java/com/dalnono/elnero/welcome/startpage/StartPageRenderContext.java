/*
 * Renders a start page in an HTML panel, sending links clicked in the page to the platform URL
 * displayer and rendering in the panel only what showURL asks for. A flag set for the length of
 * showURL chooses between the two paths in navigate. While the pointer is over a link element, the
 * cursor becomes a hand and the status bar shows its href. Synchronous form submissions report
 * success or failure to registered listeners.
 */
package com.dalnono.elnero.welcome.startpage;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.lobobrowser.html.FormInput;
import org.lobobrowser.html.UserAgentContext;
import org.lobobrowser.html.domimpl.HTMLLinkElementImpl;
import org.lobobrowser.html.gui.HtmlPanel;
import org.lobobrowser.html.test.SimpleHtmlRendererContext;
import org.openide.awt.HtmlBrowser;
import org.openide.awt.StatusDisplayer;
import org.w3c.dom.html2.HTMLElement;
import org.xml.sax.SAXException;

public class StartPageRenderContext extends SimpleHtmlRendererContext {

    /**
     * True only while showURL runs. It makes navigate render in this panel instead of handing the
     * URL off.
     */
    private boolean _externalNavigate = false;
    /**
     * Tracks whether the pointer is inside a link, so the cursor and status text are changed once
     * per entry and reset once per exit.
     */
    private boolean _overLink = false;
    private List<HtmlRenderListener> _listeners;

    public StartPageRenderContext(HtmlPanel contextComponent, UserAgentContext alternateUAC) {
        super(contextComponent, alternateUAC);
        _listeners = new ArrayList<HtmlRenderListener>();
    }

    public void showURL(String url) throws MalformedURLException {
        _externalNavigate = true;
        this.navigate(url);
        _externalNavigate = false;
    }

    @Override
    public void navigate(URL url, String target) {
        // A null URL also goes to the base renderer.
        if (url != null && !_externalNavigate) {
            HtmlBrowser.URLDisplayer.getDefault().showURL(url);
        } else {
            super.navigate(url, target);
        }
    }

    @Override
    public void onMouseOver(HTMLElement element, MouseEvent event) {
        super.onMouseOver(element, event);
        // Repeated mouse-over events inside the same link are ignored until a mouse-out on a link
        // clears the flag.
        if (!_overLink) {
            if (element instanceof HTMLLinkElementImpl) {
                _overLink = true;
                getHtmlPanel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                StatusDisplayer.getDefault().setStatusText(((HTMLLinkElementImpl) element).getHref());
            }
        }
    }

    @Override
    public void onMouseOut(HTMLElement element, MouseEvent event) {
        super.onMouseOut(element, event);
        // Restores the cursor and clears the status text only if a link was entered earlier.
        if (_overLink && element instanceof HTMLLinkElementImpl) {
            getHtmlPanel().setCursor(Cursor.getDefaultCursor());
            _overLink = false;
            StatusDisplayer.getDefault().setStatusText("");
        }
    }
    
    @Override
    public void submitForm(String method, URL action, String target, String enctype, FormInput[] formInputs) {
        // Any exception from the base submission is caught and dropped here, so listeners learn of
        // failures only through submitFormSync.
        try {
            super.submitForm(method, action, target, enctype, formInputs);
        }
        catch (Exception e) {
        }
    }
    /**
     * Listeners hear of success only after the base submission returns. Any exception, including
     * IOException and SAXException, goes to the listeners instead of being thrown.
     */
    @Override
    protected void submitFormSync(String method, URL action, String target,
			String enctype, FormInput[] formInputs) throws IOException,
			SAXException {
        try {
            super.submitFormSync(method, action, target, enctype, formInputs);
            fireSuccess();
        }
        catch (Exception e) {
            fireError(e);
        }
    }

    /**
     * Listeners are called in the order they were added. A listener added twice is notified twice,
     * and remove takes out only one occurrence.
     */
    public void addListener(HtmlRenderListener listener) {
        _listeners.add(listener);
    }

    public void removeListener(HtmlRenderListener listener) {
        _listeners.remove(listener);
    }
    private void fireError(Exception e) {
        for (HtmlRenderListener listener : _listeners) {
            listener.onError(e);
        }
    }

    private void fireSuccess() {
        for (HtmlRenderListener listener : _listeners) {
            listener.onSuccess();
        }
    }
}
