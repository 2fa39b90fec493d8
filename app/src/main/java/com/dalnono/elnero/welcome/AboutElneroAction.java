/*
 * Builds the "More About Elnero" entry of the ribbon application menu: a popup-only primary entry
 * holding one group of seven secondary items. Each item either runs another piece of the
 * application (the about box or the community login wizard) or opens a fixed web address in the
 * platform's default browser through the nested listener. Invoking the action directly does
 * nothing, so all of its behaviour comes from getPrimaryMenuEntry, which builds new entries and
 * listeners on every call.
 */
package com.dalnono.elnero.welcome;

import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;
import com.dalnono.elnero.officelaf.DiscreteResizableIcon;
import com.dalnono.elnero.officelaf.Presenter;
import com.dalnono.elnero.welcome.about.AboutBoxAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryPrimary;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntrySecondary;
import org.openide.awt.HtmlBrowser;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public final class AboutElneroAction extends CallableSystemAction implements Presenter.AppMenu {
    
    @Override
    public RibbonApplicationMenuEntryPrimary getPrimaryMenuEntry() {
        // The primary entry gets a null listener and the POPUP_ONLY kind, so clicking it only
        // unfolds the secondary group added below and runs no command of its own.
        RibbonApplicationMenuEntryPrimary entryPrimary = new RibbonApplicationMenuEntryPrimary(
            new DiscreteResizableIcon("com/dalnono/elnero/welcome/Elnero.png"),
            "More About Elnero",
            null,
            JCommandButton.CommandButtonKind.POPUP_ONLY
        );
        
        RibbonApplicationMenuEntrySecondary entrySecondary = new RibbonApplicationMenuEntrySecondary(
            new DiscreteResizableIcon("com/dalnono/elnero/welcome/Elnero.png"),
            "About Elnero",
            new ActionListener() {
                    @Override
                public void actionPerformed(ActionEvent e) {
                    // SystemAction.get returns the shared instance of the about-box action, so
                    // this reuses that action instead of creating a new one for each click.
                    SystemAction.get(AboutBoxAction.class).performAction();
                }
            },
            JCommandButton.CommandButtonKind.ACTION_ONLY
        );
        RibbonApplicationMenuEntrySecondary readUserGuide = new RibbonApplicationMenuEntrySecondary(
            new DiscreteResizableIcon("com/dalnono/elnero/welcome/Help.png"),
            "Read the User Guide",
            new UrlAction("http://www.vendor-site.example/redirect/m3help.html"),
            JCommandButton.CommandButtonKind.ACTION_ONLY
        );
        
        RibbonApplicationMenuEntrySecondary techSupport = new RibbonApplicationMenuEntrySecondary(
            new DiscreteResizableIcon("com/dalnono/elnero/welcome/Nurse.png"),
            "Get Tech Support",
            new UrlAction("http://www.vendor-site.example/redirect/m3tech.html"),
            JCommandButton.CommandButtonKind.ACTION_ONLY
        );
        RibbonApplicationMenuEntrySecondary logBugs = new RibbonApplicationMenuEntrySecondary(
            new DiscreteResizableIcon("com/dalnono/elnero/welcome/Bug.png"),
            "Log a Bug",
            new UrlAction("http://www.vendor-site.example/redirect/m3bugs.html"),
            JCommandButton.CommandButtonKind.ACTION_ONLY
        );
        RibbonApplicationMenuEntrySecondary joinMailingList = new RibbonApplicationMenuEntrySecondary(
            new DiscreteResizableIcon("com/dalnono/elnero/welcome/MailingList.png"),
            "Join the Mailing List",
            new UrlAction("http://www.vendor-site.example/redirect/mailinglist.html"),
            JCommandButton.CommandButtonKind.ACTION_ONLY
        );
        RibbonApplicationMenuEntrySecondary readBlog = new RibbonApplicationMenuEntrySecondary(
            new DiscreteResizableIcon("com/dalnono/elnero/welcome/Blog.png"),
            "Read the Blog",
            new UrlAction("http://www.vendor-site.example/redirect/blog.html"),
            JCommandButton.CommandButtonKind.ACTION_ONLY
        );
        
        RibbonApplicationMenuEntrySecondary loginCe = new RibbonApplicationMenuEntrySecondary(
              new DiscreteResizableIcon("com/dalnono/elnero/welcome/KeysOk.png"),
              "Login to Community Server",
              new ActionListener() {
                  
                @Override
                  public void actionPerformed(ActionEvent e) {
                      // Opens the login wizard from the licensing module, the same wizard flow the
                      // installer triggers at startup.
                      LicenseWizard.showLoginWizard();
                  }
              },
              JCommandButton.CommandButtonKind.ACTION_ONLY);
        
        // The array order sets the display order: the login item is listed first and the about
        // item last, even though the about item is built first.
        entryPrimary.addSecondaryMenuGroup("More about Elnero", new RibbonApplicationMenuEntrySecondary[] {
            loginCe, readUserGuide, techSupport, logBugs, joinMailingList, readBlog, entrySecondary
        });
        return entryPrimary;
    }
    
    /**
     * Left empty because the menu entries carry all the behaviour; a direct invocation through the
     * action system has no effect.
     */
    @Override
    public void performAction() {
    }
    
    @Override
    public String getName() {
        return "More about Elnero";
    }
    
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * Returning false means performAction runs on the calling thread instead of being handed off
     * to a background processor.
     */
    @Override
    protected boolean asynchronous() {
        return false;
    }
    
    /**
     * Holds one address string and stores it unchanged; the address is not checked until a click.
     */
    private static class UrlAction implements ActionListener {
        private String _url;
        
        public UrlAction(String url) {
            _url = url;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // The string is parsed on each click, so a malformed address only fails then: the
                // exception is logged, no page opens, and the menu keeps working.
                HtmlBrowser.URLDisplayer.getDefault().showURL(new URL(_url));
            } catch (MalformedURLException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
}
