package com.dalnono.elnero.util.ui.filechooser;

import com.dalnono.elnero.util.ui.components.LabelGroupWithBackground;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;

public final class FileChooserUtil {

    
    public static final String APPROVE_SELECTION_CUSTOM = "ApproveSelection_Custom";
    
    private FileChooserUtil(){
        // private constructor to prevent instantiation
    }
    
    /**
     * Add a one or more custom fields to the current layout of the JFileChooser
     * Each label/component pair will be on a single row
     * 
     * This only adds to the "bottom" of the layout. If the layout changes to move the bottom panel then this will not show.
     * 
     * To be able to access the values of the custom fields you'll need to register a listener against the file chooser. The field values are not going to
     * be set on any specific property of the File
     * @param chooser The file chooser to add additional UI elements to
     * @param labels The labels for the new elements
     * @param components The components to display on the dialog
     */
    public static void addAdditionalFieldsToChooser(JFileChooser chooser, String[] labels, JComponent[] components){
        // nothing to add unless every label has a matching component
        if( null == labels || 
            null == components || 
            0 == labels.length || 
            labels.length != components.length )
            return;
        
        // JFileChooser adds it's children on to JPanel's. I haven't found a nice way to interrogate
        //    those contexts and find things so for the purpose of this exercise I'm just putting my 
        //    fields on to the south panel of the file chooser.
        
        int addIndex = 3; // I know I'm putting myself after 3 components (including a label at 0 position) so I'll do a pseudo add to the end. If this changes then this will need ot be changed
        
        // The two existing label groups of the chooser are collected together with the new labels,
        // so that groupLabels can line them all up as one set.
        ArrayList<LabelGroupWithBackground> labelGrouping = new ArrayList<>(); // use a list so I can combine
        
        // These casts and indexes assume the chooser's south panel holds a panel, then a
        // Box.Filler, then a panel, each panel having a LabelGroupWithBackground first. Any other
        // layout throws a ClassCastException or an ArrayIndexOutOfBoundsException.
        BorderLayout bl = (BorderLayout)chooser.getLayout();
        JPanel southPanel = (JPanel)bl.getLayoutComponent("South");
        Component[] comps = southPanel.getComponents();
        
        labelGrouping.add( (LabelGroupWithBackground)((JPanel)comps[0]).getComponents()[0]);
        labelGrouping.add( (LabelGroupWithBackground)((JPanel)comps[2]).getComponents()[0]);
        
        Box.Filler filter = (Box.Filler) comps[1];
        
        for(int i = 0; i < labels.length; ++i){
            JPanel panel = new JPanel(new BorderLayout());
            JComponent component = components[i];
            
            LabelGroupWithBackground label = new LabelGroupWithBackground(labels[i]);
            labelGrouping.add(label);
        
            label.setLabelFor(component);
            panel.add(label, BorderLayout.WEST);
            panel.add(component, BorderLayout.CENTER);


            // Each new row gets a fresh filler copying the sizes of the existing one, so the
            // spacing matches. A component instance can only sit in one container position, which
            // is why it is not reused.
            filter = new Box.Filler(filter.getMinimumSize(), filter.getPreferredSize(), filter.getMaximumSize());
            // Inserting at 3, 4, 5 and so on puts each filler and row after the first three
            // existing children. For two fields they land at 3 to 6.
            southPanel.add(filter, addIndex++);
            southPanel.add(panel, addIndex++);
        }
        
        LabelGroupWithBackground.groupLabels(labelGrouping.toArray(new LabelGroupWithBackground[labelGrouping.size()]));
    }
    

    public static void setDirectoryAndFile(Preferences prefs, String dirPref, JFileChooser fileChooser, String fileName) {
        String dir = prefs.get(dirPref, null);
        if (dir != null) {
            try {
                // An unusable saved directory is only logged. The selected file is still set
                // either way.
                fileChooser.setCurrentDirectory(new File(dir));
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        fileChooser.setSelectedFile(new File(fileName));
    }
    
    public static String getFileExtension(FileNameExtensionFilter fileFilter) {        
        // Only the filter's first extension is used. A filter built with extensions "jpg" and
        // "jpeg" yields "jpg".
        String extension = fileFilter.getExtensions()[0];
        return extension;
    }
    
    public static File addExtenstionIfMissing(File file, String extension) {        
        // The comparison ignores case, so "a.JPG" with the extension "jpg" is left unchanged,
        // while "a" becomes "a.jpg".
        if (!file.getName().toLowerCase().endsWith("."+extension.toLowerCase())) {
            file = new File(file.getPath() + "." + extension);            
        }
        return file;
    }
    
    public static boolean mustSave(JFileChooser fileChooser) {
        File file = fileChooser.getSelectedFile();
        String error = null;
        if (file == null) {            
            error = "Please choose a file name";
        } else if (!file.isDirectory()) {
            if (file.getName() == null || file.getName().trim().isEmpty()) {
                error = "Please choose a file name";
            } else {
                FileFilter fileFilter = fileChooser.getFileFilter();                
                if (fileFilter != null && fileFilter instanceof FileNameExtensionFilter) {
                    String extension = FileChooserUtil.getFileExtension((FileNameExtensionFilter)fileFilter);                    
                    file = FileChooserUtil.addExtenstionIfMissing(file, extension);
                }                                
                // The existence and overwrite checks apply to the name with the extension added,
                // since that is the file a later save would produce.
                if(file.exists()) {
                    if (!file.canWrite()) {
                        error = "The selected file is not writable";
                    } else {
                        NotifyDescriptor descriptor = new NotifyDescriptor.Confirmation(
                                "The file already exists. Do you want to overwrite it?",
                                "File Exists",
                                NotifyDescriptor.OK_CANCEL_OPTION);
                        if (DialogDisplayer.getDefault().notify(descriptor) != NotifyDescriptor.OK_OPTION) {
                            // An empty error means the user declined to overwrite. Saving is
                            // blocked, but no message is shown.
                            error = "";
                        }
                    }
                } else {
                    try {
                        // Writability of the directory is tested by creating the file and then
                        // deleting it straight away.
                        if(file.createNewFile()){
                            file.delete();
                        }else{
                            error = "The directory is not writable";
                        }
                        
                    } catch (IOException ex) {
                         error = "The directory is not writable";
                    }                    
                }
            }
        }
        boolean showError = error != null && !error.isEmpty();
        if (showError) {
                        DialogDisplayer.getDefault().notify( new NotifyDescriptor.Message(error, NotifyDescriptor.INFORMATION_MESSAGE));
                    }
        // True only when no error of any kind was set, including the silent overwrite refusal.
        return error == null;
    }
}
