/*
 * Abstract ribbon action for an undo or redo button that has a dropdown of stack entries.
 * Construction schedules registration with the graph editor registry on the event thread. Each
 * "activated" event moves this action's change listener to the topmost editor's UndoRedo, so the
 * enabled state follows the active editor. Subclasses supply the name, icon, command list,
 * per-entry listener and enabling rule. The popup lists significant commands, and hovering an
 * entry also highlights every entry above it.
 */
package com.dalnono.elnero.graph.undo;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.velnoren.api.flamingo.ResizableIcons;
import com.velnoren.api.flamingo.RibbonPresenter;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.awt.UndoRedo;
import org.openide.util.ImageUtilities;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.model.ActionRepeatableButtonModel;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;

public abstract class UndoRedoStackAction extends AbstractAction implements RibbonPresenter.Button, PropertyChangeListener, ChangeListener, Runnable {
    /**
     * Created lazily by getRibbonButtonPresenter; setEnabled reaches it through that method, which
     * builds it on first use.
     */
    private JCommandButton _button;
    
    public abstract String getName();
    
    public abstract String getDescription();
    
    protected abstract String iconResource();

    public UndoRedoStackAction() {
        // Deferring the call means registration happens after construction finishes and on the
        // dispatch thread, which initializeUndoRedo asserts.
        SwingUtilities.invokeLater(() -> 
                initializeUndoRedo());
    }
    
    /**
     * The UndoRedo currently observed for change events. It starts as NONE so run always has an
     * object to detach from.
     */
    private UndoRedo _last = UndoRedo.NONE;

    protected abstract Command[] getCommands();
    
    protected abstract ActionListener createActionListener(Command command);
    
    protected abstract void updateEnabledState();

    private void initializeUndoRedo() {
        assert EventQueue.isDispatchThread();
        GraphEditorRegistry.getDefault().addPropertyChangeListener(this);
        _last = UndoRedo.NONE;
        // run attaches to the current editor. updateEnabledState then sets the initial state even
        // when run found no change and skipped its own update.
        run();
        updateEnabledState();
    }

    @Override
    public void run() {
        if (!EventQueue.isDispatchThread()) {
            // Calls from other threads are re-posted to the dispatch thread instead of running
            // there.
            EventQueue.invokeLater(this);
            return;
        }
        UndoRedo ur = getUndoAndRedo();
        // Acts only when the topmost editor's UndoRedo differs from the one observed.
        // updateEnabledState reads the model through the registry, not through _last, so its place
        // before the swap does not matter.
        if (!Utilities.compareObjects(_last, ur)) {
            _last.removeChangeListener(this);
            updateEnabledState();
            _last = ur;
            _last.addChangeListener(this);
        }
    }

    /**
     * This never returns null; NONE stands in when there is no topmost editor or it has no
     * UndoRedo, so run can always call methods on _last.
     */
    protected UndoRedo getUndoAndRedo() {
        assert EventQueue.isDispatchThread();
        TopComponent el = GraphEditorRegistry.getDefault().getTopmost();
        if (el != null) {
            UndoRedo ur = el.getUndoRedo();
            if (ur != null) {
                return ur;
            }
        }
        return UndoRedo.NONE;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent ev) {
        // Only editor activation changes which UndoRedo is observed; other registry properties are
        // ignored.
        if ("activated".equals(ev.getPropertyName())) {
            run();
        }
    }

    @Override
    public void stateChanged(ChangeEvent ev) {
        updateEnabledState();
    }

    /**
     * Returns null when there is no topmost editor, it has no GraphCookie, or the cookie has no
     * graph ID; every caller must check for null.
     */
    protected UndoRedoModel getUndoRedo(){
        UndoRedoModel undoRedo = null;
        
        TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
        if(topmost != null){
            GraphCookie cookie = topmost.getLookup().lookup(GraphCookie.class);
            if(cookie != null){
                GraphID graphID = cookie.getGraphID();
                if(graphID != null){
                    undoRedo = UndoRedoManager.getDefault().get(graphID);
                }
            }
        }
        
        return undoRedo;
    }
    
    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        // Mirrors the state onto the ribbon button, creating the button first if needed.
        getRibbonButtonPresenter().setEnabled(value);
    }
    
    @Override
    public AbstractCommandButton getRibbonButtonPresenter() {
        if (_button == null) {
            _button = new JCommandButton(getName(), ResizableIcons.fromResource(iconResource()));
            
            // In this kind of button the main area runs the action and the arrow opens the stack
            // popup.
            _button.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);

            RichTooltip tooltip = new RichTooltip(getName(), getDescription());
            // The large image path is derived by name, for example "RedoTaskBar.png" becomes
            // "RedoTaskBar48.png".
            tooltip.setMainImage(ImageUtilities.loadImage(iconResource().replace(".png", "48.png")));
            addFooter(tooltip);
            _button.setActionRichTooltip(tooltip);
            _button.setPopupRichTooltip(tooltip);

            _button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The event passed on is null, so subclass actionPerformed implementations
                    // must not read it.
                    UndoRedoStackAction.this.actionPerformed(null);
                }
            });
            
            _button.setPopupCallback(new PopupPanelCallback() {

                @Override
                public JPopupPanel getPopupPanel(JCommandButton commandButton) {
                    // The popup is rebuilt from the current stack each time it opens, so it never
                    // shows stale entries.
                    return createPopup(getCommands());
                }
            });
        }
        return _button;
    }
    
    protected JCommandPopupMenu createPopup(Command[] commands) {
        JCommandPopupMenu menu = new JCommandPopupMenu();
        for (Command command : commands) {
            // Non-significant commands get no entry, although the subclass "up to" listeners still
            // count them when stepping.
            if(command.isSignificant()){
                menu.addMenuButton(createMenuButton(command, menu, createActionListener(command)));
            }
        }

        // A disabled placeholder is added when no command was significant, so the popup is never
        // empty.
        if (menu.getMenuComponents().isEmpty()) {
            JCommandMenuButton button = new JCommandMenuButton("<empty>", null);
            button.setEnabled(false);
            menu.addMenuButton(button);
        }

        return menu;
    }

    protected JCommandMenuButton createMenuButton(Command command, JCommandPopupMenu menu, ActionListener listener) {
        JCommandMenuButton menuButton = new JCommandMenuButton(command.getDescription(), null);
        menuButton.setActionModel(new AllUpToButtonModel(menu, menuButton));
        RichTooltip tooltip = createTooltip(command);
        if (tooltip != null) {
            menuButton.setActionRichTooltip(tooltip);
        }
        menuButton.addActionListener(listener);

        return menuButton;
    }

    protected RichTooltip createTooltip(Command command) {
        // The command description serves as both the tooltip title and its body text.
        RichTooltip tooltip = new RichTooltip(command.getDescription(), command.getDescription());
        tooltip.setMainImage(ImageUtilities.loadImage(iconResource()));
        addFooter(tooltip);
        return tooltip;
    }

    protected void addFooter(RichTooltip tooltip) {
        tooltip.addFooterSection("Click the help button to get more help on Elnero features");
        tooltip.setFooterImage(ImageUtilities.loadImage("com/dalnono/elnero/welcome/resources/Help.png"));
    }

    /**
     * Button model that, on rollover, also rolls over every menu button placed before its own,
     * showing that choosing an entry applies all entries above it.
     */
    protected class AllUpToButtonModel extends ActionRepeatableButtonModel {

        private final JCommandPopupMenu _menu;
        private final JCommandMenuButton _menuButton;

        public AllUpToButtonModel(JCommandPopupMenu menu, JCommandMenuButton menuButton) {
            super(menuButton);
            _menu = menu;
            _menuButton = menuButton;
        }

        @Override
        public void setRollover(boolean b) {
            // Work is done only on an actual change, and only entering the button is passed on to
            // the others.
            if (super.isRollover() != b) {
                super.setRollover(b);
                if (b == true) {
                    // Highlight every menu button above this one as well
                    List<Component> menuComponents = _menu.getMenuComponents();
                    // Walks from the top and stops at this button, skipping components that are
                    // not menu buttons. For example, hovering the third entry highlights the first
                    // and second.
                    for (Component component : menuComponents) {

                        if (component instanceof JCommandMenuButton) {
                            JCommandMenuButton jCommandMenuButton = (JCommandMenuButton) component;
                            if (jCommandMenuButton == _menuButton) {
                                break;
                            } else {
                                ((JCommandMenuButton) component).getActionModel().setRollover(b);
                            }
                        }
                    }
                }
            }
        }
    }
}
