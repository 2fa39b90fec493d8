package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.api.TransformMessage;

import java.util.Collection;
import java.util.List;

import org.openide.util.Exceptions;

/**
 * Runtime context for a transform.
 * 
 */
public class TransformRunContext {
    private Object _target;
    private Callback _callback;
    /**
     * Defaults to false, so errors are not popped up unless a caller opts in.
     */
    private boolean _popupErrors = false;
    private ElneroGraph _targetGraph;

    
    /**
     * The callback may be null; both notify methods then do nothing.
     */
    public TransformRunContext(Object target, ElneroGraph targetGraph, Callback callback){
        _target = target;
        _callback = callback;
        _targetGraph = targetGraph;
    }
    
    public TransformRunContext(Object target, ElneroGraph targetGraph){
        this(target, targetGraph, null);
    }
    
    public Object getTarget(){
        return _target;
    }
    
    public ElneroGraph getTargetGraph(){
        return _targetGraph;
    }

    public Callback getCallback() {
        return _callback;
    }
    
    public boolean isPopupErrors() {
        return _popupErrors;
    }

    /**
     * Set to true to popup any errors.
     * @param popupErrors
     */
    public void setPopupErrors(boolean popupErrors) {
        this._popupErrors = popupErrors;
    }

    /**
     * Exceptions thrown by the callback are logged and swallowed, so a faulty listener cannot
     * abort the transform run that reports to it.
     */
    public void onTransformResult(Collection<ElneroEntity> newEntities, Collection<ElneroEntity> mergedEntities, boolean complete){
        Callback cb = getCallback();
        if(cb != null){
            try {
                cb.onTransformResult(this, newEntities, mergedEntities, complete);
            } catch(Exception ex){
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    /**
     * Same rule as for results: a null callback is skipped and callback exceptions are only
     * logged.
     */
    public void onTransformError(List<TransformMessage> messages){
        Callback cb = getCallback();
        if(cb != null){
            try {
                cb.onTransformError(this, messages);
            } catch(Exception ex){
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    public interface Callback {
        void onTransformResult(TransformRunContext context, Collection<ElneroEntity> newEntities, Collection<ElneroEntity> mergedEntities, boolean complete);
        void onTransformError(TransformRunContext context, List<TransformMessage> messages);
    }
}
