/*
 * Graph node action that offers always-on transforms as a menu item, a toolbar drop-down button
 * and a ribbon popup button. It is enabled while the transform selector reports at least one
 * always-on transform. The toolbar and ribbon components are built once and cached, and changes to
 * the "enabled" property are pushed into them through enableButtons.
 */
package com.dalnono.elnero.transform.runner.actions;

import com.dalnono.elnero.officelaf.ActionCommandButton;
import com.dalnono.elnero.transform.runner.TransformSelector;
import com.dalnono.elnero.ui.graph.GraphCookie;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import org.openide.awt.DropDownButtonFactory;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.CookieAction;
import org.openide.util.actions.Presenter;

public class AlwaysOnTransformsAction extends CookieAction implements Presenter.Toolbar, Presenter.Popup, Presenter.Menu, com.dalnono.elnero.officelaf.Presenter.RibbonBar {
    private ActionCommandButton _ribbonButton;
    private Component _toolbarButton;

    @Override
    protected int mode() {
        // Together with cookieClasses, declares that the action works on exactly one node carrying
        // a GraphCookie.
        return MODE_ONE;
    }

    @Override
    protected Class<?>[] cookieClasses() {
        return new Class[]{GraphCookie.class};
    }
    
    @Override
    protected void performAction(Node[] activatedNodes) {
    }

    @Override
    public String getName() {
        return "Run Transform";
    }
    
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * The result depends only on the size of the always-on list, so an empty list disables the
     * action.
     */
    @Override
    protected boolean enable(Node[] activatedNodes) {
        return TransformSelector.getDefault().getAlwaysOnTransforms().size() > 0;
    }

    @Override
    public JMenuItem getPopupPresenter() {
        JMenu menu = new JMenu(getName());
        TransformSelector.getDefault().getAlwaysOnTransforms();
        return menu;
    }

    /**
     * The main menu reuses the popup construction, so both get a newly created menu on each call.
     */
    @Override
    public JMenuItem getMenuPresenter() {
        return getPopupPresenter();
    }

    /**
     * Built on the first request and cached, so later calls return the same button; its enabled
     * state is kept in step by enableButtons.
     */
    @Override
    public Component getToolbarPresenter() {
        if(_toolbarButton == null){
            JPopupMenu menu = new JPopupMenu();
            TransformSelector.getDefault().getAlwaysOnTransforms();
            _toolbarButton = DropDownButtonFactory.createDropDownButton(
                new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/transform/runner/actions/RunTransform24.png")),
                                             menu);
        }
        return _toolbarButton;
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/transform/runner/actions/RunTransform.png";
    }

    /**
     * Cached like the toolbar button; POPUP_ONLY makes the whole button open the popup instead of
     * running the action, and the callback builds a new popup menu each time it opens.
     */
    @Override
    public AbstractCommandButton getRibbonBarPresenter() {
        if(_ribbonButton == null){
            _ribbonButton = new ActionCommandButton(this);
            _ribbonButton.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
            _ribbonButton.setPopupCallback(new PopupPanelCallback() {
                @Override
                public JPopupPanel getPopupPanel(JCommandButton jcb) {
                    JCommandPopupMenu popup = new JCommandPopupMenu();
                    TransformSelector.getDefault().getAlwaysOnTransforms();
                    return popup;
                }
            });
        }
        return _ribbonButton;
    }

    /**
     * False makes performAction run on the invoking thread rather than in the background.
     */
    @Override
    protected boolean asynchronous() {
        return false;
    }

    /**
     * Only "enabled" changes are handled here: the cached buttons are separate components, so
     * their state is set explicitly after each change.
     */
    @Override
    protected void firePropertyChange(String propertyName, Object old, Object nue) {
        if("enabled".equals(propertyName)){
            enableButtons(isEnabled());            
        }
    }

    /**
     * Either button is still null if its presenter was never requested, so each is checked first.
     */
    private void enableButtons(boolean enable){
        if(_ribbonButton != null){
            _ribbonButton.setEnabled(enable);
        }
        if(_toolbarButton != null){
            _toolbarButton.setEnabled(enable);
        }
    }
}
