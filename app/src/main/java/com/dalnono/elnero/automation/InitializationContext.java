/*
 * Reports how many progress steps a step will need and any errors found while preparing it; the
 * factories give an empty result, a fixed step count, or a compound that merges many results.
 */
package com.dalnono.elnero.automation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class InitializationContext {
    public static InitializationContext EMPTY = new InitializationContext() {

        @Override
        public String[] getErrors() {
            return null;
        }

        @Override
        public int getProgressSteps() {
            return 0;
        }
    };

    public abstract String[] getErrors();
    
    public abstract int getProgressSteps();
    
    public static InitializationContext getEmpty() {
        return EMPTY;
    }
    
    public static InitializationContext progress(int progressSteps) {
        return new Progress(progressSteps);
    }

    public static InitializationContext compound(Collection<InitializationContext> all) {
        return new Compound(all);
    }
    
    private static class Progress extends InitializationContext {
        private int _steps;
        
        public Progress(int progressSteps) {
            _steps = progressSteps;
        }
        
        @Override
        public String[] getErrors() {
            return null;
        }

        @Override
        public int getProgressSteps() {
            return _steps;
        }
    }
    
    private static class Compound extends InitializationContext {
        
        private String[] _errors;
        private int _total;

        /**
         * Sums the steps and concatenates the errors of all parts in iteration order; for example,
         * parts with 3 and 5 steps and no errors give 8 steps and an empty error array.
         */
        public Compound(Collection<InitializationContext> all) {
            _total = 0;
            List<String> errors = new ArrayList<String>();
            for (InitializationContext ctx : all) {
                _total += ctx.getProgressSteps();
                // Parts returning null errors add nothing to the list.
                if(ctx.getErrors() != null)
                    errors.addAll(Arrays.asList(ctx.getErrors()));
            }
            // Unlike EMPTY and Progress, which return null, the merged errors are never null, only
            // possibly empty.
            _errors = errors.toArray(new String[errors.size()]);
        }

        @Override
        public String[] getErrors() {
            return _errors;
        }

        @Override
        public int getProgressSteps() {
            return _total;
        }
    }
}
