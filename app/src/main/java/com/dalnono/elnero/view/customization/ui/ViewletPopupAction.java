/*
 * Provides the ribbon's Manage View split button for the topmost graph editor. Its action part
 * opens the viewlet configuration dialog, and its popup lists the views that can be activated.
 * Each entry point first calls setView, which reloads the shared _graphID and _view fields from
 * the current topmost editor, so every action works on whichever graph is on top at that moment.
 * Popup entries are ViewletActions that set the view's active viewlet, and the None entry also
 * switches the graph's entity painter. The dialog writes its result back to ViewletRegistry and to
 * the view.
 */
package com.dalnono.elnero.view.customization.ui;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.actions.TopGraphAction;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainter;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettings;
import com.dalnono.elnero.util.ui.GraphicsUtils;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;
import com.dalnono.elnero.view.customization.api.CustomizableView;
import com.dalnono.elnero.view.customization.api.CustomizableViewRegistry;
import com.dalnono.elnero.view.customization.api.Viewlet;
import com.dalnono.elnero.view.customization.ui.main.ViewletController;
import com.velnoren.api.flamingo.ResizableIcons;
import com.velnoren.api.flamingo.RibbonPresenter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;

public final class ViewletPopupAction extends TopGraphAction implements RibbonPresenter.Button{
        private static final String ICON_PATH = "com/dalnono/elnero/view/customization/ui/resources/Customize.png";
        private static final String ACTION_NAME = "Manage View";
        private static final String NONE_VIEW = "<None>";
        
        /**
         * Both are refreshed by setView before use. They are null when no topmost editor exposes a
         * GraphCookie or the registry has no view for its graph, and callers then do nothing.
         */
        private CustomizableView _view = null;
        private GraphID _graphID = null;
        /**
         * Created on the first call to getRibbonButtonPresenter and reused afterwards.
         */
        private JCommandButton _viewletConfig = null;
        
        public ViewletPopupAction() {
            setIcon(ResizableIcons.fromResource(ICON_PATH));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
        }

        @Override
        protected void actionPerformed(TopComponent tc) {
        }
        
        @Override
        public String getName() {
            return ACTION_NAME;
        }

        @Override
        public void setEnabled(boolean value) {
            super.setEnabled(value);
            // getRibbonButtonPresenter may itself disable the button when no view is found. The
            // value passed here is applied after that, so it takes precedence.
            getRibbonButtonPresenter().setEnabled(value);
        }
        
        private void setView() {
            // When there is no topmost editor or it has no GraphCookie, control falls through to
            // clearing both fields, so values from an earlier graph are not reused.
            TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
            if (topmost != null) {
                GraphCookie cookie = topmost.getLookup().lookup(GraphCookie.class);
                if (cookie != null) {
                    _graphID = cookie.getGraphID();
                    _view = CustomizableViewRegistry.getDefault().getView(_graphID);
                    return;
                }
            }            
            _graphID = null;
            _view = null;
        }
        
        public void perform() {
            setView();
            if(_view != null){
                ViewletController controller = new ViewletController(_view);
                NotifyDescriptor nd = new EditDialogDescriptor(ACTION_NAME, controller);
                // Only OK applies the result. Any other outcome leaves the registry and the view
                // unchanged.
                if (DialogDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
                    Set<Viewlet> viewlets = controller.getViewlets();
                    Viewlet viewlet = controller.getViewlet();

                    // The whole viewlet set stored for this view ID is replaced with the dialog's
                    // set. The chosen viewlet then becomes active, or no viewlet if the dialog
                    // returned null.
                    ViewletRegistry.getDefault().setAll(_view.getCustomizableViewID(), viewlets);
                    _view.setActiveViewlet(viewlet == null ? null : viewlet.getName());
                }
            }
        }

        @Override
        public AbstractCommandButton getRibbonButtonPresenter() {
            if(_viewletConfig == null){
                _viewletConfig = new JCommandButton(ACTION_NAME, ResizableIcons.fromResource(ICON_PATH));
                // This kind splits the button: the action area runs perform, while the popup area
                // shows the menu built by the callback below.
                _viewletConfig.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_POPUP);
                RichTooltip viewletConfigureTooltip = new RichTooltip(ACTION_NAME, "Manage the display of the views");
                // Loads the larger tooltip image by inserting 48 before the extension; for
                // example, Customize.png becomes Customize48.png in the same folder.
                viewletConfigureTooltip.setMainImage(ImageUtilities.loadImage(ICON_PATH.replace(".png", "48.png")));
                viewletConfigureTooltip.addFooterSection("Click the help button to get more help on Elnero features");
                viewletConfigureTooltip.setFooterImage(ImageUtilities.loadImage("com/dalnono/elnero/welcome/resources/Help.png"));
                _viewletConfig.setActionRichTooltip(viewletConfigureTooltip);

                _viewletConfig.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        perform();
                    }
                });

                _viewletConfig.setPopupCallback(new PopupPanelCallback() {
                    @Override
                    public JPopupPanel getPopupPanel(JCommandButton commandButton) {
                        // A new menu is built each time the popup opens, so its entries reflect
                        // the registry and the active viewlet at that moment.
                        final JCommandPopupMenu menu = new JCommandPopupMenu();
                        populateMenu(menu);
                        return menu;
                    }
                });
            }
            
            // Runs on every call, not only the first, and disables the button when the topmost
            // editor has no view. Enabling it again is left to setEnabled.
            setView();
            if(_view == null)
                _viewletConfig.setEnabled(false);
            
            return _viewletConfig;
        }
        
        private void populateMenu(JCommandPopupMenu menu){
            // Clears any earlier entries so the menu is filled from scratch.
            menu.removeAll();
            
            setView();
            if(_view != null){
                EntityPainter entityPainter = EntityPainterSettings.getDefault().getEntityPainter(_graphID);
                
                // An entity painter named Main counts as the graph view being shown, even when the
                // view has no active viewlet.
                boolean mainActive = entityPainter != null && 
                        ("Main".equals(entityPainter.getName()));
                final Action noneAction = new ViewletAction(NONE_VIEW, NONE_VIEW);
                // None is marked only when no viewlet is active and the painter is not Main. For
                // example, with no active viewlet and painter Main, Graph View is marked instead.
                JCommandMenuButton noneButton = new JCommandMenuButton((String)noneAction.getValue(Action.NAME), 
                        new RadioButtonMenuIcon(_view.getActiveViewlet() == null && !mainActive));
                noneButton.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
                noneButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        noneAction.actionPerformed(e);
                    }
                });
                menu.addMenuButton(noneButton);
                
                
                // Graph View activates the viewlet named Main. It is marked when that name is
                // active or the painter is Main, so None and Graph View cannot both be marked.
                final Action action = new ViewletAction("Graph View", "Main");
                JCommandMenuButton baseMenu = new JCommandMenuButton((String)action.getValue(Action.NAME), 
                        new RadioButtonMenuIcon("Main".equals(_view.getActiveViewlet()) || mainActive));
                baseMenu.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
                baseMenu.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        action.actionPerformed(e);
                    }
                });
                menu.addMenuButton(baseMenu);

                // Only viewlets flagged for the menu get an entry, in Viewlet's natural order.
                List<Viewlet> viewlets = new ArrayList<Viewlet>(ViewletRegistry.getDefault().getAll(_view.getCustomizableViewID()));
                Collections.sort(viewlets);
                for (Viewlet viewlet : viewlets) {
                    if (viewlet.isInMenu()) {
                        final Action action2 = getViewletAction(viewlet);
                        JCommandMenuButton viewletMenu = new JCommandMenuButton((String)action2.getValue(Action.NAME), 
                                new RadioButtonMenuIcon(viewlet.getName().equals(_view.getActiveViewlet())));
                        viewletMenu.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
                        viewletMenu.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                action2.actionPerformed(e);
                            }
                        });
                        menu.addMenuButton(viewletMenu);
                    }
                }

                // The separator depends only on the registry returning at least one viewlet. It
                // comes before the final Manage View entry, which opens the same dialog as the
                // button's action area.
                if (!viewlets.isEmpty())
                    menu.addMenuSeparator();

                JCommandMenuButton configureMenu = new JCommandMenuButton(ACTION_NAME, ResizableIcons.fromResource(ICON_PATH));
                configureMenu.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
                configureMenu.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        perform();
                    }
                });
                menu.addMenuButton(configureMenu);
            }
        }

        /**
         * Draws a radio mark, filled when selected, at the size last given to setDimension. The
         * size is zero until setDimension is called.
         */
        private static class RadioButtonMenuIcon implements ResizableIcon{
            private int _size;
            private final boolean _isSelected;
        
            public RadioButtonMenuIcon(boolean isSelected){
                _isSelected = isSelected;
            }
            
            @Override
            public int getIconWidth() {
                return _size;
            }

            @Override
            public int getIconHeight() {
                return _size;
            }

            @Override
            public void paintIcon(Component c, Graphics g, int xPos, int yPos) {
                GraphicsUtils.drawRadioButtonMenuItemIcon(g, _isSelected, true, xPos, yPos, getIconWidth(), getIconHeight());
            }

            @Override
            public void setDimension(Dimension d) {
                // Keeps the smaller side so the icon stays square; for example, a 16 by 20 request
                // gives a 16 pixel icon.
                _size = Math.min(d.width, d.height);
            }
        }
        
        private Action getViewletAction(Viewlet viewlet) {
            String name = viewlet.getName();
            // Label and viewlet name are the same, so the menu entry shows the viewlet's name.
            return new ViewletAction(name, name);
        }
        
        private class ViewletAction extends AbstractAction {
            /**
             * The constructor always overwrites this initial value with its viewletName argument.
             */
            private String _viewletName = NONE_VIEW;
            
            public ViewletAction(String actionName, String viewletName) {
                super(actionName);
                _viewletName = viewletName;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Reloads the view so the action applies to the graph that is on top when clicked,
                // not when the menu was built.
                setView();
                if(_view != null){
                    boolean noneView = NONE_VIEW.equals(_viewletName);
                    // Choosing None switches the graph's painter to BallView and clears the active
                    // viewlet. Any other name, including Main, is set as the active viewlet.
                    if (noneView) {
                        EntityPainterSettings.getDefault().setEntityPainter(_graphID, "BallView");
                    }                    _view.setActiveViewlet(noneView ? null : _viewletName);
                }
            }
        }
    }
