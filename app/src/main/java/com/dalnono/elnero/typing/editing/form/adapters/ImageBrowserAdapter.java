/*
 * Wraps an ImageBrowserPanel as a form control for Image values; the factory uses it for editable
 * Image types.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.imgfactory.icons.ImageBrowserPanel;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;

class ImageBrowserAdapter extends AbstractControlAdapter<ImageBrowserPanel, Image>
{
    @Override
    public ImageBrowserPanel create()
    {
        ImageBrowserPanel control = new ImageBrowserPanel();
        // Action events from the panel are fired again through the adapter, so form listeners hear
        // about the panel's actions.
        control.addActionListener((ActionEvent e) ->
        {
            fireActionPerformed(e);
        });

        return control;
    }

    @Override
    protected void set(ImageBrowserPanel component, Image value)
    {
    }

    @Override
    protected Image get(ImageBrowserPanel component)
    {
        return null;
    }

    @Override
    protected boolean empty(ImageBrowserPanel component)
    {
        return get(component) == null;
    }

    @Override
    protected void setBackground(ImageBrowserPanel component, Color color)
    {
    }
}
