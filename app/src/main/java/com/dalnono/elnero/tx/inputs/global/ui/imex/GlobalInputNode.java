/*
 * Leaf node showing one selectable global input in an import/export tree, with its checkbox kept
 * in step with the SelectableGlobalInput it wraps. Its lookup holds both the input and the node
 * itself, and setSelectedNonRecursive writes the checkbox state back into the input found there.
 * When exist info is given, the display name is prefixed to mark inputs already present, and
 * read-only ones get their checkbox disabled.
 */
package com.dalnono.elnero.tx.inputs.global.ui.imex;

import com.dalnono.elnero.importexport.ConfigNode;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Image;

import org.openide.nodes.Children;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

class GlobalInputNode extends ConfigNode {
    /**
     * Stays true unless the input already exists and is read-only.
     */
    private boolean _isCheckEnabled = true;

    public GlobalInputNode(SelectableGlobalInput input, GlobalInputsExistInfo existInfo) {
        this(input, new InstanceContent(), existInfo);
    }

    private GlobalInputNode(SelectableGlobalInput input, InstanceContent content, GlobalInputsExistInfo existInfo) {
        super(Children.LEAF, new AbstractLookup(content));
        // The lookup is filled before setSelectedNonRecursive runs at the end of the constructor,
        // because that method reads the input back from the lookup.
        addLookups(content, input);

        TransformPropertyDescriptor prop = input.getGlobalInput().getDescriptor();
        String displayName = prop.getDisplayName();
        // A null existInfo (non-preview) skips marking entirely. Example: an existing read-only
        // "Foo" shows as "<read-only> Foo" with checking disabled, while an existing writable one
        // shows as "<exist> Foo".
        if (existInfo != null && existInfo.exist(input.getGlobalInput())) {
            if (existInfo.isReadOnly(input.getGlobalInput())) {
                displayName = "<read-only> " + displayName;
                _isCheckEnabled = false;
            } else {
                displayName = "<exist> " + displayName;
            }
        }
        this.setDisplayName(displayName);
        String shortDescription = prop.getName();
        String desc = prop.getDescription();
        // The tooltip is the property name alone, or "name - description" when the description is
        // not empty.
        if (!StringUtilities.isNullOrEmpty(desc)) {
            shortDescription = shortDescription + " - " + prop.getDescription();
        }
        this.setShortDescription(shortDescription);


        this.setSelectedNonRecursive(input.isSelected());
    }

    public boolean isCheckEnabled() {
        return this._isCheckEnabled;
    }

    private void addLookups(InstanceContent content, SelectableGlobalInput seed) {
        content.add(seed);
        content.add(this);
    }

    @Override
    public final void setSelectedNonRecursive(Boolean b) {
        // Acts only on an actual change, so setting the same value again leaves both the node and
        // the wrapped input untouched.
        if (!(this.isSelected().equals(b))) {
            super.setSelectedNonRecursive(b);
            SelectableGlobalInput seed = this.getLookup().lookup(SelectableGlobalInput.class);
            seed.setSelected(b);
        }
    }

    public Image getIcon(int type) {
        return ImageUtilities.loadImage("com/dalnono/elnero/transform/finder/wizard/Transform.png", true);
    }
}
