/*
 * Builds and shows NetBeans wizards from a WizardSegment and stamps the panels with the client
 * properties the wizard uses for its step list, numbering and colours. createWizard styles the
 * segment's panels, wraps the segment's iterator in a descriptor and lets the segment initialize
 * it. runWizard shows the dialog and passes the outcome to the segment's finish or cancel handler.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.util.MissingResourceException;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * WizardDescriptor helpers.
 */
public class WizardUtilities {
    private WizardUtilities(){
    }
    
    public static WizardDescriptor createWizard(WizardSegment segment) {
        WizardDescriptor.Panel[] panels = segment.getPanels();
        // Runs before the descriptor is built, so the step and colour properties are already
        // stored on the panels when the descriptor is created from the iterator.
        updatePanels(panels);
        
        WizardDescriptor wizardDescriptor = new WizardDescriptor(segment.getIterator());
        wizardDescriptor.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);
        
        segment.initialize(wizardDescriptor);
        return wizardDescriptor;
    }
    
    public static boolean runWizard(WizardDescriptor descriptor){
        return DialogDisplayer.getDefault().notify(descriptor) == WizardDescriptor.FINISH_OPTION;
    }
    
    public static boolean runWizard(WizardSegment segment){
        WizardDescriptor wizardDescriptor = createWizard(segment);
        // Any result other than the finish option, including closing the dialog, counts as cancel.
        if(DialogDisplayer.getDefault().notify(wizardDescriptor) == WizardDescriptor.FINISH_OPTION){
            segment.handleFinish(wizardDescriptor);
            return true;
        }else{
            segment.handleCancel(wizardDescriptor);
            return false;
        }
    }
    
    public static void updatePanels(WizardDescriptor.Panel[] panels) {
        // These colours come from the look-and-feel defaults under these keys; a missing key
        // yields null.
        Color fgColor = UIManager.getLookAndFeelDefaults().getColor("7-white");
        Color bgColor = UIManager.getLookAndFeelDefaults().getColor("3-main-dark-color");
        updatePanels(panels, "com/dalnono/elnero/util/ui/dialog/Wizard.png", fgColor, bgColor);
    }
    
    /**
     * Reads a colour string from this class's resource bundle and decodes it, so "#FF0000" gives
     * red; a missing key or unparsable text keeps defaultColor.
     */
    private static Color getColor(String property, Color defaultColor) {
        Color color = defaultColor;
        try {
            String colorText = NbBundle.getBundle(WizardUtilities.class).getString(property);
            if(colorText != null) {
                try {
                    color = Color.decode(colorText);
                } catch (NumberFormatException nfe) {
                }
            }
        } catch (MissingResourceException x) {
        }
        
        return color;
    }
    
    public static void updatePanels(WizardDescriptor.Panel[] panels, String imageResource, Color foreground, Color background) {
        
        Image image = null;
        if(imageResource != null)
            image = ImageUtilities.loadImage(imageResource, true);
        
        // One array is shared by every panel and filled as the loop advances, so after the loop
        // each panel holds the full list. Panels named A, B and C all see [A, B, C], with selected
        // index 0, 1 and 2.
        String[] steps = new String[panels.length];
        for(int i = 0; i < panels.length; i++) {
            // Controllers receive the values through their property map rather than through their
            // component, so the component is not created here.
            if(panels[i] instanceof ValidatingController){
                ValidatingController panel = (ValidatingController) panels[i];
                
                steps[i] = panel.getName();
                panel.putClientProperty("WizardPanel_contentSelectedIndex", i);
                panel.putClientProperty("WizardPanel_contentData", steps);
                panel.putClientProperty("WizardPanel_autoWizardStyle", Boolean.TRUE);
                panel.putClientProperty("WizardPanel_contentDisplayed", Boolean.TRUE);
                panel.putClientProperty("WizardPanel_contentBackColor", background);
                panel.putClientProperty("WizardPanel_contentForegroundColor", foreground);
                panel.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE);
                
            }else{
                // For other panels the component is created now, so its name can be read and the
                // properties stored on it directly.
                Component c = panels[i].getComponent();
                steps[i] = c.getName();
                if(c instanceof JComponent) {
                    JComponent jc = (JComponent)c;
                    jc.putClientProperty("WizardPanel_contentSelectedIndex", i);
                    jc.putClientProperty("WizardPanel_contentData", steps);
                    jc.putClientProperty("WizardPanel_autoWizardStyle", Boolean.TRUE);
                    jc.putClientProperty("WizardPanel_contentDisplayed", Boolean.TRUE);
                    jc.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE);
                    jc.putClientProperty("WizardPanel_contentBackColor", background);
                    jc.putClientProperty("WizardPanel_contentForegroundColor", foreground);
                    jc.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE);
                }
                
            }
        }
    }
}
