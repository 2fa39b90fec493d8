/*
 * Global "Find" system action. Graph views register their find actions in per-graph user data,
 * keyed by the action's class name. When invoked, a palette component with focus receives a
 * synthetic Enter keystroke instead. Otherwise the graph of the topmost graph editor is looked up,
 * and its list-view find action runs if one is registered, or else its ShowFindBarAction.
 */
package com.dalnono.elnero.ui.graph.find;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

public class ShowFindBarActionSingleton extends SystemAction {
    
    /**
     * Set by each constructor call, so the most recently built instance wins; until then
     * getInstance asks SystemAction for the shared one.
     */
    private static ShowFindBarActionSingleton _instance;
    
    public ShowFindBarActionSingleton(){
        _instance = this;
    }

    public static synchronized ShowFindBarActionSingleton getInstance() {
        if (_instance != null)
            return _instance;
        else
            return SystemAction.get(ShowFindBarActionSingleton.class);
    }

    /**
     * Entries are keyed by the action's runtime class name, so a graph holds at most one action
     * per class; a later registration of the same class is ignored and the first one stays.
     */
    public void register(GraphID graphID, AbstractAction showFindBarAction) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = showFindBarAction.getClass().getName();
        if (gud.get(key) == null) {
           gud.put(key, showFindBarAction);
        }
    }

    public ShowFindBarAction deregister(GraphID graphID) {
        // The cast relies on register having stored an instance of exactly that class under its
        // own class name.
        return (ShowFindBarAction) deregister(graphID, ShowFindBarAction.class.getName());
    }

    public AbstractAction deregister(GraphID graphID, AbstractAction showFindBarAction) {
        return deregister(graphID, showFindBarAction.getClass().getName());
    }

    public AbstractAction deregister(GraphID graphID, String key) {
        // Returns null when the graph has no user data object or no entry under the key; otherwise
        // the entry is removed and returned.
        GraphUserData gud = GraphUserData.forGraph(graphID, false);
        if (gud != null) {
            return (AbstractAction) gud.remove(key);
        }
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // While a palette component has focus, the shortcut acts as a typed Enter on that
        // component and no find bar is opened.
        if(isPaletteInFocus(focusOwner)){
            KeyEvent ke = new KeyEvent(focusOwner, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,KeyEvent.VK_UNDEFINED,'\n');
            focusOwner.dispatchEvent(ke);
            return;
        }
        TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
        if (topmost != null) {
            GraphCookie cookie = topmost.getLookup().lookup(GraphCookie.class);
            if (cookie != null) {
                GraphID graphID = cookie.getGraphID();
                if (graphID != null) {
                    GraphUserData gud = GraphUserData.forGraph(graphID, false);
                    if (gud != null) {
                        String key;
                        AbstractAction action;
                        // The list-view action takes precedence, and the plain find-bar action is
                        // tried only when no list-view action is registered, so at most one runs.
                        key = ShowFindBarListViewAction.class.getName();
                        action = (AbstractAction) gud.get(key);
                        if (action != null) {
                            action.actionPerformed(e);
                        } else {
                            key = ShowFindBarAction.class.getName();
                            action = (AbstractAction) gud.get(key);
                            if (action != null) {
                                action.actionPerformed(e);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * True when c is a JComponent whose class name starts with the prefix, or when a chain of
     * JComponent parents leads to one that does. The walk stops with false at a null parent or at
     * the first parent that is not a JComponent.
     */
    private static boolean  isPaletteInFocus(Component c){
        String refClassName = "org.netbeans.modules.palette.ui";
        boolean value = false;
        if(c!= null){
           if(c instanceof JComponent && c.getClass().getName().startsWith(refClassName)){
               value = true;
           }else{
               Container parent = c.getParent();
                 if(parent != null && parent instanceof JComponent){
                    if(parent.getClass().getName().startsWith(refClassName)){
                        value = true;
                    }else{
                        value = isPaletteInFocus(parent);
                    }
                 } 
           } 
        }
        return value;
    }

    @Override
    public String getName() {
        return "Find";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
