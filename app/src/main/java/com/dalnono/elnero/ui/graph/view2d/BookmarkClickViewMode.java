/*
 * Turns a left-button release over a label found by getLabel into a bookmark change. The label's
 * node is resolved to its entity, and that entity's bookmark is stepped forward through
 * BookmarkFactory, or backward with Ctrl held. The new value goes to that entity alone or to the
 * whole selection, and control then returns to the parent mode.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.BookmarkUtils;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;

import java.util.Collections;
import java.util.Set;

import org.openide.awt.StatusDisplayer;

import dalrarel.A.A.Y;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.gB;

/**
 * View mode that sets the bookmark on the selection or the clicked entity.
 *
 */
public class BookmarkClickViewMode extends LabelViewMode{
    
    public boolean isOverLabel(U view, double viewX, double viewY) {
      return getLabel(view, viewX, viewY, 3) != null;
  }

    @Override
    public void mouseReleasedLeft(double x, double y) {
        super.mouseReleasedLeft(x, y);
        
        // Looked up at the release point after the superclass has handled the release; the parent
        // mode is reactivated whether or not a label was hit.
        gB label = getLabel(this.view, x, y, 3);
        if (label != null) {
            bookmarkClicked(label);
        }
        reactivateParent();
    }
    
      private void bookmarkClicked(gB label) {
        Y yNode = label.getNode();
        SA graph2D = label.getGraph2D();
        ElneroEntity entity = getEntity(yNode);
        // A node with no entity behind it is ignored.
        if (entity == null) {
            return;
        }
        
        BookmarkFactory bookmarkFactory = BookmarkFactory.getDefault();
        int oldBookmark = entity.getBookmark();
        int newBookmark;
        
        if(lastReleaseEvent.isControlDown()){
            newBookmark = bookmarkFactory.getPrevious(oldBookmark);
        }
        else{
            newBookmark = bookmarkFactory.getNext(oldBookmark);
            // A negative next value shows a hint on the status line, but that value is still
            // applied.
            if(newBookmark < 0){
                StatusDisplayer.getDefault().setStatusText("Hint: hold <Ctrl> to cycle bookmarks in reverse");
            }
        }

        GraphID graphID = GraphIDProvider.forGraph(graph2D);
        // When graph2D.g(yNode) is false only the clicked entity changes; otherwise BookmarkUtils
        // applies the value to the graph's selection.
        if(!graph2D.g(yNode)){
            Set<ElneroEntity> entities = Collections.singleton(entity);
            GraphTransactionHelper.doChangeBookmark(graphID, entities, newBookmark);
        }
        else{
            BookmarkUtils.setBookmarkForSelection(graphID, newBookmark);
        }
        
        view.getGraph2D().ć();
    }

    private ElneroEntity getEntity(Y yNode) {
        return ElneroGraphManager.getWrapper(yNode.H()).entity(yNode);
    }
}
