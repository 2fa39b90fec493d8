/*
 * Supplies the TAS nodes for the machine editor. Only enabled servers that offer at least one
 * transform of the type chosen in the editor control become keys. The keys are sorted by display
 * name, and each becomes a TasNode sharing the same control.
 */
package com.dalnono.elnero.automation.view.editor;

import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

class AllTasesChildFactory extends ChildFactory<TransformServerInfo>{
    
    private final MachineEditorControl _machineEditControl;
    public static final String TAS_WAIT_STRING = "Getting TAS information...";
    
    public AllTasesChildFactory(MachineEditorControl control) {
         _machineEditControl = control;
    }
    
    @Override
    protected boolean createKeys(List<TransformServerInfo> toFill) {
        // The selected type is read once per call, so a different option takes effect only when
        // the keys are created again.
        String selectedType = TransformFilterUtils.getSelectedType(_machineEditControl.getSelectedOption());
        TransformServerRegistry registry = TransformServerRegistry.getDefault();               
        for (TransformServerInfo tas : registry.getAll()) {
            if (tas.isEnabled()) {
                List transforms = TransformFilterUtils.getTransforms(tas, selectedType);
                if (!transforms.isEmpty()) {
                    toFill.add(tas);
                }
            }
        }
        // Case-sensitive String order: for example "Beta" sorts before "alpha". Servers B and A,
        // both enabled with matching transforms, yield A then B, and a disabled C is left out.
        Collections.sort(toFill,new Comparator<TransformServerInfo>() {
            @Override
            public int compare(TransformServerInfo o1, TransformServerInfo o2) {
                return o1.getDisplayName().compareTo(o2.getDisplayName());
            }
        });
        // Returning true tells the factory the key list is complete.
        return true;
    };

    @Override
    protected Node createNodeForKey(TransformServerInfo key) {
        return new TasNode(key, _machineEditControl);
    };
    
    @Override
    protected Node createWaitNode() {
        // A leaf placeholder labelled TAS_WAIT_STRING, shown while the keys are being computed.
        AbstractNode wait = new AbstractNode(Children.LEAF);
        wait.setDisplayName(TAS_WAIT_STRING);
        return wait;
    }
}
