/*
 * Key for cached images: a source id plus a requested width and height, where -1 stands for the
 * original size. Ids compare equal when they are the same object or print the same toString text,
 * so a String and a URL with the same text match. hashCode hashes that text too, which keeps it
 * consistent with equals.
 */
package com.dalnono.elnero.util.imagefactory;

class ImageID {

    public Object _id;
    public int _width;
    public int _height;

    public ImageID(Object id, int width, int height) {
        _id = id;
        _width = width;
        _height = height;
    }

    public boolean equals(ImageID other) {
        if (other == null) {
            return false;
        }
        if ((_id == null || other._id == null) && _id != other._id) {
            return false;
        }
        if (_id != other._id && !_id.toString().equals(other._id.toString())) {
            return false;
        }
        if (_width != other._width) {
            return false;
        }
        if (_height != other._height) {
            return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ImageID) {
            return equals((ImageID) obj);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 43 * hash + (this._id != null ? this._id.toString().hashCode() : 0);
        hash = 43 * hash + this._width;
        hash = 43 * hash + this._height;
        return hash;
    }
}
