/*
 * Writes a note to the automation log with the action's value text and, optionally, the payload
 * entities one per line, framed by dashed lines. The status property goes to ctx.progress instead
 * of the note. The payload is then passed on unchanged.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.util.StringUtilities;

class LogAction extends AbstractAction {

    public LogAction() {
        super("log");
    }

    @Override
    public void start(AutomationContext ctx, Payload payload, Action.Callback cb) {
        String info = getInfo();
        String status = getStatus();

        StringBuilder sb = new StringBuilder();
        if (info != null && info.length() > 0) {
            sb.append(info);
            sb.append("\n");
        }
        if (status != null && status.length() > 0) {
            ctx.progress(status);
        }
        if (showPayload()) {
            String title = "---------- entities ----------";
            sb.append(title);
            sb.append("\n");
            for (ElneroEntity entity : payload.getEntities()) {
                sb.append(toString(ctx, entity));
                sb.append("\n");
            }
            sb.append(LogAction.repeat('-', title.length()));            
        }
        String msg = sb.toString();
        // Nothing is logged when there is no info and showEntities is off, so empty notes are
        // avoided.
        if (!StringUtilities.isNullOrEmpty(msg)) {
            ctx.getLogger().note(msg);
        }

        cb.completed(payload);
    }

    private String getInfo() {
        return (String) getValue();
    }

    private String getStatus() {
        return (String) getProperty("status");
    }

    /**
     * Returns count copies of c, or an empty string for a count of zero or less. The closing line
     * matches the 30-character title.
     */
    public static String repeat(char c, int count) {
        String s = "";
        for (int i = 0; i < count; i++) {
            s += c;
        }
        return s;
    }

    private boolean showPayload() {
        return (boolean) getProperty("showEntities", false);
    }

    /**
     * The entity is rendered through its inherited value from the entity registry. A null value
     * returns null, which StringBuilder appends as the text "null".
     */
    private String toString(AutomationContext ctx, ElneroEntity entity) {
        Object value = InheritanceHelper.getValue(ctx.getEntityRegistry(), entity);
        if(value == null){
            return null;
        }
        return value.toString();
    }
}
