/*
 * Callback that receives the clicked image object and the click count.
 */
package com.dalnono.elnero.util.ui.image;

public interface ImageClickListener
{
    void onClick(Object image, int clicks);
}
