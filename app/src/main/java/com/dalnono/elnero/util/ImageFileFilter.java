package com.dalnono.elnero.util;

/**
 * File chooser filter for the image files the program can read.
 */
public class ImageFileFilter extends FileExtensionFileFilter
{
    public ImageFileFilter()
    {
        // Both jpg and jpeg are listed so either spelling passes.
        super(new String[]{"png", "jpg", "jpeg", "gif", "bmp", "svg"}, "Image files");
    }
}
