/*
 * Maps the TransformSettings XML root with Simple XML annotations. Because every member is
 * optional and strict is false, missing attributes keep the field initializers shown here, and
 * unmapped XML content is ignored rather than rejected. The property list is created lazily, so
 * callers can always add to getProperties().
 */
package com.dalnono.elnero.transform.repository.serializer;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "TransformSettings", strict = false)
public class TransformSettingsStub
{
    /**
     * Enabled and runWithAll default to true and the other flags to false whenever the attribute
     * is absent.
     */
    @Attribute(name = "enabled", required = false)
    private boolean _enabled = true;
    @Attribute(name = "disclaimerAccepted", required = false)
    private boolean _disclaimerAccepted = false;
    @Attribute(name = "showHelp", required = false)
    private boolean _showHelp = false;
    /**
     * Stays null when the Properties element is absent or the no-argument constructor is used.
     */
    @ElementList(name = "Properties", type = TransformSettingsPropertyStub.class, required = false)
    private List<TransformSettingsPropertyStub> _fields;
    @Attribute(name = "runWithAll", required = false)
    private boolean _runWithAll = true;
    @Attribute(name = "favorite", required = false)
    private boolean _favorite = false;

    public TransformSettingsStub()
    {
    }
    
    /**
     * The given list is stored as is, so later changes through getProperties() also show in the
     * caller's list.
     */
    public TransformSettingsStub(List<TransformSettingsPropertyStub> fields)
    {
        _fields = fields;
    }

    /**
     * Creates an empty LinkedList on first use, so translate can add entries without a null check.
     */
    public List<TransformSettingsPropertyStub> getProperties()
    {
        if (_fields == null)
            _fields = new LinkedList<>();
        return _fields;
    }

    public boolean isEnabled()
    {
        return _enabled;
    }

    public void setEnabled(boolean enabled)
    {
        _enabled = enabled;
    }

    public boolean isDisclaimerAccepted()
    {
        return _disclaimerAccepted;
    }

    public void setDisclaimerAccepted(boolean disclaimerAccepted)
    {
        _disclaimerAccepted = disclaimerAccepted;
    }

    public boolean isShowHelp()
    {
        return _showHelp;
    }

    public void setShowHelp(boolean showHelp)
    {
        _showHelp = showHelp;
    }

    public boolean isRunWithAll()
    {
        return _runWithAll;
    }

    public void setRunWithAll(boolean runWithAll)
    {
        _runWithAll = runWithAll;
    }

    public boolean isFavorite()
    {
        return _favorite;
    }

    public void setFavorite(boolean favorite)
    {
        _favorite = favorite;
    }
}
