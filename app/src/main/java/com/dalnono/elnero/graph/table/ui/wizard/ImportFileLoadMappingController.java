/*
 * Shows a wizard page that pairs a choice between a new and a saved mapping configuration with the
 * file chooser of an embedded ImportFileController, which does all file checking. While the panel
 * is in a displayed hierarchy it listens to the default MappingRegistry. It refills the
 * saved-mappings combo, sorted by TabularGraphSavedDateComparator, on every added, removed or
 * updated entry. On validation the selected saved mapping, or null for a new one, is handed to the
 * inner controller before its validate runs. Settings reads and stores are forwarded to the inner
 * controller.
 */
package com.dalnono.elnero.graph.table.ui.wizard;

import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.io.impl.DefaultTabularGraph;
import com.dalnono.elnero.graph.table.io.impl.TabularGraphSavedDateComparator;
import com.dalnono.elnero.graph.table.ui.manager.ShowMappingManagerAction;
import com.dalnono.elnero.typing.descriptor.RegistryEvent;
import com.dalnono.elnero.typing.descriptor.RegistryListener;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;

public class ImportFileLoadMappingController extends ValidatingController<JPanel> implements WizardDescriptor.ValidatingPanel
{
    /**
     * Built with the no-argument constructor, so multi-selection is enabled.
     */
    private final ImportFileController _importFileController = new ImportFileController();
    private JRadioButton _newMapping;
    private JRadioButton _existingMapping;
    private JComboBox _savedMappingsComboBox;
    private JButton _manageMappingsButton;
    /**
     * A single listener instance is kept so the remove in ancestorRemoved matches the add in
     * ancestorAdded.
     */
    private final RegistryListener _listener;

    public ImportFileLoadMappingController()
    {
        setName(_importFileController.getName());
        setDescription("First choose whether you want to create a new mapping configuration or load a saved one. Then choose the table structured file or files to import from your file system.");
        // The replace turns the resource name into ImportTabularGraph48.png.
        setImage(ImageUtilities.loadImage("com/dalnono/elnero/graph/table/ui/resources/ImportTabularGraph.png".replace(".png", "48.png")));
        setBackgroundColor(new JPanel().getBackground());
        
        _listener = new RegistryListener() {

            @Override
            public void typeAdded(RegistryEvent event)
            {
                refreshSavedMappings();
            }

            @Override
            public void typeRemoved(RegistryEvent event)
            {
                refreshSavedMappings();
            }

            @Override
            public void typeUpdated(RegistryEvent event)
            {
                refreshSavedMappings();
            }
        };
    }
    
    @Override
    protected JPanel createComponent()
    {
        final JPanel importLoadPanel = new JPanel();
        importLoadPanel.setLayout(new BorderLayout());         
        
        final JPanel mappingConfigPanel = new JPanel(new BorderLayout());
        mappingConfigPanel.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(),"Mapping Configuration"));
        
        _savedMappingsComboBox = new JComboBox();
        final ButtonGroup mappingConfButtonGroup = new ButtonGroup();

        _newMapping = new JRadioButton("New");
        _existingMapping = new JRadioButton("Saved");
        // Keeps the combo enabled only while "Saved" is selected.
        _existingMapping.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e)
            {
                if(e.getStateChange() == ItemEvent.SELECTED)
                {
                    _savedMappingsComboBox.setEnabled(true);
                }
                else
                {
                    _savedMappingsComboBox.setEnabled(false);
                }
            }
        });
        // Selecting after the listener is attached fires SELECTED, which enables the combo.
        // refreshSavedMappings switches to "New" when no saved mappings exist.
        _existingMapping.setSelected(true);

        // The group makes "New" and "Saved" mutually exclusive.
        mappingConfButtonGroup.add(_newMapping);
        mappingConfButtonGroup.add(_existingMapping);

        _manageMappingsButton = new JButton("Manage");
        _manageMappingsButton.addActionListener(new ShowMappingManagerAction());
                
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(_manageMappingsButton);
        
        // Lays out one row: "New" in column 0, "Saved" in column 1, and the combo in column 2,
        // widened by ipadx 90.
        final JPanel optionPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 6, 0, 0);
        optionPanel.add(_newMapping, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        optionPanel.add(_existingMapping, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 90;
        gridBagConstraints.insets = new Insets(0, 12, 0, 0);
        optionPanel.add(_savedMappingsComboBox, gridBagConstraints);
        
        mappingConfigPanel.add(optionPanel, BorderLayout.WEST);
        mappingConfigPanel.add(buttonPanel, BorderLayout.EAST);
        
        final JPanel importFilePanel = new JPanel(new BorderLayout());
        importFilePanel.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(),"Input File"));
        final Component fileComponent = _importFileController.getComponent();
        // Lets the embedded chooser accept several files whenever the component is a JFileChooser.
        if(fileComponent instanceof JFileChooser) 
        {
            ((JFileChooser) fileComponent).setMultiSelectionEnabled(true); 
        } 
        importFilePanel.add(fileComponent);
        
        importLoadPanel.add(mappingConfigPanel, BorderLayout.NORTH);
        importLoadPanel.add(importFilePanel);
        
        // Registry events reach this page only while the panel sits in a displayed hierarchy. Each
        // time it is added, the combo is refreshed to catch changes made while it was away.
        importLoadPanel.addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorAdded(AncestorEvent event)
            {
                MappingRegistry registry = MappingRegistry.getDefault();
                registry.addListener(_listener);
                refreshSavedMappings();
            }

            @Override
            public void ancestorRemoved(AncestorEvent event)
            {
                MappingRegistry registry = MappingRegistry.getDefault();
                registry.removeListener(_listener);
            }

            @Override
            public void ancestorMoved(AncestorEvent event) { }
        });
        
        return importLoadPanel;
    }
    
    protected void readSettings(WizardDescriptor settings)
    {
        // The cast to Object selects the Object-typed overload rather than
        // readSettings(WizardDescriptor).
        _importFileController.readSettings((Object) settings);
    }

    protected void storeSettings(WizardDescriptor settings)
    {
        _importFileController.storeSettings((Object) settings);
        // The flag is set to false on every store from this page.
        settings.putProperty("hasEntitiesbeenAutoDetected", false);
    }
    
    public void validate() throws WizardValidationException
    {
        // An index of -1 means no saved mapping is selected, so the else branch treats the import
        // as a new mapping.
        if(_existingMapping.isSelected() && _savedMappingsComboBox.getSelectedIndex() != -1)
        {
            // Looks up the registry entry by the combo item's toString and passes a new
            // DefaultTabularGraph built from it. setTabularGraph then marks it as existing for the
            // inner validate.
            final TabularGraph selectedTabularGraphCopy = new DefaultTabularGraph(MappingRegistry.getDefault().get(_savedMappingsComboBox.getSelectedItem().toString()));
            _importFileController.setTabularGraph(selectedTabularGraphCopy);
        }
        else
        {
            // Null makes the inner validate create a fresh mapping.
            _importFileController.setTabularGraph(null);
        }
        
        _importFileController.validate();
    }
    
    /**
     * Rebuilds the combo on the event dispatch thread. From other threads it blocks on
     * invokeAndWait, and it runs directly when already on that thread. Interruption and exceptions
     * from the runnable are ignored.
     */
    private void refreshSavedMappings()
    {
        try
        {
            Runnable runnable = new Runnable() {

                @Override
                public void run()
                {
                    ArrayList allMappings = getSortedMappings(MappingRegistry.getDefault());

                    // A DefaultComboBoxModel built from a non-empty array selects its first item,
                    // which the name match below may override.
                    ComboBoxModel cbmodel = new DefaultComboBoxModel(allMappings.toArray());
                    _savedMappingsComboBox.setModel(cbmodel);

                    if(_savedMappingsComboBox.getItemCount() > 0)
                    {
                        _manageMappingsButton.setEnabled(true);
                        _existingMapping.setEnabled(true);
                        // Reselects the mapping last handed to the inner controller by matching
                        // names. For example, if that mapping's name matches the item at index 2,
                        // index 2 is selected.
                        TabularGraph tg = _importFileController.getTabularGraph();
                        if(tg != null)
                        {
                            for(int i=0; i<_savedMappingsComboBox.getItemCount(); i++)
                            {
                                // The cast relies on getSortedMappings filling the model with
                                // TabularGraph items only.
                                TabularGraph item = (TabularGraph)_savedMappingsComboBox.getItemAt(i);
                                if(item.getName().equals(tg.getName()))
                                {
                                    _savedMappingsComboBox.setSelectedIndex(i);
                                    break;
                                }
                            }
                        }
                    }
                    else
                    {
                        // With no saved mappings, the page forces "New" and disables "Saved", the
                        // combo and the Manage button.
                        _manageMappingsButton.setEnabled(false);
                        _newMapping.setSelected(true);
                        _existingMapping.setSelected(false);
                        _existingMapping.setEnabled(false);    
                        _savedMappingsComboBox.setEnabled(false);
                    }
                }
            };

            if(!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeAndWait(runnable);
            }
            else
            {
                runnable.run();
            }
        }
        catch (InterruptedException ex) { }
        catch (InvocationTargetException ex) { }
    }

    /**
     * Sorts a new list built from the registry's contents, so the registry's own collection is not
     * reordered here.
     */
    private static ArrayList<TabularGraph> getSortedMappings(MappingRegistry registry)
    {
        ArrayList<TabularGraph> list = new ArrayList<TabularGraph>(registry.getAll());
        Collections.sort(list, new TabularGraphSavedDateComparator());
        
        return list;
    }
    
    public HelpCtx getHelp()
    {
       return HelpCtx.DEFAULT_HELP;
    }
}
