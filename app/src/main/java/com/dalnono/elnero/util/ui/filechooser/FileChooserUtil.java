/*
 * Helpers for save dialogs built on JFileChooser: extra labelled fields added to the chooser's
 * bottom panel, extension handling, a remembered directory, and save validation. The field helpers
 * need the chooser's south panel to hold a labelled panel, a Box.Filler and another labelled panel
 * at indices 0 to 2. They put the new labels and the chooser's own two labels into one
 * LabelGroupWithBackground group. mustSave checks writability and confirms overwrites through
 * dialogs before a save goes ahead.
 */
package com.dalnono.elnero.util.ui.filechooser;

import com.dalnono.elnero.util.ui.components.LabelGroupWithBackground;
import com.dalnono.elnero.util.ui.components.MatteBorderLeft;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;

public final class FileChooserUtil {

    /**
     * Property-change name whose events make SaveValidationFileChooser run mustSave.
     */
    public static final String APPROVE_SELECTION_CUSTOM = "ApproveSelection_Custom";
    
    private FileChooserUtil() {
    }

    public static ArrayList<LabelGroupWithBackground> addAdditionalFieldsToChooser(final JFileChooser chooser, final String[] labels, final JComponent[] components) {
        final ArrayList<LabelGroupWithBackground> labelGrouping;

        // Returns null and changes nothing when either array is null, labels is empty or the
        // lengths differ.
        if (labels == null || components == null || labels.length == 0 || labels.length != components.length) {
            return null;
        }

        // The new rows go after the three existing components, so two labels give filler, row,
        // filler, row at indices 3 to 6.
        int addIndex = 3;

        labelGrouping = new ArrayList<>();

        final BorderLayout bl = (BorderLayout) chooser.getLayout();
        final JPanel southPanel = (JPanel) bl.getLayoutComponent(BorderLayout.SOUTH);

        final Component[] comps = southPanel.getComponents();

        addAdditionalFieldsToChooser(comps, southPanel, labelGrouping, labels, components, addIndex);

        // The returned list can be passed to addAdditionalFieldsGroupToChooser so later fields
        // join the same group.
        LabelGroupWithBackground.groupLabels(labelGrouping.toArray(new LabelGroupWithBackground[labelGrouping.size()]));

        return labelGrouping;
    }

    /**
     * Adds the fields as one titled group with a left border, placed at addIndex in the south
     * panel after a copy of the existing filler. An addIndex of 3 puts the filler at 3 and the
     * group at 4, right after the built-in rows.
     */
    public static void addAdditionalFieldsGroupToChooser(final JFileChooser chooser, final String groupName, int addIndex, final ArrayList<LabelGroupWithBackground> labelGrouping, final String[] labels, final JComponent[] components) {
        if (labels == null || components == null || labels.length == 0 || labels.length != components.length) {
            return;
        }

        final JPanel container = new JPanel();
        container.setLayout(new javax.swing.BoxLayout(container, javax.swing.BoxLayout.Y_AXIS));
        final TitledBorder border = new TitledBorder(groupName);

        border.setBorder(new MatteBorderLeft(
                UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"),
                UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor")));
        container.setBorder(border);

        final BorderLayout bl = (BorderLayout) chooser.getLayout();
        final JPanel southPanel = (JPanel) bl.getLayoutComponent(BorderLayout.SOUTH);

        final Component[] comps = southPanel.getComponents();

        Box.Filler filter = (Box.Filler) comps[1];
        filter = new Box.Filler(filter.getMinimumSize(), filter.getPreferredSize(), filter.getMaximumSize());
        southPanel.add(filter, addIndex++);

        // Rows fill the container from its index 0, and labelGrouping gets the chooser's two
        // labels only if it arrives empty.
        addAdditionalFieldsToChooser(comps, container, labelGrouping, labels, components, 0);

        southPanel.add(container, addIndex);

        LabelGroupWithBackground.groupLabels(labelGrouping.toArray(new LabelGroupWithBackground[labelGrouping.size()]));
    }

    /**
     * Each label becomes a BorderLayout row, with the label WEST and the component CENTER, after a
     * fresh copy of the chooser's filler. Rows are inserted at consecutive indices from addIndex.
     * The casts need comps[0] and comps[2] to be panels whose first child is a
     * LabelGroupWithBackground.
     */
    private static void addAdditionalFieldsToChooser(final Component[] comps, final JPanel container, final ArrayList<LabelGroupWithBackground> labelGrouping, final String[] labels, final JComponent[] components, int addIndex) {
        // Adding the chooser's labels only when the list is empty keeps repeated calls on one list
        // from adding them twice.
        if (labelGrouping.isEmpty()) {
            //First label of both existing panels joins the group
            labelGrouping.add((LabelGroupWithBackground) ((JPanel) comps[0]).getComponents()[0]);
            labelGrouping.add((LabelGroupWithBackground) ((JPanel) comps[2]).getComponents()[0]);
        }

        Box.Filler filter = (Box.Filler) comps[1];
        for (int i = 0; i < labels.length; i++) {
            final JPanel panel = new JPanel(new BorderLayout());
            final JComponent component = components[i];
            final LabelGroupWithBackground label = new LabelGroupWithBackground(labels[i]);

            labelGrouping.add(label);

            label.setLabelFor(component);

            panel.add(label, BorderLayout.WEST);
            panel.add(component, BorderLayout.CENTER);

            // A Swing component has only one parent, so each row needs its own filler; reusing one
            // would move it instead of adding spacing.
            filter = new Box.Filler(filter.getMinimumSize(), filter.getPreferredSize(), filter.getMaximumSize());

            container.add(filter, addIndex++);
            container.add(panel, addIndex++);
        }
    }

    public static String getFileExtension(final FileNameExtensionFilter fileFilter) {
        // Only the filter's first extension is used, for example csv for a filter built with csv
        // and txt.
        return fileFilter.getExtensions()[0];
    }

    public static File addExtenstionIfMissing(File file, final String extension) {
        // The check ignores case: report.CSV with csv is kept, report becomes report.csv, and
        // report.csv.bak becomes report.csv.bak.csv.
        if (!file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
            file = new File(file.getPath() + "." + extension);
        }

        return file;
    }

    /**
     * Will check if the file exists, if it does ask the user, and after asking return true/false for ok/cancel
     *
     * @param fileChooser
     * @return True if the file is safe to save, false otherwise
     */
    public static boolean mustSave(final JFileChooser fileChooser) {
        File file = fileChooser.getSelectedFile();
        // error stays null on success. It becomes empty text for a declined overwrite, which
        // returns false with no message, or it holds the text to show.
        String error = null;

        if (file == null) {
            error = "Please choose a file name";
        } else if (file.isDirectory()) {
        } else if (file.getName() == null || file.getName().trim().isEmpty()) {
            error = "Please choose a file name";
        } else {
            final FileFilter fileFilter = fileChooser.getFileFilter();

            // The filter's first extension is added before the checks, so report with a csv filter
            // is tested as report.csv.
            if (fileFilter != null && fileFilter instanceof FileNameExtensionFilter) {
                final String extension = FileChooserUtil.getFileExtension((FileNameExtensionFilter) fileFilter);

                file = FileChooserUtil.addExtenstionIfMissing(file, extension);
            }

            if (file.exists()) {
                if (!file.canWrite()) {
                    error = "The selected file is not writable";
                } else {
                    //file exists and is writable
                    final NotifyDescriptor descriptor = new NotifyDescriptor.Confirmation("The file already exists. Do you want to overwrite it?", "File Exists", NotifyDescriptor.OK_CANCEL_OPTION);

                    // Any answer but OK, including closing the dialog, counts as declining.
                    if (DialogDisplayer.getDefault().notify(descriptor) != NotifyDescriptor.OK_OPTION) {
                        error = "";
                    }
                }
            } else {
                try {
                    //Create the file and delete it again to check that
                    //the directory is writable

                    if (file.createNewFile()) {
                        file.delete();
                    } else {
                        // createNewFile returns false when the name already exists, and that case
                        // gets the same message.
                        error = "The directory is not writable";
                    }
                } catch (IOException ex) {
                    //if creating the file failed, we can't write into the containing folder
                    error = "The directory is not writable";
                }
            }
        }

        // Only non-empty text is shown, so a declined overwrite ends quietly.
        final boolean showError = error != null && !error.isEmpty();

        if (showError) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(error, NotifyDescriptor.INFORMATION_MESSAGE));
        }

        return error == null;
    }

    public static void setDirectoryAndFile(final Preferences prefs, final String dirPref, final JFileChooser fileChooser, final String fileName) {
        // With no stored directory, the chooser's current directory is left as it is. A failure to
        // set it is logged, and the file name is still applied.
        final String dir = prefs.get(dirPref, null);

        if (dir != null) {
            try {
                fileChooser.setCurrentDirectory(new File(dir));
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        fileChooser.setSelectedFile(new File(fileName));
    }
}
