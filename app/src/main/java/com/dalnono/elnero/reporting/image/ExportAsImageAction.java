/*
 * Exports the active graph to an image file the user picks. The export cookie supplies the file
 * types, and a scale combo sits beside the save dialog. The chosen filter's first extension is
 * added to the name when it is missing. The width comes from the world rectangle of the view
 * control of the activated top component's GraphView. WindowUtil shows a wait cursor during the
 * export, and the finally block hides it again. An IOException turns into a warning dialog.
 */
package com.dalnono.elnero.reporting.image;

import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.actions.CookieAction;
import com.dalnono.elnero.ui.graph.view2d.ExportCookie;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import dalrarel.A.J.U;

public class ExportAsImageAction extends CookieAction<ExportCookie>
{
    public ExportAsImageAction()
    {
        super(ExportCookie.class);
    }

    public HelpCtx getHelpCtx()
    {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public String getName()
    {
        return "Export Graph As Image";
    }

    @Override
    public void setEnabled(boolean newValue) {
        super.setEnabled(newValue);
    }

    @Override
    protected String iconResource()
    {
        return "com/dalnono/elnero/reporting/resources/ExportImage.png";
    }

    @Override
    protected void performAction(ExportCookie cookie)
    {
        // Each key is an extension and each value is its description, giving one filter per entry
        // in the map's iteration order.
        Map<String, String> fileTypes = cookie.getFileTypes();

        JFileChooser fc = new JFileChooser();
        // Turning off "All Files" means the current filter is one of the loop's
        // FileNameExtensionFilters, which the cast further down relies on.
        fc.setAcceptAllFileFilterUsed(false);
        for(Map.Entry<String, String> fileType : fileTypes.entrySet())
        {
            String ext = fileType.getKey();
            String desc = fileType.getValue();

            FileFilter filter = new FileNameExtensionFilter(desc, ext);
            fc.addChoosableFileFilter(filter);
        }

        final JLabel scaleImageLabel = new JLabel("Scale image:");
        // The five entries have indices 0 to 4 and map to factors 1 to 5.
        final JComboBox scaleImageCombo = new JComboBox(new String[]{
                "100%",
                "200%",
                "300%",
                "400%",
                "500%",
        });

        // Both components use alignment 0 so the Y_AXIS BoxLayout lines them up on the left edge.
        // Mixed alignments would shift one of them sideways.
        scaleImageLabel.setAlignmentX(0f);
        scaleImageCombo.setAlignmentX(0f);

        JPanel paramsPanel = new JPanel();
        paramsPanel.setLayout(new BoxLayout(paramsPanel, BoxLayout.Y_AXIS));
        paramsPanel.add(scaleImageLabel);
        paramsPanel.add(Box.createRigidArea(new Dimension(0,5)));
        paramsPanel.add(scaleImageCombo);
        paramsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Putting the panel at NORTH keeps it at the top at its natural height instead of
        // stretching it over the whole accessory area.
        JPanel accessory = new JPanel(new BorderLayout());
        accessory.add(paramsPanel, BorderLayout.NORTH);
        fc.setAccessory(accessory);

        int ret = fc.showSaveDialog(WindowManager.getDefault().getMainWindow());
        if (ret == JFileChooser.APPROVE_OPTION)
        {
            File file = fc.getSelectedFile();
            FileNameExtensionFilter filter = (FileNameExtensionFilter)fc.getFileFilter();
            // Only the filter's first extension is used, so the name "graph" with a "png" filter
            // becomes "graph.png".
            String ext = filter.getExtensions()[0];
            if(!file.getName().toLowerCase().endsWith("." + ext.toLowerCase()))
            {
                file = new File(file.getPath() + "." + ext);
            }

            try
            {
                WindowUtil.showWaitCursor();
                // combo index 0 is 100%, so the scale factor is index + 1; the cookie takes the
                // image width, which is the graph's width at that scale
                U view = (U) TopComponent.getRegistry().getActivated().getLookup().lookup(GraphView.class).getViewControl();
                // With a world rectangle 800 wide and "300%" chosen (index 2), the width passed is
                // 800 * 3 = 2400.
                cookie.exportToFile(file, view.getWorldRect().width * (scaleImageCombo.getSelectedIndex() + 1), false, null);
                NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Image generated successfully.", NotifyDescriptor.INFORMATION_MESSAGE);
                DialogDisplayer.getDefault().notify(msg);
            }
            catch (IOException ex)
            {
                // The exception's message goes on a new line after the fixed text.
                NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Could not write to output file.\n" + ex.getMessage(), NotifyDescriptor.WARNING_MESSAGE);
                DialogDisplayer.getDefault().notify(msg);
            }
            finally
            {
                // This runs in finally, so the cursor is hidden even if the lookup, the cast or
                // the export throws.
                WindowUtil.hideWaitCursor();
            }
        }
    }
}
