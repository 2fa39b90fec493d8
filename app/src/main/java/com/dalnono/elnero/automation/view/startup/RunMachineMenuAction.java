/*
 * Provides the ribbon "Run Machine" button, whose popup lists every machine from the repository
 * sorted by MachineDescriptorComparator. Each entry calls RunActions.show for its machine. The
 * popup is rebuilt each time it opens, and each entry is enabled or disabled by the same rules
 * RunActions uses to filter the wizard list, with the open-graph flag kept by isEnabled standing
 * in for the top graph check. License changes re-run update, which keeps both the action and the
 * ribbon button enabled.
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineDescriptorComparator;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.automation.view.MachineInputProvider;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.ui.graph.actions.TopGraphAction;
import com.dalnono.elnero.util.StringUtilities;
import com.velnoren.api.flamingo.ResizableIcons;
import com.velnoren.api.flamingo.RibbonPresenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;

/**
 * The action's own actionPerformed methods do nothing; all work happens through the popup entries.
 */
public final class RunMachineMenuAction extends TopGraphAction implements RibbonPresenter.Button {

    /**
     * Maps each machine in the most recently built popup to its menu entry so updateMenuButtons
     * can enable or disable it. It is cleared at the start of every rebuild.
     */
    private final Map<MachineDescriptor, JCommandMenuButton> _machines = new HashMap<MachineDescriptor, JCommandMenuButton>();
    /**
     * Created lazily by getRibbonButtonPresenter. The constructor's update call goes through
     * setEnabled, which already creates it.
     */
    private JCommandButton _button;
    /**
     * Last value returned by the superclass's isEnabled(TopComponent) check; updateMenuButtons
     * reads it to decide whether a graph is open.
     */
    private boolean _graphOpen = false;

    public RunMachineMenuAction() {
        LicenseManager.getInstance().addChangeListener(event -> {
            update();
        });
        update();
    }

    private void update() {
        setEnabled(true);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
    }

    @Override
    public void actionPerformed(TopComponent tc) {
    }

    /**
     * Keeps the ribbon button's enabled state in step with the action's, creating the button if it
     * does not exist yet.
     */
    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        getRibbonButtonPresenter().setEnabled(value);
    }

    @Override
    protected boolean isEnabled(TopComponent tc) {
        boolean enabled = super.isEnabled(tc);
        if (_graphOpen != enabled) {
            _graphOpen = enabled;
        }
        // Returns the action's plain enabled flag rather than the per-component result, which is
        // only recorded in _graphOpen.
        return super.isEnabled();
    }

    /**
     * Recomputes the enabled state of every entry in _machines. Machines with input entity types,
     * and null keys, always stay enabled. A no-input machine needs an open graph that has entities
     * and either a selection or a non-local scope. The "No machines available" placeholder is not
     * in the map, so it keeps its disabled state.
     */
    private void updateMenuButtons() {
        _machines.entrySet().forEach(entry -> {
            MachineDescriptor machine = entry.getKey();
            boolean enabled = true;

            if (machine != null) {
                MachineInputProvider inputProvider = MachineInputProvider.getDefault();
                MachineInput machineInput = inputProvider.getInputDescriptor(machine);

                if (inputProvider.isNonInputEntityTypeMachines(machineInput)) {
                    // When the flag says no graph is open, the top graph is not queried and the
                    // entry is disabled.
                    if (_graphOpen) {
                        GraphID graphID = getTopGraphID();
                        if (GraphStoreHelper.getEntityIDs(graphID).isEmpty()) {
                            enabled = false;
                        } else if (!GraphSelection.forGraph(graphID).getSelectedModelEntities().isEmpty()
                                || !inputProvider.isLocalScope(machine)) {
                            enabled = true;
                        } else {
                            enabled = false;
                        }
                    } else {
                        enabled = false;
                    }
                }
            }

            JCommandMenuButton button = entry.getValue();
            if (button != null) {
                button.setEnabled(enabled);
            }
        });
    }

    @Override
    public String getName() {
        return "Run Machine";
    }

    @Override
    public String iconResource() {
        return "com/dalnono/elnero/automation/resources/MachineTaskBar.png";
    }

    /**
     * Builds the button once and returns the same instance afterwards. POPUP_ONLY means a click
     * only opens the popup, and the callback builds a fresh popup each time. The tooltip image
     * comes from the icon name with "48" inserted, e.g. ".../MachineTaskBar.png" becomes
     * ".../MachineTaskBar48.png".
     */
    @Override
    public AbstractCommandButton getRibbonButtonPresenter() {
        if (_button == null) {
            _button = new JCommandButton(getName(), ResizableIcons.fromResource(iconResource()));
            _button.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);

            // add rich tooltips
            RichTooltip tooltip = new RichTooltip(getName(), "Run a machine in a new graph");
            tooltip.setMainImage(ImageUtilities.loadImage(iconResource().replace(".png", "48.png")));
            addFooter(tooltip);
            _button.setActionRichTooltip(tooltip);
            _button.setPopupRichTooltip(tooltip);

            _button.setPopupCallback(new PopupPanelCallback() {

                @Override
                public JPopupPanel getPopupPanel(JCommandButton commandButton) {
                    return createPopup();
                }
            });
        }
        return _button;
    }

    private JCommandPopupMenu createPopup() {
        // Clearing first ensures updateMenuButtons touches only the entries in the menu being
        // built.
        _machines.clear();

        JCommandPopupMenu menu = new JCommandPopupMenu();

        try {
            List<MachineDescriptor> machines = new ArrayList<>(MachineRepository.getDefault().getAll(true));
            Collections.sort(machines, new MachineDescriptorComparator());

            for (MachineDescriptor machine : machines) {
                menu.addMenuButton(createMachineMenuButton(machine));
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }

        // Covers both an empty repository and an IOException during loading: the menu then shows a
        // single disabled placeholder entry.
        if (menu.getMenuComponents().isEmpty()) {
            JCommandMenuButton button = new JCommandMenuButton("No machines available...", null);
            button.setEnabled(false);
            menu.addMenuButton(button);
        }

        // Must run after all entries are created, because createMachineMenuButton fills _machines
        // as it goes.
        updateMenuButtons();

        return menu;
    }

    /**
     * Creates the entry labelled with the machine's display name and registers it in _machines.
     * Clicking it opens RunActions.show for that machine, which handles the license check, target
     * entry and launch.
     */
    private JCommandMenuButton createMachineMenuButton(final MachineDescriptor machine) {
        JCommandMenuButton menuButton = new JCommandMenuButton(machine.getDisplayName(), null);

        RichTooltip tooltip = createTooltip(machine);
        if (tooltip != null) {
            menuButton.setActionRichTooltip(tooltip);
        }

        menuButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                RunActions.show(machine);
            }
        });

        _machines.put(machine, menuButton);

        return menuButton;
    }

    /**
     * Returns null, leaving the entry without a tooltip, when either the display name or the
     * description is null or empty.
     */
    private RichTooltip createTooltip(MachineDescriptor machine) {
        if (StringUtilities.isNullOrEmpty(machine.getDisplayName())
                || StringUtilities.isNullOrEmpty(machine.getDescription())) {
            return null;
        }

        RichTooltip tooltip = new RichTooltip(machine.getDisplayName(), machine.getDescription());
        tooltip.setMainImage(ImageUtilities.loadImage(iconResource().replace(".png", "48.png")));
        addFooter(tooltip);
        return tooltip;
    }

    private void addFooter(RichTooltip tooltip) {
        tooltip.addFooterSection("Click the help button to get more help on Elnero features");
        tooltip.setFooterImage(ImageUtilities.loadImage("com/dalnono/elnero/welcome/resources/Help.png"));
    }
}
