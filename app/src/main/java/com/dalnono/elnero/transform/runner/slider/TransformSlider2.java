/*
 * Builds ribbon UI for a slider action without keeping any state between calls.
 * getRibbonBarPresenter returns a "Slider" command button whose popup callback hands back a new,
 * empty JCommandPopupMenu whenever the popup is requested. getFindBand builds a separate ribbon
 * band holding one top-priority "Find" toggle button, plus resize policies that let the band
 * shrink to an icon. The action's name comes from the same "elnero.global.slider" descriptor that
 * TransformSlider uses, so both report the same name.
 */
package com.dalnono.elnero.transform.runner.slider;

import com.dalnono.elnero.officelaf.DiscreteResizableIcon;
import com.dalnono.elnero.officelaf.Presenter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptors;

import java.util.ArrayList;
import java.util.List;

import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.internal.ui.ribbon.JBandControlPanel;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;


public class TransformSlider2 extends CallableSystemAction implements Presenter.RibbonBar {
    private final static PropertyDescriptor PROPERTY = new PropertyDescriptor(Integer.class, "elnero.global.slider", "The number of results to be returned when performing searches");
    private final static PropertyDescriptorCollection PROPERTIES = PropertyDescriptors.singleton(PROPERTY);

    /**
     * Each call builds a new band and button; nothing is cached, unlike TransformSlider's
     * presenter.
     */
    protected JRibbonBand getFindBand() {
        final JRibbonBand findBand = new JRibbonBand("Silder (toggle)", new DiscreteResizableIcon("com/dalnono/elnero/transform/runner/actions/Clock.png"));
        // This key tip opens the band when it has collapsed to its icon; the toggle button has its
        // own key tip below.
        findBand.setCollapsedStateKeyTip("ZY");
        JCommandToggleButton commandButton;
        commandButton = new JCommandToggleButton("Find",
                new DiscreteResizableIcon("com/dalnono/elnero/transform/runner/actions/Help.png"));
        commandButton.setActionKeyTip("FD");
        // TOP priority asks the band to show this button at its largest size while there is room.
        findBand.addCommandButton(commandButton, RibbonElementPriority.TOP);


        // Flamingo expects resize policies ordered from widest to narrowest, so Mirror (the full
        // layout) comes first and the icon-only collapse comes last.
        List findBandResizePolicies = new ArrayList<>();

        findBandResizePolicies.add(new CoreRibbonResizePolicies.Mirror(findBand.getControlPanel()));
        findBandResizePolicies.add(new IconRibbonBandResizePolicy(findBand.getControlPanel()));
        findBand.setResizePolicies(findBandResizePolicies);

        return findBand;
    }



    public void performAction() {
    }

    public String getName() {
        return PROPERTY.getName();
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }

    /**
     * A new button is created on every call, so repeated calls do not share one component.
     */
    public AbstractCommandButton getRibbonBarPresenter() {
        JCommandButton findBandCommandButton = new JCommandButton("Slider",
                new DiscreteResizableIcon("com/dalnono/elnero/transform/runner/actions/Clock.png"));

        findBandCommandButton.setPopupCallback(new PopupPanelCallback() {

            // Called whenever the popup is about to open, so each opening gets a fresh, empty
            // menu.
            public JPopupPanel getPopupPanel(JCommandButton commandButton) {
                return new JCommandPopupMenu();
            }
        });

        return findBandCommandButton;
    }

}
