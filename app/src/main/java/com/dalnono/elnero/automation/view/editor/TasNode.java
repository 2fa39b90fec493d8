/*
 * A tree node for one transform server. Its children are the server's transforms that accept the
 * input type currently selected in MachineEditorControl. They are loaded on a background thread
 * and cached, and are sorted by display name. The node's lookup carries the server info and a
 * filterable hierarchy over the server wrapper and its transform list, so an outline filter can
 * match a server through any of its transforms.
 */
package com.dalnono.elnero.automation.view.editor;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.util.ui.outline.Filterable;
import com.dalnono.elnero.util.ui.outline.FilterableHierarchySupport;

import java.awt.Image;
import java.util.List;
import java.util.stream.Collectors;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.Lookups;

/**
 * TasNode is an extension of AbstractNode on a TAS server
 *
 */
class TasNode extends AbstractNode {


    public TasNode(TransformServerInfo tas, MachineEditorControl machineEditControl){
        // Builds one TransformDefinitions and passes it to the private constructor, so that the
        // child factory and the lookup share the same cached list.
        this(tas, new TransformDefinitions(new TransformServerInfoWrapper(tas), machineEditControl));
    }

    private TasNode(TransformServerInfo tas, TransformDefinitions transformDefinitions) {
        super(
                Children.create(new TasTransformChildFactory(transformDefinitions), true),
                Lookups.fixed(tas, new FilterableHierarchySupport.Builder(transformDefinitions.getTasWrapper())
                        .child(transformDefinitions).build())
        );

        setDisplayName(tas.getDisplayName());
        setShortDescription(tas.getDescription());
    }

    @Override
    public Image getIcon(int type){
        return ImageUtilities.loadImage("com/dalnono/elnero/transform/manager/resources/TAS.png");
    }

    @Override
    public Image getOpenedIcon(int type){
        return getIcon(type);
    }

    private static class TransformDefinitions implements Filterable {

        private final TransformServerInfoWrapper tasWrapper;
        private final MachineEditorControl machineEditControl;
        private List<TransformDefinitionWrapper> transformList;

        public TransformDefinitions(TransformServerInfoWrapper tasWrapper, MachineEditorControl machineEditControl){
            this.tasWrapper = tasWrapper;
            this.machineEditControl = machineEditControl;
        }

        public TransformServerInfoWrapper getTasWrapper() {
            return tasWrapper;
        }

        /**
         * Synchronized lazy load. The first call reads the combo selection and fetches the list,
         * and later calls return the cache. A node therefore keeps the list from when it was first
         * queried, which is why changing the filter rebuilds the whole tree.
         */
        synchronized List<TransformDefinitionWrapper> getTransformList(){
            if (transformList == null){
                // "<Any>" and any other non-spec option become the type name of "elnero.Unknown".
                String type = TransformFilterUtils.getSelectedType(machineEditControl.getSelectedOption());
                List<TransformDefinition> availableTransforms = TransformFilterUtils.getTransforms(tasWrapper.getTransformServerInfo(), type);
                transformList = availableTransforms.stream()
                        .sorted((td1, td2) -> td1.getDisplayName().compareTo(td2.getDisplayName()))
                        .map(td -> new TransformDefinitionWrapper(td))
                        .collect(Collectors.toList());
            }
            return transformList;
        }

        @Override
        public boolean match(String filter) {
            // True as soon as one transform matches. An empty list never matches.
            for (TransformDefinitionWrapper tdw : getTransformList()){
                if (tdw.match(filter)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static class TasTransformChildFactory extends ChildFactory<TransformDefinitionWrapper> {
        private final TransformDefinitions transformDefinitions;

        public TasTransformChildFactory(TransformDefinitions transformDefinitions) {
            this.transformDefinitions = transformDefinitions;
        }

        @Override
        protected boolean createKeys(List<TransformDefinitionWrapper> fill) {
            fill.addAll(transformDefinitions.getTransformList());
            return true;
        }

        @Override
        protected Node createNodeForKey(TransformDefinitionWrapper key) {
            return new TransformNode(key, transformDefinitions.getTasWrapper());
        }

        @Override
        protected Node createWaitNode() {
            AbstractNode wait = new AbstractNode(Children.LEAF);
            wait.setDisplayName("Getting transforms...");
            return wait;
        }
    }

}
