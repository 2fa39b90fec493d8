/*
 * Holds a seed's icon as either a URL or inline Base64 data and loads it into an ImageIcon on
 * demand, requesting URL images at 48 by 48 pixels. The result is cached in a transient field,
 * which Gson leaves out of JSON. Simple XML only maps the two annotated strings.
 */
package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Image;
import java.io.IOException;

import javax.swing.ImageIcon;

import org.openide.util.Exceptions;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Icon", strict = false)
public class HubSeedIcon {
    public transient static final int SIZE = 48;

    @Element(name = "Url", required = false)
    @SerializedName("Url")
    private String _url;
    @Element(name = "Base64", required = false)
    @SerializedName("Base64")
    private String _base64;

    private transient ImageIcon _img;

    public String getUrl() {
        return StringUtilities.trim(_url);
    }

    /**
     * A URL that is not null or empty clears the Base64 data, so the URL becomes the only source.
     * Otherwise the existing Base64 data is kept.
     */
    public void setUrl(String url) {
        _url = StringUtilities.trim(url);
        if (!StringUtilities.isNullOrEmpty(_url)) {
            _base64 = null;
        }
    }

    public String getBase64() {
        return _base64;
    }

    public ImageIcon getImageIcon(ImageCallback cb) {
        // The URL takes precedence over Base64. If the factory returns no image or decoding
        // throws, _img stays null and the next call tries again.
        if(_img == null) {
            final String url = getUrl();
            if (!StringUtilities.isNullOrEmpty(url)) {
                Image img = ImageFactory.getDefault().getImage(url, SIZE, SIZE, cb);
                _img = img == null ? null : new ImageIcon(img);
            } else {
                try {
                    _img = new ImageIcon(ImageUtils.base64Decode(_base64));
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        return _img;
    }
}
