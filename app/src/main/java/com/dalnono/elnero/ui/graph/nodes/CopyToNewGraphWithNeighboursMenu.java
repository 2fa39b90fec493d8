/*
 * Builds a "Copy with Neighbours" menu holding one submenu per Family, each offering depths 1 to
 * 5. On a click, the depth is parsed from the item text. The family is found by going from the
 * item to the submenu that opened its popup and matching that submenu's title against
 * getFamilyName. Both values are then set on the CopyToNewGraphWithNeighboursAction singleton just
 * before its actionPerformed runs.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.ui.graph.nodes.CopyToNewGraphWithNeighboursAction.Family;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.openide.util.actions.SystemAction;

public class CopyToNewGraphWithNeighboursMenu extends JMenu implements ActionListener{
    public CopyToNewGraphWithNeighboursMenu() throws HeadlessException {
        super("Copy with Neighbours");
        for (Family family : CopyToNewGraphWithNeighboursAction.Family.values()) {
            JMenu menu = new JMenu(CopyToNewGraphWithNeighboursAction.getFamilyName(family));
            // The item text is the depth itself, which actionPerformed parses back with
            // Integer.parseInt, so the labels must stay plain numbers.
            for(int i = 1; i <= 5; i++){
                JMenuItem menuItem = new JMenuItem(Integer.toString(i));
                menuItem.addActionListener(this);
                menu.add(menuItem);
            }
            this.add(menu);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() instanceof JMenuItem){
            JMenuItem item = (JMenuItem) e.getSource();
            int levels = Integer.parseInt(item.getText());
            JMenu menu = getParentMenu(item);
            Family family = getFamily(menu);
            
            CopyToNewGraphWithNeighboursAction action = SystemAction.get(CopyToNewGraphWithNeighboursAction.class);
            if(action != null){
                action.setDepth(levels);
                action.setFamily(family);
                action.actionPerformed(e);
            }
        }
    }
    
    /**
     * Swing places a submenu's items in a JPopupMenu whose invoker is the owning JMenu; null is
     * returned when the item is not inside such a popup.
     */
    private JMenu getParentMenu(JMenuItem item){
        if(item.getParent() instanceof JPopupMenu){
            JPopupMenu popupMenu = (JPopupMenu) item.getParent();
            if(popupMenu.getInvoker() instanceof JMenu){
                return (JMenu) popupMenu.getInvoker();
            }
        }
        return null;
    }
    
    /**
     * Reverse lookup from submenu title to Family; returns null when no label matches.
     */
    private Family getFamily(JMenu menu){
        Family family=null;

        for (Family f : CopyToNewGraphWithNeighboursAction.Family.values()) {
            if(CopyToNewGraphWithNeighboursAction.getFamilyName(f).equals(menu.getText())){
                family = f;
                break;
            }
        }
            
        return family;
    }
    
}
