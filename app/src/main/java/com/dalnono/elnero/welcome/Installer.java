package com.dalnono.elnero.welcome;

import com.dalnono.elnero.licensing.ui.LicenseWizardDisplayer;
import com.dalnono.elnero.officelaf.DiscreteResizableIcon;
import com.dalnono.elnero.welcome.home.HomeVsOtherWindowsSynchronizer;
import com.dalnono.elnero.welcome.reset.ResetWindowsAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;

import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.ribbon.JRibbon;
import org.officelaf.spi.RibbonProvider;
import org.openide.awt.HtmlBrowser;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.modules.ModuleInstall;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.windows.WindowManager;

/**
 * Responsible for post-launch steps of Elnero.
 * 
 * @see ModuleInstall
 */
public class Installer extends ModuleInstall {
    
    @Override
    public void restored() {
        // Deferred until the main window and ribbon exist. Casting the main window to JFrame and
        // fetching the ribbon any earlier may not find them built.
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            
            @Override
            public void run() {
                ((JFrame)WindowManager.getDefault().getMainWindow()).setTitle(getTitle());
                JRibbon r = RibbonProvider.getDefault().getRibbon();
                attachTooltip(r);
                attachHelpButton(r);
                // Hides the tool windows while the Home tab is on top.
                HomeVsOtherWindowsSynchronizer.instance();
                // Runs last, so the startup wizard appears after the title, tooltip and help
                // button are in place.
                LicenseWizardDisplayer.getDefault().run();
            }
        });
    }
    
    /**
     * After Reset Windows the layout the window system saved on exit is dropped, so the restart
     * shows every window in its initial state.
     */
    @Override
    public void close() {
        FileObject layout = FileUtil.getConfigFile("Windows2Local");
        if (ResetWindowsAction.isReset() && layout != null) {
            try {
                layout.delete();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    /**
     * Joins the product name and the display version, both taken from system properties. When
     * neither property is set, the result is "Elnero Client " with a trailing space.
     */
    private static String getTitle() {
        StringBuffer title = new StringBuffer();
        title.append(System.getProperty("elnero.product-name", "Elnero Client"));
        title.append(" ");
        title.append(System.getProperty("elnero.displayversion", ""));
        return title.toString();
    }
    
    private static void attachTooltip(JRibbon ribbon) {
        RichTooltip richTooltip = new RichTooltip();
        richTooltip.setTitle("Elnero Application Button");
        richTooltip.addDescriptionSection("Click here to open, save, or view other details about Elnero");
        richTooltip.setMainImage(ImageUtilities.loadImage("com/dalnono/elnero/welcome/appmenu.jpg"));
        
        // have the footer image
        richTooltip.setFooterImage(
                ImageUtilities.loadImage("com/dalnono/elnero/welcome/Help.png"));
        richTooltip.addFooterSection("Click on the help button to get more help");
        
        // The tooltip is attached to the application menu button, which is the ribbon's round
        // top-left button.
        ribbon.setApplicationMenuRichTooltip(richTooltip);
    }
    
    private static void attachHelpButton(final JRibbon ribbon) {
        // The ribbon's help button opens the same user guide address as the "Read the User Guide"
        // menu entry.
        ribbon.configureHelp(
            new DiscreteResizableIcon("com/dalnono/elnero/welcome/Help.png"),
            new UrlAction("http://www.vendor-site.example/redirect/m3help.html")
        );
    }
    
    /**
     * Behaves like the listener in AboutElneroAction: it opens a fixed address and only logs a
     * malformed one.
     */
    private static class UrlAction implements ActionListener {
        private String _url;
        
        public UrlAction(String url) {
            _url = url;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                HtmlBrowser.URLDisplayer.getDefault().showURL(new URL(_url));
            } catch (MalformedURLException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
