package com.dalnono.elnero.transform.protocol.v3.api;

import com.elnero.tx3.java.api.execution.TransformInputType;
import com.dalnono.elnero.transform.protocol.api.TransformInfo;

import java.util.List;

/**
 * TransformInfo subclass that adds the V3 input type and the accepted entity type names. The copy
 * constructor copies the superclass state through super and shares the same entity-type list
 * reference. The no-argument constructor leaves both fields null until their setters run.
 */
public class V3TransformInfo extends TransformInfo {

    private TransformInputType _inputType;
    private List<String> _inputEntityTypes;

    public V3TransformInfo(V3TransformInfo transformInfo) {
        super(transformInfo);
        _inputType = transformInfo._inputType;
        _inputEntityTypes = transformInfo._inputEntityTypes;
    }

    public V3TransformInfo() {
    }

    public TransformInputType getInputType() {
        return _inputType;
    }

    public void setInputType(TransformInputType value) {
        _inputType = value;
    }

    public List<String> getInputEntityTypes() {
        return _inputEntityTypes;
    }

    public void setInputEntityTypes(List<String> value) {
        _inputEntityTypes = value;
    }
}
