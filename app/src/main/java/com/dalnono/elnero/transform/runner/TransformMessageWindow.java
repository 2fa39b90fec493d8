/*
 * Routes transform messages to a window found in the global lookup, or to a console fallback. The
 * message-object overloads reduce the text to plain text and pass it, with the message's severity,
 * to the abstract string methods that a subclass implements.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.util.HtmlUtils;

import java.util.Map;

import org.openide.util.Lookup;

public abstract class TransformMessageWindow {
    public static TransformMessageWindow getDefault() {
        TransformMessageWindow window = Lookup.getDefault().lookup(TransformMessageWindow.class);
        // With no registered window, messages go to standard output through a new fallback
        // instance on each call.
        if(window == null)
            window = new CommandlineMessageWindow();
        return window;
    }
    
    public abstract void write(TransformMessage.Severity level, String message);
    public abstract void writeWithEntities(TransformMessage.Severity level, String message, GraphID graphID, Map<EntityID, ElneroEntity> inputEntities);
    
    public void write(TransformMessage message) {
        write(message.getSeverity(), getPlainText(message));
    }    

    public void writeWithEntities(TransformMessage message, GraphID graphID, Map<EntityID, ElneroEntity> inputEntities) {
        writeWithEntities(message.getSeverity(), getPlainText(message), graphID, inputEntities);
    }
    
    private static String getPlainText(TransformMessage message){
        String text = message.getText();
        
        if(text != null){
            // strip HTML markup down to plain text
            if(text.contains("</") && text.contains(">")){
                text = HtmlUtils.getPlainText(text.trim());
                if(text != null){
                    text = text.trim();
                }
            }
        }
        return text;        
    }

    private static class CommandlineMessageWindow extends TransformMessageWindow {

        @Override
        public void write(TransformMessage.Severity level, String message) {
            // Severity, graph and entities are ignored; only the text is printed.
            System.out.println("Transform message: " + message);
        }

        @Override
        public void writeWithEntities(TransformMessage.Severity level, String message, GraphID graphID, Map<EntityID, ElneroEntity> inputEntities) {
            System.out.println("Transform message: " + message);
        }
    }
}
