/*
 * Action that sets a bookmark on the payload's entities through a graph transaction and then
 * passes the same payload on unchanged.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;

import java.util.HashSet;
import java.util.Set;

public class BookmarkAction extends AbstractAction {
    public BookmarkAction() {
        this("bookmark");
    }

    protected BookmarkAction(String name) {
        super(name);
    }

    @Override
    public void start(AutomationContext ctx, Payload payload, Action.Callback cb) {
        int bookmark = getIndex();
        boolean overwrite = isOverwrite();

        // Entities that already hold a bookmark (a value of 0 or above) are left out unless
        // overwrite is on, which is the default.
        Set entities = new HashSet();
        for(ElneroEntity entity : payload.getEntities()) {
            if(!hasBookmark(entity) || overwrite) {
                entities.add(entity);
            }
        }
        // No transaction is issued when no entity qualifies.
        if(!entities.isEmpty()) {
            GraphTransactionHelper.doChangeBookmark(ctx.getTargetGraphID(), entities, bookmark);
        }
        cb.completed(payload);
    }
    
    protected int getIndex() {
        // The index comes from the action value or the "index" property, defaulting to 0, and is
        // passed through the bookmark factory's validation before use.
        int index = (Integer) getValueOrProperty("index", 0);
        return BookmarkFactory.getDefault().getValid(index);
    }
    
    protected boolean isOverwrite() {
        return (Boolean) getProperty("overwrite", true);
    }
    
   private boolean hasBookmark(ElneroEntity entity) {
        return entity.getBookmark() >= 0;
    }

}
