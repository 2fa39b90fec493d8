/*
 * Offers a ribbon split button for selecting links around the selected entities. A click on the
 * main part uses the connected mode, and the popup offers connected, outgoing and incoming. Every
 * path goes through select, which reads the top graph's selected entities, passes them to
 * SelectLinks, and then re-activates the component that was active. The inherited actionPerformed
 * is empty, so the work starts only from the button's listeners.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.util.StringUtilities;
import com.velnoren.api.flamingo.ResizableIcons;
import com.velnoren.api.flamingo.RibbonPresenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;

import dalrarel.A.J.SA;

public class SelectLinksAction extends TopGraphSelectionContextAction implements RibbonPresenter.Button{
    /**
     * Created on first request and reused afterwards.
     */
    private JCommandButton _button;

    @Override
    public void setEnabled(boolean value){
        // Mirrors the enabled state onto the ribbon button. This call creates the button if it has
        // not been built yet.
        super.setEnabled(value);
        getRibbonButtonPresenter().setEnabled(value);
    }
    
    @Override
    public String getName() {
        return "Select Links";
    }

    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/SelectLinks.png";
    }

    @Override
    public AbstractCommandButton getRibbonButtonPresenter() {
        if(_button == null){
            _button = new JCommandButton(getName(), ResizableIcons.fromResource(iconResource()));
            // The button gets both an action area, which runs select, and a popup area, which
            // opens the mode menu.
            _button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_POPUP);
            
            RichTooltip tooltip = new RichTooltip(getName(), "Select incoming and outgoing links for the selected entities");
            // The large image path comes from the icon path: "SelectLinks.png" becomes
            // "SelectLinks48.png".
            tooltip.setMainImage(ImageUtilities.loadImage(iconResource().replace(".png", "48.png")));
            tooltip.addFooterSection("Click the help button to get more help on Elnero features");
            tooltip.setFooterImage(ImageUtilities.loadImage("com/dalnono/elnero/welcome/resources/Help.png"));
            _button.setActionRichTooltip(tooltip);
            
            _button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    select(SelectLinks.SELECT_CONNECTED);
                }
            });
            _button.setPopupCallback(new PopupPanelCallback() {
                @Override
                public JPopupPanel getPopupPanel(JCommandButton jcb) {
                    // A new menu is built each time the popup opens.
                    return createPopup();
                }
            });
        }
        return _button;
    }
    
    private JCommandPopupMenu createPopup(){
        JCommandPopupMenu menu = new JCommandPopupMenu();
        
        // Each shortcut appears only as label text; this menu binds no keys.
        addMenuButton(menu, "Outgoing & Incoming (" + StringUtilities.getCtrlShortcut("L")+ ")", SelectLinks.SELECT_CONNECTED);
        addMenuButton(menu, "Outgoing (" + StringUtilities.getCtrlShortcut("End")+ ")", SelectLinks.SELECT_OUT);
        addMenuButton(menu, "Incoming ("+ StringUtilities.getCtrlShortcut("Home")+ ")", SelectLinks.SELECT_IN);
        
        return menu;
    }
    
    /**
     * mode is final so that the anonymous listener can capture it.
     */
    private void addMenuButton(JCommandPopupMenu menu, String actionName, final int mode){
        JCommandMenuButton b = new JCommandMenuButton(actionName, null);
        b.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                select(mode);
            }
        });
        menu.addMenuButton(b);
    }
    
    /**
     * Left empty because the ribbon listeners call select directly.
     */
    @Override
    protected void actionPerformed(GraphView graphView) {
    }
    
    public void select(int mode){
        // The active component is captured before the selection changes, so the same one can be
        // re-activated afterwards.
        TopComponent activated = getTopComponent();
        GraphID graphID = getTopGraphID();
        
        GraphSelection selection = GraphSelection.forGraph(graphID);
        Set<EntityID> entities = selection.getSelectedModelEntities();
        
        SelectLinks.selectLinks(graphID, entities, mode);
        
        activateTopComponent(activated);
    }
    
    private void activateTopComponent(final TopComponent activated){
        // requestActive is deferred to a later pass of the event queue, after the current event
        // finishes.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                activated.requestActive();
            }
        });
    }

    @Override
    protected boolean isEnabled(SA viewGraph) {
        // Enabled only when the superclass allows it and viewGraph.Ĉ() has a size above zero.
        return super.isEnabled(viewGraph) && viewGraph.Ĉ().size() > 0;
    }    
}
