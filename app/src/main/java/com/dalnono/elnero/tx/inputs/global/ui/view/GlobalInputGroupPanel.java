/*
 * Builds a collapsible section for one group of global transform inputs, with a header control
 * above a form of editors for the group's inputs. The constructor turns the group's descriptors
 * into a display descriptor list. It then has the form component factory build editors bound to
 * the global inputs repository's data source, and places them in a JXCollapsiblePane. The header
 * is driven by that pane's own toggle action, and the colors come from look-and-feel defaults.
 */
package com.dalnono.elnero.tx.inputs.global.ui.view;

import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputDescriptor;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputGroup;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInputsRepository;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.editing.ComponentFactories;
import com.dalnono.elnero.util.ui.HeaderControl;
import com.dalnono.elnero.util.ui.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import org.jdesktop.swingx.JXCollapsiblePane;

public class GlobalInputGroupPanel extends JPanel {
    /**
     * Options handed to the form factory for every group panel. The map is static and filled once
     * in the static block, so any change to it affects each panel built afterwards.
     */
    private static final Map<String, Object> FACTORY_SETTINGS = new TreeMap<String, Object>();
    private final GlobalTransformInputGroup _group;

    static {
        FACTORY_SETTINGS.put("showDescriptions", Boolean.TRUE);
        FACTORY_SETTINGS.put("useRequiredFieldColor", Boolean.FALSE);
    }

    GlobalInputGroupPanel(GlobalTransformInputGroup group) {
        _group = group;
        setLayout(new BorderLayout());

        UIDefaults def = UIManager.getLookAndFeelDefaults();
        Color subBg = def.getColor("run-bg-color");
        Color headerBg = def.getColor("palette-category-bg");
        Color headerFg = def.getColor("palette-category-fg");

        JXCollapsiblePane groupPanel = new JXCollapsiblePane();
        groupPanel.setLayout(new BorderLayout());
        // The toggle action comes from this pane's own action map, so the header collapses and
        // expands exactly this pane. The name and icon values put on the action below reach the
        // header through the action.
        Action toggleAction = groupPanel.getActionMap().get(JXCollapsiblePane.TOGGLE_ACTION);
        HeaderControl header = new HeaderControl(toggleAction, new MatteBorder(1, 0, 0, 0, subBg), headerFg);

        toggleAction.putValue(Action.NAME, _group.getDisplayName());
        // The pane's toggle action swaps its icon between these two values by state. The
        // expanded-tree icon is used as the collapse icon because it is the one showing while the
        // section is open.
        toggleAction.putValue("collapseIcon", UIManager.getIcon("Tree.expandedIcon2"));
        toggleAction.putValue("expandIcon", UIManager.getIcon("Tree.collapsedIcon2"));

        DisplayDescriptorCollection dds = toDisplayDescriptorCollection(group.getInputs());
        // Editors read and write through the repository's shared data source, not the group
        // object; the group only decides which inputs get an editor.
        Component editor = createEditorsControl(GlobalTransformInputsRepository.getDefault().getData(), dds);
        groupPanel.add(editor, BorderLayout.CENTER);
        // The same background goes on the editor, the content pane, the pane and this panel, so no
        // layer shows a different color behind the form.
        editor.setBackground(subBg);
        groupPanel.getContentPane().setBackground(subBg);
        groupPanel.setBackground(subBg);
        setBackground(subBg);
        header.setBackground(headerBg);
        header.setForeground(headerFg);

        add(header, BorderLayout.NORTH);
        add(groupPanel);
    }

    private Component createEditorsControl(DataSource data, DisplayDescriptorCollection dds) {
        // The empty border indents the whole form 10 pixels from the left.
        return ComponentFactories.form(FACTORY_SETTINGS).createEditingComponent(data, dds, null, new EmptyBorder(0, 10, 0, 0), new VFlowLayout(0, 3, 2));
    }

    private DisplayDescriptorCollection toDisplayDescriptorCollection(Set<GlobalTransformInputDescriptor> descriptors) {
        DisplayDescriptorList dds = new DisplayDescriptorList();
        for (GlobalTransformInputDescriptor descriptor : descriptors) {
            // Null descriptors and descriptors without an input are skipped, so an empty or
            // all-null set gives an empty form. Editor order follows the set's iteration order.
            if (descriptor != null && descriptor.getInput() != null) {
                dds.add(descriptor.getInput());
            }
        }
        return dds;
    }

    private void adjustSizes(Component c) {
        if (c instanceof JComponent) {
            JComponent jc = (JComponent) c;
            jc.setPreferredSize(null);
            if (c instanceof JTextField) {
                JTextField tf = (JTextField) c;
                tf.setColumns(3);
            } else {
                for (Component component : jc.getComponents()) {
                    adjustSizes(component);
                }
            }
        }
    }
}
