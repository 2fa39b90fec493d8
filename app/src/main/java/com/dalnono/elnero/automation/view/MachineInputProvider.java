package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.automation.Action;
import com.dalnono.elnero.automation.AutomationContext;
import com.dalnono.elnero.automation.Compilation;
import com.dalnono.elnero.automation.CompilationException;
import com.dalnono.elnero.automation.MachineCompiler;
import com.dalnono.elnero.automation.MachineCompilerOptions;
import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineInput;
import com.dalnono.elnero.automation.MachineInputs;
import com.dalnono.elnero.automation.Payload;
import com.dalnono.elnero.automation.actions.AbstractFilter;
import com.dalnono.elnero.transform.descriptor.InheritedTypesProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.openide.util.Lookup;

/**
 * Works out which input a machine accepts by compiling its script. Uses a registered
 * implementation if there is one, otherwise NoCache, which compiles again on every call.
 */
public abstract class MachineInputProvider {

    private static final Logger LOG = Logger.getLogger(MachineInputProvider.class.getName());
    
    public static MachineInputProvider getDefault() {
        MachineInputProvider provider = Lookup.getDefault().lookup(MachineInputProvider.class);
        if (provider == null) {
            provider = new NoCache();
        }
        return provider;
    }

    public abstract MachineInput getInputDescriptor(MachineDescriptor machine);

    /**
     * A machine that fails to compile accepts no input, so it is never offered to run.
     */
    protected MachineInput calculateConstraint(MachineDescriptor machine) {
        try {
            Compilation compilation = MachineCompiler.getDefault().compile((String) machine.getData(), MachineCompilerOptions.DEFAULT).getMain();
            Compilation.Node input = compilation.getInput();
            return getInput(input);
        } catch (CompilationException ex) {
            LOG.warning(() -> "Failed to compile machine '" + machine.getName() + "': " + ex);
            return MachineInputs.denyAll();
        }
    }
    
    /**
     * Turns the compiled graph into a tree of inputs. Children are visited only while an input
     * asks for its check to continue past it.
     */
    private MachineInputTreeNode getInput(Compilation.Node node) {
        MachineInput input = node.getInputDescriptor();
        MachineInputTreeNode inputNode = new MachineInputTreeNode(input);
        if (input.continueCheck()) {
            for (Compilation.Node child : node.getChildren()) {
                inputNode.addChild(getInput(child));
            }
        }
        return inputNode;
    }

    public boolean isNonInputEntityTypeMachines(MachineInput machineInput){
        // True only for a non-null input that declares an empty list of entity types.
        return machineInput != null && machineInput.getSupportedEntityTypes().length == 0;
    }
    
    /**
     * True when the first action after the input is not a whole-graph filter, or when there is no
     * action. A machine that fails to compile counts as not local.
     */
    public boolean isLocalScope(MachineDescriptor machineDescriptor){
        boolean localScope = false;
        try{
            Compilation compilation = MachineCompiler.getDefault().compile((String) machineDescriptor.getData(), MachineCompilerOptions.DEFAULT).getMain();        
            Map<Compilation.Node, String> map = new HashMap<>();
            
            GraphInput graphInput = convert(compilation.getInput(), map);
            localScope = (graphInput == GraphInput.DEFAULT || graphInput == GraphInput.NOTFILTER_OR_LOCAL);
        }
        catch(CompilationException e){
        }
        return localScope;
    }
    
    /**
     * The map records nodes already visited. A node seen before adds nothing and gives DEFAULT.
     */
    private GraphInput convert(Compilation.Node node, Map<Compilation.Node, String> map) {
        GraphInput graphInput = GraphInput.DEFAULT;
        String element = map.get(node);
        if (element == null) {
            if (node.getChildren().isEmpty()) {
                element = "output node";
            } else if (node.getParentCount() == 0) {
                element = "input node";
                graphInput = convert(node.getChildren(), map);
            } else {
                element = "action";
                Action action = node.getAction();
                if (action != null) {
                    // Only a filter that reads the whole graph makes the machine global. Any other
                    // action counts as local.
                    if (action instanceof AbstractFilter && ((AbstractFilter) action).useWholeGraphAsInput()) {
                        graphInput = GraphInput.GLOBAL;
                    } else {
                        graphInput = GraphInput.NOTFILTER_OR_LOCAL;
                    }
                }
            }
            map.put(node, element);
        }
        return graphInput;
    }

    /**
     * Stops at the first branch that gives GLOBAL or NOTFILTER_OR_LOCAL, so later branches are not
     * checked.
     */
    private GraphInput convert(Collection<Compilation.Node> dependants, Map<Compilation.Node, String> map) {
        GraphInput graphInput = GraphInput.DEFAULT;
        for (Compilation.Node node : dependants) {
            graphInput = convert(node, map);
            if (graphInput == GraphInput.GLOBAL || graphInput == GraphInput.NOTFILTER_OR_LOCAL) {
                break;
            }
        }
        return graphInput;
    }
    
    private enum GraphInput {
        DEFAULT,
        GLOBAL,
        NOTFILTER_OR_LOCAL
    }

    private static class NoCache extends MachineInputProvider {

        @Override
        public MachineInput getInputDescriptor(MachineDescriptor machine) {
            MachineInput result;
            result = calculateConstraint(machine);
            return result;
        }
    }
    
    /**
     * Input that needs its own input to be satisfied and, when it has children, at least one child
     * branch satisfied as well.
     */
    private static class MachineInputTreeNode implements MachineInput {

        private LinkedList<MachineInputTreeNode> _children;
        private final MachineInput _input;
        private String[] _entityTypes;

        public MachineInputTreeNode(MachineInput input) {
            _input = input;
        }

        public MachineInput getInput() {
            return _input;
        }

        public void addChild(MachineInputTreeNode node) {
            if (_children == null) {
                _children = new LinkedList<>();
            }
            _children.add(node);
        }

        public Collection<MachineInputTreeNode> getChildren() {
            if (_children == null) {
                return Collections.emptySet();
            }
            return _children;
        }

        @Override
        public boolean continueCheck() {
            return false;
        }

        @Override
        public boolean isSatisfiedByAny(AutomationContext ctx, Payload payload, InheritedTypesProvider typesProvider) {
            return isSatisfiedByAny(this, ctx, payload, typesProvider);
        }

        private boolean isSatisfiedByAny(MachineInputTreeNode node, AutomationContext ctx, Payload payload, InheritedTypesProvider typesProvider) {
            if (!node._input.isSatisfiedByAny(ctx, payload, typesProvider)) {
                return false;
            } else {
                if (!node.getChildren().isEmpty()) {
                    boolean result = false;
                    for (MachineInputTreeNode child : node.getChildren()) {
                        if (isSatisfiedByAny(child, ctx, payload, typesProvider)) {
                            result = true;
                            break;
                        }
                    }
                    return result;
                } else {
                    return true;
                }
            }
        }

        @Override
        public String[] getSupportedEntityTypes() {
            // Computed once and cached. The first call returns a separate copy of the array.
            if (_entityTypes == null) {
                Set<String> entities = new HashSet<>();
                collectEntities(this, entities);
                _entityTypes = entities.toArray(new String[entities.size()]);
                return entities.toArray(new String[entities.size()]);
            } else {
                return _entityTypes;
            }
        }

        /**
         * When a node declares null types, its children decide. An empty list means the node
         * accepts nothing itself and its children are not asked.
         */
        private void collectEntities(MachineInputTreeNode node, Set<String> list) {
            String[] entities = node._input.getSupportedEntityTypes();
            boolean addChildren;
            if (entities == null) {
                addChildren = true;
            } else if (entities.length == 0) {
                addChildren = false;
            } else {
                list.addAll(Arrays.asList(entities));
                addChildren = false;
            }
            if (addChildren) {
                for (MachineInputTreeNode child : node.getChildren()) {
                    collectEntities(child, list);
                }
            }
        }
    }
}
