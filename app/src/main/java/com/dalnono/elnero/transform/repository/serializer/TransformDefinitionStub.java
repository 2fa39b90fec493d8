/*
 * Package-private Simple XML root for a TransformDefinition element that pairs a required
 * Descriptor with an optional Settings element. Reading fails without Descriptor, and a missing
 * Settings leaves the field null.
 */
package com.dalnono.elnero.transform.repository.serializer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="TransformDefinition", strict = false)
class TransformDefinitionStub {

    @Element(name="Descriptor")
    private TransformDescriptorStub _descriptor;
    @Element(name="Settings", required = false)
    private TransformSettingsStub _settings;

    public TransformDescriptorStub getDescriptor() {
        return _descriptor;
    }

    public void setDescriptor(TransformDescriptorStub descriptor) {
        _descriptor = descriptor;
    }

    public TransformSettingsStub getSettings() {
        return _settings;
    }

    public void setSettings(TransformSettingsStub settings) {
        _settings = settings;
    }
}
