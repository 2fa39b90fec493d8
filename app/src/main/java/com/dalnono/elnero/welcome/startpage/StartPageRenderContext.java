/*
 * Adapts the Cobra renderer context for the start page. Links clicked in the page go to the
 * platform URL displayer instead of loading in place, while showURL loads a page into the panel
 * itself. Hovering over a link shows a hand cursor and puts its href in the status bar.
 * Synchronous form submissions report their outcome to registered HtmlRenderListener objects,
 * which are notified from a snapshot of the list.
 */
package com.dalnono.elnero.welcome.startpage;

import com.dalnono.elnero.util.FileUtilities;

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
     * True only while showURL runs; it makes navigate(URL, String) defer to the superclass, so the
     * page loads in the panel.
     */
    private boolean _externalNavigate;
    /**
     * Stops the cursor and status text from being set again on every nested hover event until the
     * matching mouse-out.
     */
    private boolean _overLink;
    private final List<HtmlRenderListener> _listeners;

    public StartPageRenderContext(HtmlPanel contextComponent, UserAgentContext ucontext) {
        super(contextComponent, ucontext);
        this._externalNavigate = false;
        this._overLink = false;
        this._listeners = new ArrayList<>();
    }

    public void showURL(String fullURL) throws MalformedURLException {
        this._externalNavigate = true;
        this.navigate(fullURL);
        this._externalNavigate = false;
    }

    /**
     * A null href, or one that arrives during showURL, goes to the superclass. Any other
     * non-remote URL, such as a clicked file link, opens through the platform URL displayer. A
     * remote file URL is not opened at all.
     */
    public void navigate(URL href, String target) {
        if (href != null && !this._externalNavigate) {
            if (!FileUtilities.isRemoteFileURL(href)) {
                HtmlBrowser.URLDisplayer.getDefault().showURL(href);
            }
        } else {
            super.navigate(href, target);
        }
    }

    public void onMouseOver(HTMLElement element, MouseEvent event) {
        super.onMouseOver(element, event);
        // Only the first link hover after a mouse-out changes the cursor and status; later hovers
        // are skipped while _overLink is true.
        if (!this._overLink && element instanceof HTMLLinkElementImpl) {
            this._overLink = true;
            this.getHtmlPanel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            StatusDisplayer.getDefault().setStatusText(((HTMLLinkElementImpl) element).getHref());
        }
    }

    public void onMouseOut(HTMLElement element, MouseEvent event) {
        super.onMouseOut(element, event);
        // Restores the default cursor, clears the status text set on hover and re-arms
        // onMouseOver.
        if (this._overLink && element instanceof HTMLLinkElementImpl) {
            this.getHtmlPanel().setCursor(Cursor.getDefaultCursor());
            this._overLink = false;
            StatusDisplayer.getDefault().setStatusText("");
        }
    }

    public void submitForm(String method, URL action, String target, String enctype, FormInput[] formInputs) {
        try {
            super.submitForm(method, action, target, enctype, formInputs);
        } catch (Exception e) {
            // Do nothing
        }

    }

    /**
     * A failure in the superclass submission reaches listeners through onError instead of being
     * thrown; a completed submission fires onSuccess.
     */
    protected void submitFormSync(String method, URL action, String target, String enctype, FormInput[] formInputs) throws IOException, SAXException {
        try {
            super.submitFormSync(method, action, target, enctype, formInputs);
            this.fireSuccess();
        } catch (Exception ex) {
            this.fireError(ex);
        }

    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice; removeListener drops one
     * occurrence.
     */
    public void addListener(HtmlRenderListener listener) {
        synchronized(this._listeners) {
            this._listeners.add(listener);
        }
    }

    public void removeListener(HtmlRenderListener listener) {
        synchronized(this._listeners) {
            this._listeners.remove(listener);
        }
    }

    private void fireError(Exception ex) {
        List<HtmlRenderListener> listeners;
        synchronized(this._listeners) {
            // Copying under the lock lets callbacks run without holding it, and lets a listener
            // add or remove listeners during notification without disturbing the iteration.
            listeners = new ArrayList<>(this._listeners);
        }

        listeners.forEach((listener) -> {
            listener.onError(ex);
        });
    }

    private void fireSuccess() {
        List<HtmlRenderListener> listeners;
        synchronized(this._listeners) {
            listeners = new ArrayList<>(this._listeners);
        }

        listeners.forEach((listener) -> {
            listener.onSuccess();
        });
    }
}
