/*
 * Provides the ribbon's "Copy" button: its action part delegates to GraphCopyAction, and its popup
 * lists other copy formats plus a "To New Graph" cascade. Each popup level is built by a callback
 * every time it opens. The chain runs To New Graph, then With Links / Without Links / With
 * Neighbours. With Neighbours leads to a neighbour family and then a depth from 1 to 5. Picking a
 * depth configures the shared CopyToNewGraphWithNeighboursAction and runs it.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.actions.TopGraphSelectionContextAction;
import com.dalnono.elnero.ui.graph.clipboard.EntityTypeValueListCopyAction;
import com.dalnono.elnero.ui.graph.clipboard.EntityTypeValuePropertyListCopyAction;
import com.dalnono.elnero.ui.graph.clipboard.EntityTypeValueWeightListCopyAction;
import com.dalnono.elnero.ui.graph.clipboard.EntityValueListCopyAction;
import com.dalnono.elnero.ui.graph.clipboard.GraphCopyAction;
import com.dalnono.elnero.ui.graph.clipboard.GraphJSONCopyAction;
import com.dalnono.elnero.ui.graph.clipboard.GraphMLCopyAction;
import com.dalnono.elnero.util.StringUtilities;
import com.velnoren.api.flamingo.ResizableIcons;
import com.velnoren.api.flamingo.RibbonPresenter;
import com.velnoren.modules.flamingo.ActionAdapters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

import org.openide.util.ImageUtilities;
import org.openide.util.actions.SystemAction;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton.CommandButtonKind;
import org.pushingpixels.flamingo.api.common.JCommandButton.CommandButtonPopupOrientationKind;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;

public class CopyRibbonAction extends TopGraphSelectionContextAction implements RibbonPresenter.Button {

    /**
     * Created lazily by getRibbonButtonPresenter and reused afterwards.
     */
    private JCommandButton _button;
        
        
    /**
     * The inherited entry point is left empty; clicks reach the copy actions through the listeners
     * and popups set on the ribbon button.
     */
    @Override
    protected void actionPerformed(GraphView graphView) {
        //not used.
    }
    
    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
       
        // This keeps the ribbon button's enabled state matched to the action's; it also builds the
        // button if it did not exist yet.
        getRibbonButtonPresenter().setEnabled(value);
    }

    @Override
    public String getName() {
        return "Copy";
    }

    protected String iconResource() {
        return "com/dalnono/elnero/welcome/resources/Copy.png";
    }

    
    /**
     * The first call builds and caches the button. Later calls return the same instance, so its
     * listeners and popup callback are attached only once.
     */
    public AbstractCommandButton getRibbonButtonPresenter() {
        if(_button == null) {
            _button = new JCommandButton(getName(), ResizableIcons.fromResource(iconResource()));
            
            // This kind gives the button both an action area and a popup area.
            _button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_POPUP);

            //short descr and tooltip
            String shortcut = StringUtilities.getCtrlShortcut("C");
            String descr = "Copy the selected part of the graph to the clipboard. You can paste the graph into a text editor in XML format (and vice versa). (" + shortcut + ")";
            RichTooltip tooltip = new RichTooltip(getName(), descr);
            tooltip.setMainImage(ImageUtilities.loadImage("com/dalnono/elnero/welcome/resources/Copy48.png"));
            tooltip.addFooterSection("Click the help button to get more help on Elnero features");
            tooltip.setFooterImage(ImageUtilities.loadImage("com/dalnono/elnero/welcome/resources/Help.png"));
            _button.setActionRichTooltip(tooltip);
            
            _button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    //delegate to the graph copy action
                    GraphCopyAction delegate = SystemAction.get(GraphCopyAction.class);
                    delegate.actionPerformed(e);
                }
            });
           
            _button.setPopupCallback(new PopupPanelCallback() {
                @Override
                public JPopupPanel getPopupPanel(JCommandButton commandButton) {
                    // A new popup is built every time it opens, so the copy actions are fetched
                    // fresh from SystemAction each time.
                    return createPopup();
                }
            });
        }
        
        return _button;
    }

    /**
     * Six format-specific copy actions come first, and the "To New Graph" cascade is last. That
     * cascade button has no action of its own and opens its submenu sideways.
     */
    private JCommandPopupMenu createPopup() {
        JCommandMenuButton button = new JCommandMenuButton("To New Graph", null);
        button.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
        button.setPopupOrientationKind(CommandButtonPopupOrientationKind.SIDEWARD);
        button.setPopupCallback(new NewGraphPopupCallback());
            
        JCommandPopupMenu menu = new JCommandPopupMenu();
        
        menu.addMenuButton(createMenuButton(SystemAction.get(GraphMLCopyAction.class)));
        menu.addMenuButton(createMenuButton(SystemAction.get(GraphJSONCopyAction.class)));
        menu.addMenuButton(createMenuButton(SystemAction.get(EntityValueListCopyAction.class)));
        menu.addMenuButton(createMenuButton(SystemAction.get(EntityTypeValueListCopyAction.class)));
        menu.addMenuButton(createMenuButton(SystemAction.get(EntityTypeValueWeightListCopyAction.class)));
        menu.addMenuButton(createMenuButton(SystemAction.get(EntityTypeValuePropertyListCopyAction.class)));
        menu.addMenuButton(button);
        
        return menu;
    }

    /**
     * The label and behaviour come from the SystemAction through ActionAdapters.MenuButton, with
     * no icon.
     */
    private JCommandMenuButton createMenuButton(SystemAction action) {
        return new ActionAdapters.MenuButton(null, action.getName(), action, CommandButtonKind.ACTION_ONLY);
    }

  

    /**
     * This class is non-static because it calls the enclosing action's createMenuButton.
     */
    private class NewGraphPopupCallback implements PopupPanelCallback {

        @Override
        public JPopupPanel getPopupPanel(JCommandButton jcb) {
            JCommandPopupMenu subMenu = new JCommandPopupMenu();

            JCommandMenuButton withLinks = createMenuButton(SystemAction.get(CopyToNewGraphWithLinksAction.class));
            JCommandMenuButton withoutLinks = createMenuButton(SystemAction.get(CopyToNewGraphWithoutLinksAction.class));
            // The actions' own names are replaced with short labels, because the parent entry
            // already reads "To New Graph".
            withLinks.setText("With Links");
            withoutLinks.setText("Without Links");

            subMenu.addMenuButton(withLinks);
            subMenu.addMenuButton(withoutLinks);
            subMenu.addMenuButton(createNeighbourButton());
            return subMenu;
        }

        private JCommandMenuButton createNeighbourButton() {
            JCommandMenuButton button = new JCommandMenuButton("With Neighbours", null);
            button.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
                        button.setPopupOrientationKind(CommandButtonPopupOrientationKind.SIDEWARD);

            button.setPopupCallback(new NeighboursPopupCallback());
            return button;
        }

    }

    /**
     * Builds one submenu entry per Family value, labelled with getFamilyName. Each entry opens its
     * own depth menu.
     */
    private static class NeighboursPopupCallback implements PopupPanelCallback {

        @Override
        public JPopupPanel getPopupPanel(JCommandButton jcb) {
            JCommandPopupMenu subMenu = new JCommandPopupMenu();

            for (CopyToNewGraphWithNeighboursAction.Family family : CopyToNewGraphWithNeighboursAction.Family.values()) {
                String familyName = CopyToNewGraphWithNeighboursAction.getFamilyName(family);
                JCommandMenuButton familyButton = new JCommandMenuButton(familyName, null);
                familyButton.setCommandButtonKind(CommandButtonKind.POPUP_ONLY);
                                familyButton.setPopupOrientationKind(CommandButtonPopupOrientationKind.SIDEWARD);

                familyButton.setPopupCallback(new FamilyPopupCallback(family));
                subMenu.addMenuButton(familyButton);
            }

            return subMenu;
        }

    }

    private static class FamilyPopupCallback implements PopupPanelCallback {

        /**
         * The family this depth menu applies to; it is passed to every NeighboursAction it
         * creates.
         */
        private final CopyToNewGraphWithNeighboursAction.Family _family;

        public FamilyPopupCallback(CopyToNewGraphWithNeighboursAction.Family family) {
            this._family = family;
        }

        @Override
        public JPopupPanel getPopupPanel(JCommandButton commandButton) {
            JCommandPopupMenu familyMenu = new JCommandPopupMenu();
            // Depths 1 to 5 inclusive give five buttons, each bound to its own NeighboursAction.
            for (int i = 1; i <= 5; i++) {
                JCommandMenuButton menuButton = new JCommandMenuButton(Integer.toString(i), null);
                menuButton.addActionListener(new NeighboursAction(i, _family));
                familyMenu.addMenuButton(menuButton);
            }
            return familyMenu;
        }

    }

    private static class NeighboursAction extends AbstractAction {

        private final int _depth;
        private final CopyToNewGraphWithNeighboursAction.Family _family;

        public NeighboursAction(int depth, CopyToNewGraphWithNeighboursAction.Family family) {
            this._depth = depth;
            this._family = family;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The SystemAction is a shared instance, so depth and family are set on it right
            // before each invocation. If the lookup returns null, the click does nothing.
            CopyToNewGraphWithNeighboursAction action = SystemAction.get(CopyToNewGraphWithNeighboursAction.class);
            if (action != null) {
                action.setDepth(_depth);
                action.setFamily(_family);
                action.actionPerformed(e);
            }
        }
    }
}
