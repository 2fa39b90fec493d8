/*
 * Lets the user save the graph behind an ExportCookie as an image file. performAction asks the
 * cookie for its supported file types and builds one save filter per type. It places a scale combo
 * box in the file chooser's accessory panel. On approval it appends the chosen filter's extension
 * when the name lacks it, then passes the file and a scale factor to the cookie's exportToFile.
 * Success, or the IOException's message, is reported in a dialog.
 */
package com.dalnono.elnero.reporting.image;

import com.dalnono.elnero.ui.graph.actions.CookieAction;
import com.dalnono.elnero.ui.graph.view2d.ExportCookie;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.windows.WindowManager;

public class ExportAsImageAction extends CookieAction<ExportCookie> {
    public ExportAsImageAction() {
        super(ExportCookie.class);
    }
        
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    public String getName() {
        return "Export Graph As Image";
    }
    
    @Override
    public void setEnabled(boolean newValue) {
        super.setEnabled(newValue);
    }
    
    protected String iconResource() {
        return "com/dalnono/elnero/reporting/resources/ExportImage.png";
    }
    
    protected void performAction(ExportCookie cookie) {
        // Determine the file types available
        Map<String, String> fileTypes = cookie.getFileTypes();
        JFileChooser fileChooser = new JFileChooser();
        // Hiding the "All Files" filter means every selectable filter is a
        // FileNameExtensionFilter, which the cast when reading the chosen filter relies on.
        fileChooser.setAcceptAllFileFilterUsed(false);

        // Add the file type filters
        Set<Map.Entry<String, String>> entrySet = fileTypes.entrySet();
            for(Map.Entry<String, String> typeEntry : entrySet) {
            // Map keys are treated as extensions and values as descriptions, so each entry gives a
            // filter with one extension; the map's iteration order sets the filter order.
            fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(typeEntry.getValue(), typeEntry.getKey()));
        }
        JLabel labelScale = new JLabel("Scale image:");
        // The five entries' indices 0 to 4 become scale factors 1 to 5 when exporting.
        JComboBox scaleComboBox = new JComboBox(new String[]{"100%", "200%", "300%", "400%", "500%"});
        labelScale.setAlignmentX(Component.LEFT_ALIGNMENT);
        scaleComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        JPanel docControlPanel = new JPanel();
        docControlPanel.setLayout(new BoxLayout(docControlPanel, BoxLayout.Y_AXIS));
        docControlPanel.add(labelScale);
        docControlPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        docControlPanel.add(scaleComboBox);
        docControlPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        JPanel temp = new JPanel(new BorderLayout());
        // NORTH keeps the label and combo box at the top of the accessory instead of stretching
        // them over its height.
        temp.add(docControlPanel, BorderLayout.NORTH);
        fileChooser.setAccessory(temp);
        
        // Perform the export and file save as required
        int returnVal = fileChooser.showSaveDialog(WindowManager.getDefault().getMainWindow());
        
        // Cancel or an error return skips the export without any message.
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            // Only the first extension is read, which is enough because each filter here was built
            // with one; with png chosen, "graph" becomes "graph.png" while "Graph.PNG" is kept,
            // since the check ignores case.
            String fileExtension = ((FileNameExtensionFilter) fileChooser.getFileFilter()).getExtensions()[0];

            // Correct the file extension as required
            if(!file.getName().toLowerCase().endsWith("." + fileExtension.toLowerCase()))
                file = new File(file.getPath() + "." + fileExtension);

            // The scale passed is the combo index plus one: choosing 300% (index 2) passes 3.
            try {
                // Save the file
                cookie.exportToFile(file, scaleComboBox.getSelectedIndex()+1);
                NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Image generated successfully.", NotifyDescriptor.INFORMATION_MESSAGE);
		DialogDisplayer.getDefault().notify(msg);
            } catch(IOException ex) {
                // Notify the user that the image could not be written
                NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Could not write to output file.\n" + ex.getMessage(), NotifyDescriptor.WARNING_MESSAGE);
		DialogDisplayer.getDefault().notify(msg);
            }
        }
    }
}
