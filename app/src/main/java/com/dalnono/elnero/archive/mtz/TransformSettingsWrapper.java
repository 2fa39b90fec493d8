/*
 * Adds a transform name to an existing TransformSettings object. Every interface method forwards
 * directly to the wrapped settings, so values, flags, popups and visibility set through the
 * wrapper land in that object. For the same reason, isDirty and markClean report and reset that
 * object's state. The name returned by getTransformName is the wrapper's only state of its own.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.transform.descriptor.Popup;
import com.dalnono.elnero.transform.descriptor.TransformSettings;
import com.dalnono.elnero.transform.descriptor.Visibility;
import com.dalnono.elnero.typing.PropertyDescriptor;

public class TransformSettingsWrapper implements TransformSettings {
    private TransformSettings _settings;
    /**
     * Set once in the constructor and changed by nothing afterwards; clear and markClean leave it
     * as it is.
     */
    private String _transformName;
    
    /**
     * Package-private, so only code in this package, such as TransformSettingsEntry.read, creates
     * wrappers. Arguments are not checked, and a null settings object fails at the first forwarded
     * call.
     */
    TransformSettingsWrapper(TransformSettings settings, String transformName) {
        _settings = settings;
        _transformName = transformName;
    }
    
    public String getTransformName() {
        return _transformName;
    }
    
    @Override
    public boolean isDirty() {
        // Dirty state belongs to the wrapped settings, so a change made directly on them also
        // shows here.
        return _settings.isDirty();
    }

    @Override
    public void markClean() {
        _settings.markClean();
    }

    @Override
    public boolean isEnabled() {
        return _settings.isEnabled();
    }

    @Override
    public void setEnabled(boolean value) {
        _settings.setEnabled(value);
    }

    @Override
    public boolean isDisclaimerAccepted() {
        return _settings.isDisclaimerAccepted();
    }

    @Override
    public void setDisclaimerAccepted(boolean value) {
        _settings.setDisclaimerAccepted(value);
    }

    @Override
    public boolean showHelp() {
        return _settings.showHelp();
    }

    @Override
    public void setShowHelp(boolean value) {
        _settings.setShowHelp(value);
    }

    @Override
    public Popup getPopup(PropertyDescriptor property) {
        return _settings.getPopup(property);
    }

    @Override
    public void setPopup(PropertyDescriptor property, Popup popup) {
        _settings.setPopup(property, popup);
    }

    @Override
    public Visibility getVisibility(PropertyDescriptor property) {
        return _settings.getVisibility(property);
    }

    @Override
    public void setVisibility(PropertyDescriptor property, Visibility visibility) {
        _settings.setVisibility(property, visibility);
    }

    @Override
    public Object getValue(PropertyDescriptor property) {
        return _settings.getValue(property);
    }

    @Override
    public void setValue(PropertyDescriptor property, Object value) {
        _settings.setValue(property, value);
    }

    @Override
    public void clear() {
        // Resets only the wrapped settings; the transform name survives.
        _settings.clear();
    }

    @Override
    public boolean isRunWithAll() {
        return _settings.isRunWithAll();
    }

    @Override
    public void setRunWithAll(boolean runWithAll) {
        _settings.setRunWithAll(runWithAll);
    }

    @Override
    public boolean isFavorite() {
        return _settings.isFavorite();
    }

    @Override
    public void setFavorite(boolean favorite) {
        _settings.setFavorite(favorite);
    }
}
