/*
 * Routes messages from a Machine run, each tagged with the DataObject it concerns, to the handlers
 * registered in the global Lookup. getDefault picks where messages go: a console printer when none
 * is registered, the handler itself when exactly one is, or a fan-out wrapper when there are
 * several. Subclasses implement the five level methods. The exception overloads of error fold the
 * exception's message into the text and then call the abstract error, and format applies
 * String.format only when arguments are given.
 */
package com.dalnono.elnero.automation;

import java.util.Collection;

import org.openide.loaders.DataObject;
import org.openide.util.Lookup;

/**
 * Handler for logging in a Machine run
 */
public abstract class MachineMessageHandler {
    public static String TRANSFORM_PREFIX = "The transform";
    
    /**
     * Each call that finds zero or several registrations builds a new handler object, so callers
     * get no shared instance in those cases.
     */
    public static MachineMessageHandler getDefault(){
        Collection<? extends MachineMessageHandler> handlers = Lookup.getDefault().lookupAll(MachineMessageHandler.class);
        MachineMessageHandler handler;
        if (handlers == null || handlers.isEmpty()) {
            handler = new CommandlineMessageHandler();
        }
        else if (handlers.size() == 1) {
            handler = handlers.iterator().next();
        } else {
            handler = new MultiMachineMessageHandler(handlers);
        }
        return handler;
    }

    public abstract void debug(DataObject value, String message, Object... args);

    public abstract void info(DataObject value, String message, Object... args);

    public abstract void note(DataObject value, String message, Object... args);

    public abstract void warning(DataObject value, String message, Object... args);

    /**
     * Passes an empty message, so the text becomes ": " followed by the exception's message.
     */
    public void error(DataObject value, Exception ex){
        error(value, "", ex);
    }
    
    public abstract void error(DataObject value, String message, Object... args);

    /**
     * Example: message "Load failed" with an exception whose message is "disk full" yields "Load
     * failed: disk full". The combined text is still passed to error with args, so it is then used
     * as a format pattern.
     */
    public void error(DataObject value, String message, Exception ex, Object... args){
        if(message != null && ex != null){
            message += ": ";
        }
        if(ex != null){
            message += ex.getMessage();
        }
        error(value, message, args);
    }

    /**
     * With no args the message is returned untouched, so a literal % in it is harmless; with args
     * it is a String.format pattern, and a bad pattern throws.
     */
    protected String format(String message, Object... args){
        String msg;
        if(args != null && args.length > 0){
            msg = String.format(message, args);
        }else{
            msg = message;
        }
        return msg;
    }
    
    private static class CommandlineMessageHandler extends MachineMessageHandler{
        @Override
        public void debug(DataObject value, String message, Object... args) {
            message("Debug", message, args);
        }

        @Override
        public void info(DataObject value, String message, Object... args) {
            message("Info", message, args);
        }

        @Override
        public void warning(DataObject value, String message, Object... args) {
            message("Warning", message, args);
        }

        @Override
        public void error(DataObject value, String message, Object... args) {
            message("Error", message, args);
        }
        
        /**
         * Example: level "Info", msg "%d rows" and args {3} print "Info: 3 rows" to standard
         * output; the DataObject is not used here.
         */
        private void message(String level, String msg, Object... args){
            System.out.println(level +": " + format(msg, args));
        }

        @Override
        public void note(DataObject value, String message, Object... args) {
            message("Note", message, args);
        }
    }
    
    /**
     * Forwards each call unchanged to every handler in the collection, in the collection's
     * iteration order.
     */
    private static class MultiMachineMessageHandler extends MachineMessageHandler{

        private Collection<? extends MachineMessageHandler> _handlers;
        
        public MultiMachineMessageHandler(Collection<? extends MachineMessageHandler> handlers) {
            _handlers = handlers;
        }

        @Override
        public void debug(DataObject value, String message, Object... args) {
            for (MachineMessageHandler handler : _handlers) {
                handler.debug(value, message, args);
            }
        }

        @Override
        public void info(DataObject value, String message, Object... args) {
            for (MachineMessageHandler handler : _handlers) {
                handler.info(value, message, args);
            }
        }

        @Override
        public void warning(DataObject value, String message, Object... args) {
            for (MachineMessageHandler handler : _handlers) {
                handler.warning(value, message, args);
            }
        }

        @Override
        public void error(DataObject value, String message, Object... args) {
            for (MachineMessageHandler handler : _handlers) {
                handler.error(value, message, args);
            }
        }

        @Override
        public void note(DataObject value, String message, Object... args) {
            for (MachineMessageHandler handler : _handlers) {
                handler.note(value, message, args);
            }
        }
    }

}
