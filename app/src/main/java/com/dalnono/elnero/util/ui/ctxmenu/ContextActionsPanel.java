/*
 * Lays out one row of ContextActionButtons for a set of actions, and moves whatever does not fit
 * into a "More Actions" overflow button. The constructor drops nulls and two action classes
 * matched by simple name, sorts the rest by PositionActionComparator, and builds one button for
 * each. Every doLayout rebuilds the children for the current width, hands the overflow buttons to
 * a shared static OtherButtonsAction, and adds a new overflow button for that action. The overflow
 * action's getPopupPresenter turns those buttons into a menu.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import com.dalnono.elnero.util.ui.treelist.PositionActionComparator;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;
import org.openide.util.actions.Presenter;

public class ContextActionsPanel extends JPanel {
    private static final int VGAP = 2;
    private static final int MIN_WIDTH = 6 * 30;
    private final List<ContextActionButton> _buttons = new ArrayList<ContextActionButton>();
    /**
     * The action is static, so all panels share a single overflow list: the latest doLayout that
     * overflows sets it, and removeNotify of any panel empties it.
     */
    private static final OtherButtonsAction _otherButtonsAction = new OtherButtonsAction();
    private final int _actionCount;

    ContextActionsPanel(Action[] actions) {
        this.setOpaque(false);

        //Add the buttons (Layout takes care of hiding depending on availability of space)
        actions = removeNull(actions);
        // The preferred width is based on this count of the actions that are left after filtering.
        _actionCount = actions.length;

        // Buttons are created in sorted order, so the rightmost ones are the first to overflow.
        Arrays.sort(actions, new PositionActionComparator());

        for (Action action : actions) {
            ContextActionButton button = new ContextActionButton(action);
            _buttons.add(button);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Emptying the shared list means a later menu build iterates over nothing instead of
        // buttons from a panel that is gone.
        _otherButtonsAction.setOtherButtons(Collections.<ContextActionButton>emptyList());
    }

    @Override
    public Dimension getPreferredSize() {
        // Each button takes its width plus a 2 px gap, and 2 px are added at the end; for example,
        // 5 actions with 20 px buttons give 112 px.
        int minWidth = (ContextActionButton.BUTTON_WIDTH + 2) * _actionCount + 2;
        return new Dimension(minWidth, ContextActionButton.BUTTON_HEIGHT);
    }

    @Override
    public void doLayout() {
        // This uses the same spacing as getPreferredSize. When some actions overflow, one slot is
        // kept for the overflow button so it stays within the width.
        int actionCount = (getWidth() - 2) / (ContextActionButton.BUTTON_WIDTH + 2);
        // For example, with 20 px buttons a 100 px width fits 98 / 22 = 4 slots; with 6 buttons, 3
        // are shown and the fourth slot holds the overflow button. A width of less than one slot
        // gives -1, so every button overflows.
        if (actionCount < _buttons.size()) {
            actionCount--;
        }

        // The children are rebuilt on every layout, so a button only shows up or goes into the
        // overflow list according to the current width.
        removeAll();

        int count = 0;
        int x = 0;
        List<ContextActionButton> otherButtons = new ArrayList<ContextActionButton>();
        for (ContextActionButton button : _buttons) {
            if (count >= actionCount) {
                otherButtons.add(button);
            } else {
                add(button);
                button.setLocation(x, 0);
                button.setSize(ContextActionButton.BUTTON_WIDTH, ContextActionButton.BUTTON_HEIGHT);
                count++;
                x += ContextActionButton.BUTTON_WIDTH + 2;
            }
        }
        // A new overflow button is made on each layout that overflows, and it takes the slot right
        // after the last visible button.
        if (!otherButtons.isEmpty()) {
            _otherButtonsAction.setOtherButtons(otherButtons);
            ContextActionButton button = new ContextActionButton(_otherButtonsAction);
            add(button);
            button.setLocation(x, 0);
            button.setSize(ContextActionButton.BUTTON_WIDTH, ContextActionButton.BUTTON_HEIGHT);
        }
    }

    private Action[] removeNull(Action[] actions) {
        ArrayList<Action> list = new ArrayList<Action>();
        for (Action action : actions) {
            if (action != null) {
                // Transform and run-on-entity actions are left out of the row entirely, and they
                // are not put into the overflow list either.
                if (!isTransformOrMachineAction(action)) {
                    list.add(action);
                }
            }
        }
        return list.toArray(new Action[list.size()]);
    }

    private static boolean isTransformOrMachineAction(Action action) {
        String simpleName = action.getClass().getSimpleName();
        // The match is on the exact simple class name, so subclasses with other names still get
        // buttons.
        return "TransformsAction".equals(simpleName) || "RunOnEntityAction".equals(simpleName);
    }

    static class OtherButtonsAction extends NodeAction {
        private List<ContextActionButton> _otherButtons;

        public void setOtherButtons(List<ContextActionButton> otherButtons) {
            _otherButtons = otherButtons;
        }

        /**
         * Each overflow button becomes a submenu when its action presents a JMenu as its popup,
         * and a plain item otherwise; both are labelled with the button's icon and its cleaned
         * name.
         */
        public JMenuItem getPopupPresenter() {
            JMenu menu = new JMenu();
            for (ContextActionButton button : _otherButtons) {
                boolean added = false;
                Action action = button.getAction();
                if (action instanceof Presenter.Popup) {
                    Presenter.Popup popupAction = (Presenter.Popup) action;
                    JMenuItem menuItem = popupAction.getPopupPresenter();
                    if (menuItem instanceof JMenu) {
                        JMenu innerMenu = (JMenu) menuItem;
                        innerMenu.setIcon(button.getIcon());
                        innerMenu.setText(button.getName());
                        menu.add(innerMenu);
                        added = true;
                    }
                }
                if (!added) {
                    JMenuItem menuItem = new JMenuItem(action);
                    menuItem.setIcon(button.getIcon());
                    menuItem.setText(button.getName());
                    menu.add(menuItem);
                }
            }
            return menu;
        }

        @Override
        protected String iconResource() {
            return "com/dalnono/elnero/util/ui/ctxmenu/OtherActions.png";
        }

        @Override
        protected void performAction(Node[] activatedNodes) {
        }

        @Override
        protected boolean enable(Node[] activatedNodes) {
            return true;
        }

        @Override
        public String getName() {
            return "More Actions";
        }

        @Override
        public HelpCtx getHelpCtx() {
            return HelpCtx.DEFAULT_HELP;
        }


    }
}
