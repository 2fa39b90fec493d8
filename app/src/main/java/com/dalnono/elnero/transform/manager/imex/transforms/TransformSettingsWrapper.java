/*
 * Pairs a TransformSettings object with the name of the transform it belongs to. Every interface
 * method passes straight through to the wrapped settings, so reads and changes act on that same
 * object and its dirty state. The only added data is the name, which getTransformName returns.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.transform.descriptor.Popup;
import com.dalnono.elnero.transform.descriptor.TransformSettings;
import com.dalnono.elnero.transform.descriptor.Visibility;
import com.dalnono.elnero.typing.PropertyDescriptor;

public class TransformSettingsWrapper implements TransformSettings{
    /**
     * All settings state lives in this object; apart from the name, the wrapper keeps nothing of
     * its own.
     */
    private final TransformSettings _settings;
    private final String _transformName;
    
    /**
     * Package-private; TransformSettingsEntry builds it when reading, passing the entry's type
     * name as the name.
     */
    TransformSettingsWrapper(TransformSettings settings, String name){
        _settings = settings;
        _transformName = name;
    }
    
    public String getTransformName() {
        return _transformName;
    }
    
    @Override
    public boolean isDirty() {
        // Dirty state belongs to the wrapped object, so a change made through either reference
        // shows up in both.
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
    public Popup getPopup(PropertyDescriptor descriptor) {
        // Popup, visibility and value lookups keyed by a PropertyDescriptor are answered by the
        // wrapped settings unchanged.
        return _settings.getPopup(descriptor);
    }

    @Override
    public void setPopup(PropertyDescriptor descriptor, Popup value) {
        _settings.setPopup(descriptor, value);
    }

    @Override
    public Visibility getVisibility(PropertyDescriptor descriptor) {
        return _settings.getVisibility(descriptor);
    }

    @Override
    public void setVisibility(PropertyDescriptor descriptor, Visibility mode) {
        _settings.setVisibility(descriptor, mode);
    }

    @Override
    public Object getValue(PropertyDescriptor descriptor) {
        return _settings.getValue(descriptor);
    }

    @Override
    public void setValue(PropertyDescriptor descriptor, Object value) {
        _settings.setValue(descriptor, value);
    }

    /**
     * Clears the wrapped settings object itself.
     */
    @Override
    public void clear() {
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
