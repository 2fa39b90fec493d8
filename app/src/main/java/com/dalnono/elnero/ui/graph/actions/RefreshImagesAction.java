/*
 * Offers a "Refresh Images" submenu for the top graph, with two refresh entries and an "All" entry
 * that runs both in turn. The downloaded-images entry removes the cached images at the selected
 * entities' image URLs. The type-images entry works on a background thread: it reloads icons of
 * the graph's memory registry from the default registry, then calls ć() on the view graph and
 * marks the document modified on the Swing thread. The graph ID is read when the menu is built,
 * and each entry keeps its own copy.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.imgfactoryapi.GraphIconRegistry;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.ImageCache;
import com.dalnono.elnero.imgfactoryapi.MemoryIconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.ui.graph.data.GraphDataUtils;
import com.dalnono.elnero.util.FastURL;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle.Messages;
import org.openide.util.actions.Presenter;

import dalrarel.A.J.SA;

@Messages({"CTL_RefreshImagesAction=Refresh Images"})
public class RefreshImagesAction extends TopGraphEntitySelectionAction implements Presenter.Menu, Presenter.Popup {

    public RefreshImagesAction() {
        this.putValue("position", 900);
    }
    
    // Left empty because the action is presented as a submenu, and its entries do the work.
    @Override
    protected void actionPerformed() {
        //Treated as a select menu
    }
    
    @Override
    public JMenuItem getMenuPresenter() {
        // Menu and popup share one builder. Each call builds a new JMenu and new entry actions for
        // the top graph ID at that moment.
        return getPopupPresenter();
    }
    
    @Override
    public JMenuItem getPopupPresenter() {
        GraphID graphID = getTopGraphID();
        JMenu menu = new JMenu(getName());
        
        Action downloadedAction = new ClearDownloadedImagesAction(graphID);
        Action typeAction = new RefreshTypeImagesAction(graphID);
        
        menu.add(downloadedAction);
        menu.add(typeAction);
        menu.add(new JSeparator());
        // AllAction gets the two entries in this order, so downloaded images are removed before
        // the type-images thread is started.
        menu.add(new AllAction(downloadedAction, typeAction));
        
        menu.setIcon(new ImageIcon(ImageUtilities.loadImage(iconResource())));
        return menu;
    }
    
    @Override
    public String getName() {
        return Bundle.CTL_RefreshImagesAction();
    }
    
    @Override
    public org.openide.util.HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/resources/RefreshImages.png";
    }

    // Non-static so it can read the enclosing action's selected entities when clicked, not when
    // the menu was built.
    private class ClearDownloadedImagesAction extends AbstractAction {
        private final GraphID _graphID;
        
        public ClearDownloadedImagesAction(GraphID graphID) {
            super("Downloaded images");
            _graphID = graphID;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            ImageCache ic = ImageCache.getDefault();
            Set<FastURL> imagesToRefresh = getImagesToRefresh(ic);
            for (FastURL image : imagesToRefresh) {
                ic.remove(image);
            }
            // resetFailedImages runs even when nothing was removed.
            ic.resetFailedImages();
        }

        private Set<FastURL> getImagesToRefresh(ImageCache ic) {
            Set<FastURL> images = new HashSet<FastURL>();

            EntityRegistry entityRegistry = EntityRegistry.forGraphID(_graphID);
            
            Set<EntityID> entityIDs = RefreshImagesAction.this.getSelectedModelEntities();
            Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(_graphID, entityIDs);
            
            for (ElneroEntity entity : entities) {
                // Only keys that are FastURL instances and are present in the cache are kept, and
                // an absent key becomes null and is skipped. The set lists a URL shared by several
                // entities only once.
                Object image = InheritanceHelper.getImageKey(entityRegistry, entity).orElse(null);
                if (image instanceof FastURL && ic.contains(image)) {
                    images.add((FastURL) image);
                }
            }

            return images;
        }
    }
    
    private static class RefreshTypeImagesAction extends AbstractAction {
        private final GraphID _graphID;
        
        public RefreshTypeImagesAction(GraphID graphID) {
            super("Type images (whole graph)");
            _graphID = graphID;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Runs on a new thread. An IOException on one icon is printed, and the loop goes on
            // with the next icon.
            new Thread(() -> {
                IconRegistry baseReg = IconRegistry.getDefault();
                IconRegistry graphReg = IconRegistry.forGraphID(_graphID);
                if (graphReg instanceof GraphIconRegistry) {
                    MemoryIconRegistry mir = ((GraphIconRegistry) graphReg).getMemoryIconRegistry();
                    if (mir != null) {
                        for (RegistryIcon icon : mir.getIcons()) {
                            // Only icons the default registry also contains are reloaded, and
                            // their images are added to the memory registry under the same
                            // category and name.
                            if (baseReg.contains(icon)) {
                                try {
                                    Map images = baseReg.loadImages(icon);
                                    mir.addFromImages(icon.getCategory(), icon.getName(), images);
                                } catch (IOException ex) {
                                    Exceptions.printStackTrace(ex);
                                }
                            }
                        }
                    }
                    ImageCache.getDefault().resetFailedImages();
                }
                //Need to do this on the AWT thread
                SwingUtilities.invokeLater(() -> {
                    // Posted even when the graph registry is not a GraphIconRegistry, so ć() is
                    // called and the document is marked modified in every case.
                    SA graph = GraphViewManager.getDefault().getViewGraph(_graphID);
                    graph.ć();
                    
                    DataObject doc = GraphDataUtils.getGraphDataObject(_graphID);
                    doc.setModified(true);
                });
            }, "Refresh Type Images Action").start();
        }
    }
    
    private static class AllAction extends AbstractAction {
        private final Action[] _actions;
        
        public AllAction(Action... actions) {
            super("All");
            _actions = actions;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Runs each action in array order, passing the same event to each.
            for (Action action : _actions) {
                action.actionPerformed(e);
            }
        }
    }
}
