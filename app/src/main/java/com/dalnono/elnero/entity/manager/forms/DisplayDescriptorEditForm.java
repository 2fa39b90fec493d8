package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.DialogDisplayer;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.propertysheet.PropertySheetView;
import org.openide.explorer.view.ListView;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;

/**
 * Form listing the properties of an entity type. A property is edited in the sheet beside the
 * list; properties can be added through the new property dialog and removed.
 */
public class DisplayDescriptorEditForm extends JPanel implements ExplorerManager.Provider
{
    /**
     * ListView and PropertySheetView find this manager by looking up their parents for an
     * ExplorerManager.Provider. This form must therefore contain them.
     */
    private final ExplorerManager _manager = new ExplorerManager();
    private final List<DisplayDescriptor> _properties = new ArrayList<DisplayDescriptor>();
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);
    private final JButton _remove = new JButton("Remove");

    public DisplayDescriptorEditForm()
    {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout(0, 5));
        add(new JLabel("Add, remove or edit the properties of this entity type:"), BorderLayout.NORTH);

        JPanel body = new JPanel(new GridLayout(1, 2, 5, 0));
        body.add(new ListView());
        body.add(new PropertySheetView());
        add(body, BorderLayout.CENTER);

        JButton add = new JButton("Add...");
        add.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                addProperty();
            }
        });
        _remove.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                removeSelected();
            }
        });
        // The button stays disabled until a node is selected. The listener below keeps it in step
        // with the selection.
        _remove.setEnabled(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        buttons.add(add);
        buttons.add(_remove);
        add(buttons, BorderLayout.SOUTH);

        _manager.addPropertyChangeListener(evt ->
        {
            if(ExplorerManager.PROP_SELECTED_NODES.equals(evt.getPropertyName()))
                _remove.setEnabled(_manager.getSelectedNodes().length > 0);
        });
    }

    @Override
    public ExplorerManager getExplorerManager()
    {
        return _manager;
    }

    public void addChangeListener(ChangeListener listener)
    {
        _changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        _changeSupport.removeChangeListener(listener);
    }

    /**
     * Shows a working copy of the list; the descriptors themselves are shared and edited in
     * place by the property sheet.
     */
    public void setProperties(List<DisplayDescriptor> properties)
    {
        _properties.clear();
        _properties.addAll(properties);
        refresh();
    }

    public List<DisplayDescriptor> getProperties()
    {
        // This returns a copy, so callers cannot change the form's list. The descriptors
        // themselves are shared.
        return new ArrayList<DisplayDescriptor>(_properties);
    }

    private void refresh()
    {
        // The nodes are rebuilt from scratch, and replacing the root drops the old selection.
        Children.Array children = new Children.Array();
        for(DisplayDescriptor property : _properties)
        {
            children.add(new Node[] { new DisplayDescriptorNode(property) });
        }
        _manager.setRootContext(new AbstractNode(children));
        // This fires after every refresh, setProperties included, so the controller validates each
        // change.
        _changeSupport.stateChanged(new ChangeEvent(this));
    }

    private void addProperty()
    {
        NewDisplayDescriptorController controller = new NewDisplayDescriptorController();
        EditDialogDescriptor dialog = new EditDialogDescriptor("New Property", controller);
        // Any answer other than finish leaves the list unchanged.
        if(DialogDisplayer.getDefault().notify(dialog) == EditDialogDescriptor.FINISH_OPTION)
        {
            // The type, name and display name come from the dialog properties under
            // NewDisplayDescriptorController's keys.
            TypeDescriptor type = (TypeDescriptor)dialog.getProperty(NewDisplayDescriptorController.PROP_TYPE);
            DisplayDescriptor property = new DisplayDescriptor(type.getType(), (String)dialog.getProperty(NewDisplayDescriptorController.PROP_NAME));
            property.setDisplayName((String)dialog.getProperty(NewDisplayDescriptorController.PROP_DISPLAY_NAME));
            _properties.add(property);
            refresh();
            // This must come after refresh, which replaces the nodes. The nodes follow _properties
            // order, so the last one is the new property.
            selectLast();
        }
    }

    private void selectLast()
    {
        Node[] nodes = _manager.getRootContext().getChildren().getNodes();
        if(nodes.length > 0)
        {
            try
            {
                _manager.setSelectedNodes(new Node[] { nodes[nodes.length - 1] });
            }
            catch(PropertyVetoException ex)
            {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    private void removeSelected()
    {
        for(Node node : _manager.getSelectedNodes())
        {
            // remove deletes the first equal descriptor. A node with no DisplayDescriptor in its
            // lookup removes nothing.
            _properties.remove(node.getLookup().lookup(DisplayDescriptor.class));
        }
        // There is one refresh after all removals, not one per node.
        refresh();
    }
}
