/*
 * Leaf node whose property sheet exposes a seed's global transform inputs for editing against
 * HubSeedSettings. createSheet puts every given descriptor into one "inputs" set, backed by the
 * seed's global settings data source. Each descriptor is wrapped in a proxy that picks its icon
 * from the internal, popup and auth flags.
 */
package com.dalnono.elnero.seeds.ui.hub.settings;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.propertygrid.PropertySheetFactory;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;

public class HubSeedSettingsNode extends AbstractNode {

    private final HubSeedDescriptor _hubSeed;
    private final DisplayDescriptorCollection _properties;

    public HubSeedSettingsNode(HubSeedDescriptor hubSeed, DisplayDescriptorCollection properties) {
        // The node has no children; it exists only to carry the property sheet.
        super(Children.LEAF);
        _hubSeed = hubSeed;
        _properties = properties;
    }

    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();
        HubSeedSettings settings = HubSeedSettings.getDefault();
        DataSource globalTxSettings = settings.getGlobalTransformSettings(_hubSeed);

        Sheet.Set inputs = PropertySheetFactory.getSet(sheet, "inputs", "Transform Inputs", "Transform inputs are user parameters that are sent to all the transform of this seed to control their behaviour.");
        // A null collection gives a sheet with an empty inputs set.
        if(_properties != null) {
            for (DisplayDescriptor dd : _properties) {
                try {
                    // Each descriptor must be a TransformPropertyDescriptor; the cast throws
                    // otherwise, and only UnsupportedEditorException is caught below.
                    DisplayDescriptor ddProxy = new DisplayDescriptorProxy((TransformPropertyDescriptor) dd);
                    PropertySheetFactory.getDefault().addProperty(sheet, ddProxy, globalTxSettings, null, inputs);
                } catch (UnsupportedEditorException ex) {
                    // A property whose editor is unsupported is logged and skipped, and the rest
                    // are still added.
                    Exceptions.printStackTrace(ex);
                }
            }
        }

        return sheet;
    }

    //For custom images
    private class DisplayDescriptorProxy extends TransformPropertyDescriptor {
        public DisplayDescriptorProxy(TransformPropertyDescriptor descriptor) {
            super(descriptor);
        }

        @Override
        public String getImage() {
            // The checks run in order, so internal wins over everything, popup together with auth
            // gets the combined icon, and only when no flag is set does the inherited image apply.
            if (isInternal()) {
                return "com/dalnono/elnero/transform/manager/resources/Internal.gif";
            } else if (isPopup() && isAuth()) {
                return "com/dalnono/elnero/transform/manager/resources/PopupKey.png";
            } else if (isPopup()) {
                return "com/dalnono/elnero/transform/manager/resources/Popup.gif";
            } else if (isAuth()) {
                return "com/dalnono/elnero/transform/manager/resources/Key.png";
            } else {
                return super.getImage();
            }
        }
    }
}
