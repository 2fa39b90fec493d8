/*
 * Chooses which action registry a machine compilation uses: the default options use the global
 * registry, while drawing options use a drawing registry.
 */
package com.dalnono.elnero.automation;

import com.dalnono.elnero.automation.drawing.DrawingActionRegistry;

public abstract class MachineCompilerOptions {
    public static final MachineCompilerOptions DEFAULT = new Default();
    
    public abstract ActionRegistry createActionRegistry();
    
    public static class Default extends MachineCompilerOptions {
        @Override
        public ActionRegistry createActionRegistry() {
            return ActionRegistry.getDefault();
        }
    }

    public static class Drawing extends MachineCompilerOptions {
        private final String _cmd;

        /**
         * Create machine compiler options for drawing
         * @param cmd drawing command in format drawme({attr}:{value});
         */
        public Drawing(String cmd) {
            _cmd = cmd;
        }
        
        @Override
        public ActionRegistry createActionRegistry() {
            DrawingActionRegistry reg = new DrawingActionRegistry();
            // Status actions are kept only when the command is drawme(includeStatus:true),
            // ignoring case; any other text, even with extra spaces, drops them, and a null
            // command throws NullPointerException.
            reg.setIgnoreInfoActions(!_cmd.equalsIgnoreCase("drawme(includeStatus:true)"));
            return reg;
        }
    }
}
