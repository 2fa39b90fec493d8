/*
 * Holds the settings for one user filter dialog: the automation context and payload it belongs to,
 * the window and header texts, the icon, the remove prompt's text and state, which link columns to
 * show, and whether entities start selected. All state is plain fields behind getters and setters.
 * The booleans default to false, and the strings and icon default to null until set.
 */
package com.dalnono.elnero.automation.actions.userfilter;

import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payload;

import javax.swing.Icon;

public class UserFilterDescriptor {

    /**
     * UserFilterManager reads getContext().getTarget() from this field to choose the queue a
     * dialog waits in.
     */
    private AutomationContext _context;
    private Payload _payload;
    private String _title;
    private String _heading;
    private String _description;
    private String _buttonText;
    private Icon _icon;
    private String _removePromptText;
    private boolean _removePromptState;
    private boolean _showIncoming;
    private boolean _showOutgoing;
    private boolean _showGeneratedBy;
    private boolean _entitiesSelected;
    
    /**
     * Leaves title and heading null.
     */
    public UserFilterDescriptor(AutomationContext ctx, Payload payload) {
        this(ctx, payload, null, null);
    }
    
    public UserFilterDescriptor(AutomationContext ctx, Payload payload, String title, String heading) {
        _context = ctx;
        _payload = payload;
        _title = title;
        _heading = heading;
    }

    public AutomationContext getContext() {
        return _context;
    }

    public Payload getPayload() {
        return _payload;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getHeading() {
        return _heading;
    }

    public void setHeading(String heading) {
        _heading = heading;
    }

    /**
     * Shares _title with getTitle and setTitle, so both pairs read and replace the same value.
     */
    public String getWindowTitle() {
        return _title;
    }
    
    public void setWindowTitle(String title) {
        _title = title;
    }
    
    public String getDescription() {
        return _description;
    }
    
    public void setDescription(String description) {
        _description = description;
    }
    
    public void setButtonText(String buttonText) {
        _buttonText = buttonText;
    }
    
    public String getButtonText() {
        return _buttonText;
    }
    
    public Icon getIcon() {
        return _icon;
    }
    
    public void setIcon(Icon icon) {
        _icon = icon;
    }
    
    public void setRemovePromptText(String text) {
        _removePromptText = text;
    }

    public String getRemovePromptText() {
        return _removePromptText;
    }

    /**
     * Its matching getter is getRemovePromptState.
     */
    public void setRemovePromptChecked(boolean checked) {
        _removePromptState = checked;
    }
    
    public boolean getRemovePromptState() {
        return _removePromptState;
    }

    public boolean showIncomingLinks() {
        return _showIncoming;
    }

    public void setShowIncomingLinks(boolean showIncoming) {
        _showIncoming = showIncoming;
    }

    public boolean showOutgoingLinks() {
        return _showOutgoing;
    }

    public void setShowOutgoingLinks(boolean showOutgoing) {
        _showOutgoing = showOutgoing;
    }

    public boolean showGeneratedBy() {
        return _showGeneratedBy;
    }

    public void setShowGeneratedBy(boolean showGeneratedBy) {
        _showGeneratedBy = showGeneratedBy;
    }

    /**
     * Records whether entities start checked; this class only stores the value.
     */
    public void setDefaultSelectionState(boolean entitiesSelected) {
        _entitiesSelected = entitiesSelected;
    }

    public boolean getDefaultSelectionState() {
        return _entitiesSelected;
    }
}
