/*
 * Wraps actions from the default action registry so that running one draws a node for the action
 * into the target graph instead of doing the action's work. get looks up the real action and
 * returns a DrawAction around it. start asks the entity provider for an entity type, builds the
 * entity with name, full name and the delegate's properties, links the incoming payload entities
 * to it, and completes with the new entity. Info actions are skipped by default and pass their
 * payload through unchanged. PropertyBag calls are forwarded to the delegate when it is one.
 */
package com.dalnono.elnero.automation.drawing;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.ActionRegistry;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.InitializationContext;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.automation.MachineInputs;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.automation.PropertyBag;
import com.dalnono.elnero.automation.PropertySupport;
import com.dalnono.elnero.automation.actions.AbstractFilter;
import com.dalnono.elnero.automation.actions.ActionDocumentationProvider;
import com.dalnono.elnero.automation.actions.ActionEntityProvider;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.ui.graph.GraphBuilder;

import java.util.Collection;
import java.util.Set;

public class DrawingActionRegistry extends ActionRegistry {
    private final ActionEntityProvider _entityProvider;
    private final ActionDocumentationProvider _documentationProvider;
    /**
     * Each DrawAction reads this at start time, so changing it also affects wrappers already
     * handed out.
     */
    private boolean _ignoreInfoActions = true;
    
    private static final String INFO_ACTION_TYPE = "elnero.MachineInfoAction";
    private static final String GLOBAL_INPUT_TYPE = "elnero.MachineGlobalInput";
    private static final String PROP_NAME = "name";
    private static final String PROP_FULL_NAME = "action";
    
    public DrawingActionRegistry(){
        _documentationProvider = new ActionDocumentationProvider();
        _entityProvider = new ActionEntityProvider();
    }
    
    @Override
    public Action get(String name) {
        // Lookup goes to the default registry, not this one; if it yields null, the wrapper still
        // works and reports "unknown" as the delegate name.
        ActionRegistry registry = ActionRegistry.getDefault();
        Action delegate = registry.get(name);
        return new DrawAction(delegate);
    }

    public boolean isIgnoreInfoActions() {
        return _ignoreInfoActions;
    }
    
    public void setIgnoreInfoActions(boolean ignoreInfoActions){
        _ignoreInfoActions = ignoreInfoActions;
    }
    
    private class DrawAction implements Action, PropertyBag {
        private final Action _delegate;
        
        public DrawAction(Action delegate){
            _delegate = delegate;
        }
        
        @Override
        public String getName() {
            // A delegate whose toString is "filter" gives "draw(filter)".
            return String.format("%s(%s)", getSimpleName(), getDelegateName());
        }
        
        @Override
        public String getSimpleName() {
            return "draw";
        }
        
        private String getDelegateName(){
            if(_delegate == null){
                return "unknown";
            }else{
                // The full name comes from the delegate's toString, not from getName.
                return _delegate.toString();
            }
        }
        
        private String getDelegateSimpleName(){
            if(_delegate == null){
                return "unknown";
            }else{
                return _delegate.getSimpleName();
            }
        }

        @Override
        public void start(AutomationContext ctx, Payload payload, Callback cb) {
            try {
                // A null type means there is nothing to draw, so the step completes with an empty
                // payload and the incoming entities are not passed on.
                String entityType = _entityProvider.getEntityType(_delegate);
                if(entityType != null){
                    // With ignoring on, an info action hands its input payload on unchanged, so
                    // the next step still sees the earlier entities.
                    if(INFO_ACTION_TYPE.equals(entityType) && _ignoreInfoActions){
                        cb.completed(payload);
                    }else{
                        // Otherwise the output payload holds only the newly drawn entity, so the
                        // next drawn action links from it.
                        cb.completed(Payloads.fromEntities(addActionEntity(ctx.getTargetGraphID(), entityType, payload)));
                    }
                }else{
                    cb.completed(Payloads.EMPTY);
                }
            } catch (TypeInstantiationException ex) {
                cb.failed("Could not create entity of type elnero.MachineAction", ex);
            }
        }
        
        private ElneroEntity addActionEntity(GraphID graphID, String entityType, Payload payload) throws TypeInstantiationException {
            GraphBuilder builder = new GraphBuilder(graphID);
            // The entity is keyed by the full delegate name and gets both the simple name and the
            // full name as properties.
            ElneroEntity entity = builder.addEntity(entityType, getDelegateName());
            builder.setProperty(entity, PROP_NAME, getDelegateSimpleName());
            builder.setProperty(entity, PROP_FULL_NAME, getDelegateName());
            // Delegate properties are set after name and action, so a delegate property with
            // either of those keys is applied last.
            addProperties(builder, _delegate, entity);
            
            // Every payload entity gets a link to the new entity, and the links are kept so they
            // can be restyled below.
            Collection<ElneroLink> links = builder.connect(payload.getEntities(), entity);
            
            // Filters that read the whole graph get an extra "Full Graph" input node linked to the
            // action, and their payload links are switched to style 1.
            if(useWholeGraphAsInput()){
                ElneroEntity global = builder.addEntity(GLOBAL_INPUT_TYPE, "Full Graph");
                builder.connect(global, entity);
                for (ElneroLink link : links) {
                    link.setStyle(1);
                }
            }
            
            return entity;
        }

        private boolean useWholeGraphAsInput() {
            if(_delegate instanceof AbstractFilter){
                AbstractFilter filter = (AbstractFilter) _delegate;
                return filter.useWholeGraphAsInput();
            }
            return false;
        }

        /**
         * start calls the callback before it returns, so there is no running work to cancel.
         */
        @Override
        public void cancel() {
        }

        @Override
        public InitializationContext initialize(Payload initialPayload) {
            // The delegate itself is never initialized.
            return InitializationContext.getEmpty();
        }

        @Override
        public MachineInput getInputDescriptor() {
            // The wrapper takes the same input as the action it stands for; with no delegate,
            // input is passed through.
            if (_delegate != null) {
                return _delegate.getInputDescriptor();
            } else {
                return MachineInputs.passThrough();
            }
        }
        
        /**
         * Only delegates implementing PropertySupport add properties; a null name set adds none.
         */
        private void addProperties(GraphBuilder builder, Action delegate, ElneroEntity entity){
            if(delegate instanceof PropertySupport){
                PropertySupport ps = (PropertySupport) delegate;
                Set<String> names = ps.getPropertyNames();
                if(names != null){
                    for (String property : names) {
                        Object value = ps.getProperty(property);
                        builder.setProperty(entity, property, value);
                    }
                }
            }
        }

        /**
         * The PropertyBag methods below forward through this; when the delegate is not a bag,
         * reads return the default or null and writes are dropped.
         */
        private PropertyBag getPropertyBag(){
            if (_delegate instanceof PropertyBag) {
                return (PropertyBag) _delegate;
            }else{
                return null;
            }
        }
        
        @Override
        public Object getProperty(String name, Object defaultValue) {
            PropertyBag pb = getPropertyBag();
            if(pb == null){
                return defaultValue;
            }else{
                return pb.getProperty(name, defaultValue);
            }
        }

        @Override
        public void putProperty(String name, Object value) {
            PropertyBag pb = getPropertyBag();
            if(pb != null){
                pb.putProperty(name, value);
            }
        }

        @Override
        public void setValue(Object value) {
            PropertyBag pb = getPropertyBag();
            if(pb != null){
                pb.setValue(value);
            }
        }

        @Override
        public Object getValue() {
            PropertyBag pb = getPropertyBag();
            if(pb == null){
                return null;
            }else{
                return pb.getValue();
            }
        }
    }
}
