/*
 * Compiles a machine script into a MachineCompilation using the compiler found in the global
 * lookup.
 */
package com.dalnono.elnero.automation;

import org.openide.util.Lookup;

public abstract class MachineCompiler {
    
    public static MachineCompiler getDefault() {
        MachineCompiler compiler = Lookup.getDefault().lookup(MachineCompiler.class);
        // With no compiler registered, the fallback throws UnsupportedOperationException on every
        // compile rather than returning null.
        if (compiler == null) {
            compiler = new TrivialMachineCompiler();
        }
        return compiler;
    }
    
    public abstract MachineCompilation compile(String script, MachineCompilerOptions options) throws CompilationException;
    
    private static class TrivialMachineCompiler extends MachineCompiler {
        @Override
        public MachineCompilation compile(String script, MachineCompilerOptions options) {
            throw new UnsupportedOperationException("No machine compiler registered.");
        }
    }
}
