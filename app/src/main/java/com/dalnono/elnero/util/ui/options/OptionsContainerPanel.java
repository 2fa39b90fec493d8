package com.dalnono.elnero.util.ui.options;

import com.dalnono.elnero.util.ui.components.MatteBorderLeft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jdesktop.swingx.VerticalLayout;

/**
 * An options container panel is a JPanel which contains a list of sub panels.
 * Each sub panel corresponds to a setting to be managed from the Options Window.
 *
 * The sub panels are created from the {@link OptionsSubPanel.Factory} instances
 * returned by {@link #getSubPanelFactories()}, separated from each other by a
 * separator.
 */
public abstract class OptionsContainerPanel<T extends OptionsContainerPanelController> extends JPanel {

    /**
     * Filled once in the constructor, in factory order; update and applyChange walk the sub panels
     * in that same order.
     */
    private final List<OptionsSubPanel> subPanelList = new ArrayList<>();

    /**
     * Called from this constructor, before any subclass field initialisers have run, so
     * implementations must not depend on their own instance fields.
     */
    protected abstract Collection<? extends OptionsSubPanel.Factory> getSubPanelFactories();

    public OptionsContainerPanel(T controller) {
        VerticalLayout verticalLayout = new VerticalLayout();
        verticalLayout.setGap(10);
        setLayout(verticalLayout);

        Collection factorys = getSubPanelFactories();
        for (Iterator it = factorys.iterator(); it.hasNext(); ) {
            OptionsSubPanel.Factory factory = (OptionsSubPanel.Factory) it.next();
            OptionsSubPanel subPanel = factory.create();
            subPanelList.add(subPanel);
            // Every sub panel reports edits to the one controller passed in, which the listener
            // keeps for the panel's lifetime.
            subPanel.setChangeListener(() -> {
                controller.change();
            });
            subPanel.setBorder(createTitledBorder(subPanel.getTitle()));
            add(subPanel);
            // Separators go only between sub panels, none after the last; with no factories the
            // panel stays empty.
            if (it.hasNext()) {
                add(new JSeparator());
            }
        }
    }

    private Border createTitledBorder(String title) {
        // Width and colour come from look-and-feel defaults; a missing key yields width 0 or a
        // null colour.
        MatteBorderLeft matteBorderLeft = new MatteBorderLeft(UIManager.getLookAndFeelDefaults().getInt("TitledBorder.darculaMod.matteBorderWidth"), UIManager.getLookAndFeelDefaults().getColor("TitledBorder.darculaMod.matteBorderColor"));
        return BorderFactory.createTitledBorder(matteBorderLeft, title);
    }

    /**
     * Update all contained sub panels
     */
    public void update() {
        for (OptionsSubPanel subPanel : subPanelList) {
            subPanel.update();
        }
    }

    /**
     * Apply all changes to the contained sub panels
     */
    public void applyChange() {
        for (OptionsSubPanel subPanel : subPanelList) {
            subPanel.applyChange();
        }
    }

}
