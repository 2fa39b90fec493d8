/*
 * Provides the ribbon button that toggles between entity and link selection. performAction flips
 * SelectionMode, and the listener registered in the constructor reacts to the change. The listener
 * refreshes the button's icon, text and tooltip, then converts the top graph's selection to the
 * new mode: selected links become their attached entities, or selected entities become the links
 * between them. Icons for each mode are loaded on first use and cached in fields, and the button
 * is built once on first request.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphSelectionContext;
import com.dalnono.elnero.ui.graph.GraphStructureUtils;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.StringUtilities;
import com.velnoren.api.flamingo.ResizableIcons;
import com.velnoren.api.flamingo.RibbonPresenter;
import com.velnoren.api.flamingo.RibbonPresenters;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

public class SelectionToggleAction extends CallableSystemAction implements RibbonPresenter.Button{
    /**
     * Side length, in pixels, of the tooltip's main image, taken from IconSize.LARGE.
     */
    private static final int ICON_SIZE_LARGE_48 = IconSize.LARGE.getSize();
    
    /**
     * Stays null until getRibbonButtonPresenter runs, and the mode listener updates it from then
     * on.
     */
    private AbstractCommandButton _ribbonPresenter;
    
    /**
     * Button icons and tooltip icons have separate fields because getTooltip resizes the tooltip
     * icons with setDimension.
     */
    private ResizableIcon _linkIcon;
    private ResizableIcon _entityIcon;
    private ResizableIcon _tooltipLinkIcon;
    private ResizableIcon _tooltipEntityIcon;
    
    public SelectionToggleAction() {
        // A listener is registered once per instance and never removed.
        SelectionMode.addPropertyChangeListener(new SelectionModeListener());
    }
    
    @Override
    public String getName() {
        return "Selection mode";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/SelectionToggleEntity.png";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void performAction() {
        // The mode listener runs during this call, so the selection is already converted before
        // the deferred re-activation below.
        SelectionMode.setNextMode();
        
        // Re-activates the topmost graph editor later on the event queue, so that it regains focus
        // after the click.
        SwingUtilities.invokeLater(() -> {
            TopComponent topComponent = GraphEditorRegistry.getDefault().getTopmost();
            if(topComponent != null)
                topComponent.requestActive();
        });
    }
    
    private String getText(){
        if(SelectionMode.isEntities())
            return "Entity Selection";
        else if(SelectionMode.isLinks())
            return "Link Selection";
        // Reached only when the mode is neither value, as after SelectionMode.set(null).
        return "Unknown Selection";
    }
    
    private ResizableIcon getResizableIconForTooltip() {
        if(SelectionMode.isEntities()){
            if(_tooltipEntityIcon == null)
                _tooltipEntityIcon = ResizableIcons.fromResource("com/dalnono/elnero/ui/graph/actions/SelectionToggleEntity.png");
            return _tooltipEntityIcon;
        } else if(SelectionMode.isLinks()){
            if(_tooltipLinkIcon == null)
                _tooltipLinkIcon = ResizableIcons.fromResource("com/dalnono/elnero/ui/graph/actions/SelectionToggleLink.png");
            return _tooltipLinkIcon;
        }
        // This fallback loads the default icon again each time and does not cache it.
        return ResizableIcons.fromResource(iconResource());
    }
    
    private ResizableIcon getResizableIcon(){
        if(SelectionMode.isEntities()){
            if(_entityIcon == null)
                _entityIcon = ResizableIcons.fromResource("com/dalnono/elnero/ui/graph/actions/SelectionToggleEntity.png");
            return _entityIcon;
        } else if(SelectionMode.isLinks()){
            if(_linkIcon == null)
                _linkIcon = ResizableIcons.fromResource("com/dalnono/elnero/ui/graph/actions/SelectionToggleLink.png");
            return _linkIcon;
        }
        return ResizableIcons.fromResource(iconResource());
    }

    @Override
    public AbstractCommandButton getRibbonButtonPresenter() {
        if(_ribbonPresenter == null){
            // Text and icon show the mode at creation time, and the listener keeps them current
            // after that.
            _ribbonPresenter = RibbonPresenters.createCommandButton(this, getText(), getResizableIcon());
            _ribbonPresenter.setActionRichTooltip(getTooltip());
        }
        return _ribbonPresenter;
    }
    
    private RichTooltip getTooltip(){
        ResizableIcon resizableIcon = getResizableIconForTooltip();
        // The tooltip icon is painted into a square ARGB image because setMainImage takes an image
        // rather than an icon.
        resizableIcon.setDimension(new Dimension(ICON_SIZE_LARGE_48, ICON_SIZE_LARGE_48));
        BufferedImage iconImage = new BufferedImage(ICON_SIZE_LARGE_48, ICON_SIZE_LARGE_48, BufferedImage.TYPE_INT_ARGB);
        resizableIcon.paintIcon(_ribbonPresenter, iconImage.createGraphics(), 0, 0);
        // The Ctrl+N shortcut only appears in the description text; no key is bound here.
        String shortcut = StringUtilities.getCtrlShortcut("N");
        String descr = "Set the selection mode to either Entity Selection or Link Selection. (" + shortcut + ")";
        RichTooltip tooltip = new RichTooltip("Selection Mode", descr);
        tooltip.addFooterSection("Click the help button to get more help on Elnero features");
        tooltip.setFooterImage(ImageUtilities.loadImage("com/dalnono/elnero/welcome/resources/Help.png"));
        tooltip.setMainImage(iconImage);
        return tooltip;
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }
    
    private class SelectionModeListener implements PropertyChangeListener{

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Entity mode: selected links are replaced by the entities GraphStructureUtils reports
            // as attached to them. Link mode: selected entities are replaced by the links it
            // reports between them. Nothing is converted when there is no top graph.
            if(SelectionMode.PROP_MODE_CHANGE.equals(evt.getPropertyName())){
                _ribbonPresenter.setIcon(getResizableIcon());
                _ribbonPresenter.setText(getText());
                _ribbonPresenter.setActionRichTooltip(getTooltip());
                
                GraphID graphID = GraphSelectionContext.instance().getTopGraphID();
                if(graphID != null){
                    GraphSelection selection = GraphSelection.forGraph(graphID);
                    if(SelectionMode.isEntities()){
                        Set<LinkID> links = selection.getSelectedModelLinks();
                        Set<EntityID> entities = GraphStructureUtils.getAttachedEntities(graphID, links);
                        selection.setSelectedModelEntities(entities);
                    }else{
                        Set<EntityID> entities = selection.getSelectedModelEntities();
                        Set<LinkID> links = GraphStructureUtils.getLinksBetween(graphID, entities);
                        selection.setSelectedModelLinks(links);
                    }
                }
            }
        }
    }
}
