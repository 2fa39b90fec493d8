/*
 * Mirrors the DisplayDescriptor XML element for Simple. Index, group and format are optional
 * attributes, and one editor is kept in a single slot that several element-named getter/setter
 * pairs expose. On read, Simple calls the setter that matches the child element it finds, and each
 * setter overwrites the same slot. On write, only the getter that matches the held subtype returns
 * non-null, so at most one editor element appears.
 */
package com.dalnono.elnero.typing.serializer;

import com.dalnono.elnero.util.StringUtilities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Stub class for persisting.
 * 
 */
@Root(name="DisplayDescriptor", strict=false)
class DisplayDescriptorStub {
    /**
     * An absent index attribute leaves the int at 0, which isDefault counts as unset.
     */
    @Attribute(required=false, name="index")
    private int _index;
    
    @Attribute(required=false, name="group")
    private String _group;
    
    @Attribute(required=false, name="format")
    private String _format;
    
    /**
     * This field has no annotation, so Simple reaches it only through the typed pairs below;
     * setEditor and every typed setter replace it.
     */
    private EditorStub _editor;

    public int getSortIndex() {
        return _index;
    }

    public void setSortIndex(int index) {
        _index = index;
    }

    public String getGroup() {
        return _group;
    }

    public void setGroup(String group) {
        _group = group;
    }
    
    @Element(name="OptionEditor", required=false)
    public OptionEditorStub getListEditor(){
        // Returns null unless the held editor is an OptionEditorStub, and with required=false that
        // null makes Simple omit the OptionEditor element.
        if(getEditor() instanceof OptionEditorStub)
            return (OptionEditorStub)getEditor();
        return null;
    }
    
    @Element(name="OptionEditor", required=false)
    public void setListEditor(OptionEditorStub listEditor) {
        _editor = listEditor;
    }
    
    /**
     * Follows the same pattern as OptionEditor; the typed pairs differ only in element name and
     * subtype.
     */
    @Element(name="DateEditor", required=false)
    public DateEditorStub getDateEditor(){
        if(getEditor() instanceof DateEditorStub)
            return (DateEditorStub)getEditor();
        return null;
    }
    
    @Element(name="DateEditor", required=false)
    public void setDateEditor(DateEditorStub dateEditor) {
        _editor = dateEditor;
    }
    
    
    @Element(name="ScriptEditor", required=false)
    public ScriptEditorStub getScriptEditor(){
        if(getEditor() instanceof ScriptEditorStub)
            return (ScriptEditorStub)getEditor();
        return null;
    }
    
    @Element(name="ScriptEditor", required=false)
    public void setScriptEditor(ScriptEditorStub scriptEditor) {
        _editor = scriptEditor;
    }
    
    @Element(name="FileBrowserEditor", required=false)
    public FileBrowserEditorStub getFileBrowserEditor(){
        if(getEditor() instanceof FileBrowserEditorStub)
            return (FileBrowserEditorStub)getEditor();
        return null;
    }
    
    @Element(name="FileBrowserEditor", required=false)
    public void setFileBrowserEditor(FileBrowserEditorStub stub) {
        _editor = stub;
    }
    
    @Element(name="PasswordEditor", required=false)
    public PasswordEditorStub getStringEditor(){
        if(getEditor() instanceof PasswordEditorStub)
            return (PasswordEditorStub)getEditor();
        return null;
    }
    
    @Element(name="PasswordEditor", required=false)
    public void setStringEditor(PasswordEditorStub stringEditor) {
        _editor = stringEditor;
    }

    public EditorStub getEditor() {
        return _editor;
    }
    
    public void setEditor(EditorStub stub) {
        _editor = stub;
    }

    /**
     * True when the index is 0, the group and format are null or empty and no editor is held;
     * FieldStub then leaves the element out.
     */
    boolean isDefault() {
        return _index == 0 && StringUtilities.isNullOrEmpty(_group) && StringUtilities.isNullOrEmpty(_format) && _editor == null;
    }
    
    public String getFormat() {
        return _format;
    }

    public void setFormat(String format) {
        _format = format;
    }
}
