package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.ui.graph.actions.TopGraphEntitySelectionAction;
import com.dalnono.elnero.ui.graph.clipboard.EntityTypeValueListCopyAction;
import com.dalnono.elnero.ui.graph.clipboard.EntityTypeValuePropertyListCopyAction;
import com.dalnono.elnero.ui.graph.clipboard.EntityTypeValueWeightListCopyAction;
import com.dalnono.elnero.ui.graph.clipboard.EntityValueListCopyAction;
import com.dalnono.elnero.ui.graph.clipboard.GraphCopyAction;
import com.dalnono.elnero.ui.graph.clipboard.GraphJSONCopyAction;
import com.dalnono.elnero.ui.graph.clipboard.GraphMLCopyAction;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.openide.util.actions.Presenter;
import org.openide.util.actions.SystemAction;

/**
 * The entity context menu's Copy submenu: the copy formats of the ribbon's Copy button, then the
 * copies to a new graph.
 */
public class CopyMenu extends TopGraphEntitySelectionAction implements Presenter.Popup {

    /**
     * Only a holder of the submenu built by getPopupPresenter.
     */
    @Override
    protected void actionPerformed() {
    }

    @Override
    public String getName() {
        // Also the label of the submenu built below.
        return "Copy";
    }

    @Override
    public JMenuItem getPopupPresenter() {
        // A new submenu on every request, but SystemAction.get returns one shared instance per
        // action class, so the items share their actions.
        JMenu menu = new JMenu(getName());
        menu.add(SystemAction.get(GraphCopyAction.class));
        menu.add(SystemAction.get(GraphMLCopyAction.class));
        menu.add(SystemAction.get(GraphJSONCopyAction.class));
        menu.add(SystemAction.get(EntityValueListCopyAction.class));
        menu.add(SystemAction.get(EntityTypeValueListCopyAction.class));
        menu.add(SystemAction.get(EntityTypeValueWeightListCopyAction.class));
        menu.add(SystemAction.get(EntityTypeValuePropertyListCopyAction.class));
        // Splits the clipboard formats from the copies into a new graph.
        menu.addSeparator();
        menu.add(SystemAction.get(CopyToNewGraphWithLinksAction.class));
        menu.add(SystemAction.get(CopyToNewGraphWithoutLinksAction.class));
        // Unlike the items above, this is a submenu object created anew each time.
        menu.add(new CopyToNewGraphWithNeighboursMenu());
        return menu;
    }
}
