/*
 * Builds and runs NetBeans wizards from a WizardSegment and stamps each panel with the properties
 * the wizard uses for its step list and image. createWizard asks the segment for panels, decorates
 * them, wraps them in the segment's iterator and lets the segment initialize the descriptor. The
 * segment-based runWizard shows the dialog and hands the outcome back to the segment as finish or
 * cancel.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.JComponent;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class WizardUtilities
{
    private WizardUtilities()
    {
    }
    
    public static WizardDescriptor createWizard(WizardSegment segment)
    {
        WizardDescriptor.Panel[] panels = segment.createPanels();
        // This has to run before anything calls getComponent on a ValidatingController, because
        // its client properties are copied onto the component only when the component is created.
        updatePanels(panels);
        WizardDescriptor wd = new WizardDescriptor(segment.createIterator(panels));
        segment.initialize(wd, panels);
        return wd;
    }
    
    public static boolean runWizard(WizardDescriptor wizard)
    {
        Object notify = DialogDisplayer.getDefault().notify(wizard);

        // Only the finish option counts as success; cancel, close or any other return value gives
        // false.
        if(notify == WizardDescriptor.FINISH_OPTION)
            return true;
        return false;
    }
    
    public static boolean runWizard(WizardSegment segment)
    {
        WizardDescriptor wizard = createWizard(segment);
        Object notify = DialogDisplayer.getDefault().notify(wizard);

        if(notify == WizardDescriptor.FINISH_OPTION)
        {
            segment.handleFinish(wizard);
            return true;
        }
        else
        {
            // Any result other than finish, including closing the dialog, is treated as a cancel.
            segment.handleCancel(wizard);
        }
        return false;
    }
    
    public static void updatePanels(WizardDescriptor.Panel[] panels)
    {
        updatePanels(panels, "com/dalnono/elnero/util/ui/dialog/Wizard.png", Color.white, Color.black);
    }
    
    public static void updatePanels(WizardDescriptor.Panel[] panels, String imagePath, Color foreground, Color background)
    {
        Image image = null;
        // A null path leaves the image property null.
        if(imagePath != null)
        {
            image = ImageUtilities.loadImage(imagePath);
        }
        // A single array is shared by every panel and filled as the loop goes, so once the loop
        // ends each panel's content data lists all step names. For example, with three panels,
        // panel 0 holds the same array that later receives names 1 and 2.
        String[] steps = new String[panels.length];
        for(int i = 0; i < panels.length; i++)
        {
            if(panels[i] instanceof ValidatingController)
            {
                ValidatingController c = (ValidatingController) panels[i];
                steps[i] = c.getName();
                c.putClientProperty("WizardPanel_contentSelectedIndex", new Integer(i));
                c.putClientProperty("WizardPanel_contentData", steps);
                c.putClientProperty("WizardPanel_autoWizardStyle", Boolean.TRUE);
                c.putClientProperty("WizardPanel_contentDisplayed", Boolean.TRUE);
                c.putClientProperty("WizardPanel_contentBackColor", background);
                c.putClientProperty("WizardPanel_contentForegroundColor", foreground);
                c.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE);
                c.putClientProperty("WizardPanel_image", image);
            }
            //else just assume its something compatible
            else
            {            
                // Other panels have their component built here, and its name becomes the step
                // title.
                Component cmp = panels[i].getComponent();
                steps[i] = cmp.getName();
                if(cmp instanceof JComponent)
                {
                    JComponent comp = (JComponent) cmp;
                    comp.putClientProperty("WizardPanel_contentSelectedIndex", new Integer(i));
                    comp.putClientProperty("WizardPanel_contentData", steps);
                    comp.putClientProperty("WizardPanel_autoWizardStyle", Boolean.TRUE);
                    comp.putClientProperty("WizardPanel_contentDisplayed", Boolean.TRUE);
                    comp.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE);
                    comp.putClientProperty("WizardPanel_contentBackColor", background);
                    comp.putClientProperty("WizardPanel_contentForegroundColor", foreground);
                    comp.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE);
                    comp.putClientProperty("WizardPanel_image", image);
                }
            }
        }
    }
}
