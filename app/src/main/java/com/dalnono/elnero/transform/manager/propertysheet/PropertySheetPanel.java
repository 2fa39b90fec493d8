/*
 * Shows a property sheet for the selected transform nodes, with a toolbar whose check boxes switch
 * the popup, internal and read-only flags of the selected property. When the sheet reports a new
 * selected property, the panel wraps one TransformPropertyProxy per selected transform in a
 * ManagedPropertyAdapter. Each check box shows whether all of them have that flag and is enabled
 * only if all of them may change it. Clicking a box writes its state to every selected transform
 * and refreshes their node properties. The explorer manager is found lazily from the sheet, and
 * any change in the node selection clears the check boxes. The panel listens to the hub settings
 * only while it is shown.
 */
package com.dalnono.elnero.transform.manager.propertysheet;

import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.transform.manager.nodes.ManagedProperty;
import com.dalnono.elnero.transform.manager.nodes.TransformNode;
import com.dalnono.elnero.transform.manager.nodes.TransformPropertyProxy;
import com.dalnono.elnero.typing.editing.propertygrid.DisplayDescriptorProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.FeatureDescriptor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;

public class PropertySheetPanel extends JPanel
{
    private PropertySheetView _sheet = new PropertySheetView();
    private final JCheckBox _popup = new JCheckBox("Popup");
    private final JCheckBox _internal = new JCheckBox("Internal");
    private final JCheckBox _readonly = new JCheckBox("Read-only");
    private final JLabel _nameLabel = new JLabel("Property ID");
    private final JTextField _nameTextField = new JTextField();
    private ExplorerManager _explorer;
    private PropertyChangeListener _hubSettingsListener;
    private JToolBar _toolbar;
    
    public PropertySheetPanel()
    {
        initComponents();
        
        // The colours come from the look-and-feel keys of the property sheet, so the panel and
        // toolbar blend in with the sheet.
        Color bg = UIManager.getLookAndFeelDefaults().getColor("prop-sheet-bg");
        setBackground(bg);
        _toolbar.setBackground(bg);

        add(_sheet, BorderLayout.CENTER);
        
        _popup.setForeground(UIManager.getLookAndFeelDefaults().getColor("prop-sheet-set-fg"));
        _toolbar.add(_popup);
        
        _internal.setVisible(false);
        _toolbar.add(_internal);
        
        JPanel panel = new JPanel(new BorderLayout(2, 0));
        panel.setBorder(new EmptyBorder(2, 2, 2, 0));
        panel.add(_nameLabel, BorderLayout.WEST);
        panel.add(_nameTextField);
        _nameTextField.setEditable(false);
        _popup.setVisible(false);
        
        _sheet.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if("selectedFeatureDescriptor".equals(evt.getPropertyName()))
                {
                    // Any descriptor that is not a Node.Property, or a null value, clears the
                    // controls and hides the popup box.
                    if(evt.getNewValue() instanceof Node.Property)
                    {
                        Node.Property prop = (Node.Property) evt.getNewValue();
                        String name = prop.getName();
                        // The adapter is null when any selected transform lacks a property of this
                        // name, and then the check boxes are left disabled and unchecked.
                        selectedPropertyUpdated(getSelectedProperty(name));
                        _nameTextField.setText(name);
                        _popup.setVisible(true);
                    }
                    else
                    {
                        selectedPropertyUpdated(null);
                        _nameTextField.setText("");
                        _popup.setVisible(false);
                    }
                }
            }
        });
        _internal.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                internalChanged();
            }
        });
        _popup.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                popupChanged();
            }
        });
        _readonly.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                readonlyChanged();
            }
        });
        
        // Starts with every check box disabled and unchecked until a property is selected.
        selectedPropertyUpdated(null);
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        
        // Any settings change refreshes the sheet. The listener is added in addNotify and removed
        // in removeNotify, so the settings object holds the panel only while it is in a displayed
        // hierarchy.
        _hubSettingsListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                refreshSheet();
            }
        };
        HubSeedSettings.getDefault().addPropertyChangeListener(_hubSettingsListener);
    }

    @Override
    public void removeNotify()
    {
        super.removeNotify();
        
        HubSeedSettings.getDefault().removePropertyChangeListener(_hubSettingsListener);
        _hubSettingsListener = null;
    }

    /**
     * Builds one adapter over all selected transforms. For example, with three selected and the
     * second lacking "color", the method returns null at i = 1. It also returns null when nothing
     * is selected. The cast requires each value in getProperties() to be a
     * TransformPropertyDescriptor.
     */
    private ManagedProperty getSelectedProperty(String name)
    {
        TransformDefinition[] transforms = getSelectedTransforms();
        if (transforms.length > 0)
        {
            ManagedProperty[] props = new ManagedProperty[transforms.length];
            for (int i = 0; i < transforms.length; i++)
            {
                TransformPropertyDescriptor tpd = (TransformPropertyDescriptor) transforms[i].getProperties().get(name);
                if (tpd == null)
                {
                    return null;
                }
                
                props[i] = new TransformPropertyProxy(tpd, transforms[i]);
            }

            return new ManagedPropertyAdapter(props);
        }
        
        return null;
    }
    
    private ManagedProperty getSelectedProperty()
    {
        // Each change handler reads the sheet's current selection at click time rather than
        // caching it from the selection event.
        FeatureDescriptor fd = _sheet.getSelectedProperty();
        if(fd == null)
        {
            return null;
        }
        else
        {
            return getSelectedProperty(fd.getName());
        }
    }

    /**
     * Applies the popup box's state to every selected transform and refreshes; nothing happens
     * when no common property is selected.
     */
    private void popupChanged()
    {
        ManagedProperty property = getSelectedProperty();
        if(property != null)
        {
            property.setPopup(_popup.isSelected());
            refreshSheet();
        }
    }

    private void readonlyChanged()
    {
        ManagedProperty property = getSelectedProperty();
        if(property != null)
        {
            property.setReadonly(_readonly.isSelected());
            refreshSheet();
        }
    }

    private void internalChanged()
    {
        ManagedProperty property = getSelectedProperty();
        if(property != null)
        {
            property.setInternal(_internal.isSelected());
            refreshSheet();
        }
    }

    /**
     * Each definition comes from the node's lookup and is null if a node has none.
     */
    private TransformDefinition[] getSelectedTransforms()
    {
        TransformNode[] nodes = getSelectedNodes();
        TransformDefinition[] definitions = new TransformDefinition[nodes.length];
        for (int i = 0; i < nodes.length; i++)
        {
            definitions[i] = nodes[i].getLookup().lookup(TransformDefinition.class);
        }

        return definitions;
    }

    public TransformNode[] getSelectedNodes()
    {
        // System.arraycopy checks each element's type, so every selected node must be a
        // TransformNode or an ArrayStoreException is thrown.
        Node[] nodes = explorer().getSelectedNodes();
        TransformNode[] tNodes = new TransformNode[nodes.length];
        System.arraycopy(nodes, 0, tNodes, 0, nodes.length);
        return tNodes;
    }
   
    /**
     * The first call must happen once the panel is in a component hierarchy that provides an
     * ExplorerManager, because find walks up from the sheet. Because the result is cached, the
     * listener is added only once.
     */
    private ExplorerManager explorer() 
    {
        if (_explorer == null) 
        {
            _explorer = ExplorerManager.find(_sheet);
            _explorer.addPropertyChangeListener(new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    if (ExplorerManager.PROP_SELECTED_NODES.equals(evt.getPropertyName()))
                    {
                        // A new node selection invalidates the chosen property, so the check boxes
                        // are reset.
                        selectedPropertyUpdated(null);
                    }
                }
            });
        }
        
        return _explorer;
    }

    /**
     * Because forceAllRefresh is true, every selected node recomputes its properties, so values
     * that depend on the changed flags are redrawn.
     */
    private void refreshSheet()
    {
        FeatureDescriptor fd = _sheet.getSelectedProperty();
        boolean forceAllRefresh = true;
        if(!forceAllRefresh && fd instanceof DisplayDescriptorProperty)
        {
            DisplayDescriptorProperty ddp = (DisplayDescriptorProperty) fd;
            ddp.refresh();
            _sheet.repaint();
        }
        else
        {
            TransformNode[] nodes = getSelectedNodes();
            for(TransformNode node : nodes)
            {
                node.refreshProperties();
            }
        }
        if(fd instanceof DisplayDescriptorProperty)
        {
        }
    }

    /**
     * A null argument disables and clears all three boxes. Otherwise the enabled state comes from
     * the canChange methods, with the internal box governed by canChangeVisibility, and the
     * checked state comes from the matching getters.
     */
    private void selectedPropertyUpdated(ManagedProperty property)
    {
        if (property == null)
        {
            _internal.setEnabled(false);
            _popup.setEnabled(false);
            _readonly.setEnabled(false);
            
            _internal.setSelected(false);
            _readonly.setSelected(false);
            _popup.setSelected(false);
        }
        else
        {
            _internal.setEnabled(property.canChangeVisibility());
            _popup.setEnabled(property.canChangePopup());
            _readonly.setEnabled(property.canChangeReadonly());

            _internal.setSelected(property.isInternal());
            _readonly.setSelected(property.isReadonly());
            _popup.setSelected(property.isPopup());
        }
    }
    
    
    private void initComponents()
    {
        // The toolbar is fixed to the bottom edge and cannot be dragged out.
        _toolbar = new JToolBar();
        
        setMinimumSize(new java.awt.Dimension(100, 100));
        setPreferredSize(new java.awt.Dimension(290, 380));
        setLayout(new java.awt.BorderLayout());

        _toolbar.setFloatable(false);
        _toolbar.setRollover(true);
        add(_toolbar, java.awt.BorderLayout.PAGE_END);

    }
}
