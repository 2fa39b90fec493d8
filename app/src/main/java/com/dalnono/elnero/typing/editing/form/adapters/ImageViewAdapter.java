/*
 * Read-only display adapter that the factory picks for Image values marked read-only. Values pass
 * straight through to the ImageViewControl, which counts as empty when it holds no image.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.util.ui.ImageViewControl;

class ImageViewAdapter extends AbstractControlAdapter<ImageViewControl, Object>
{
    @Override
    public ImageViewControl create()
    {
        return new ImageViewControl();
    }

    @Override
    protected void set(ImageViewControl component, Object value)
    {
        component.setImage(value);
    }

    @Override
    protected Object get(ImageViewControl component)
    {
        return component.getImage();
    }

    @Override
    protected boolean empty(ImageViewControl component)
    {
        return get(component) == null;
    }
}
