/*
 * Passes a request string to one executor and returns its reply. A non-null graph id fixes the
 * graph that every request works on.
 */
package com.dalnono.elnero.graph.external.text;

public class TextGraphXEntryPoint{
    private final TextGraphXExecutor _executor;

    public TextGraphXEntryPoint() {
        this(null);
    }

    public TextGraphXEntryPoint(Integer graphId) {
        _executor = new TextGraphXExecutor(graphId);
    }
    
    public String execute(String text){
        return _executor.execute(text);
    }
}
