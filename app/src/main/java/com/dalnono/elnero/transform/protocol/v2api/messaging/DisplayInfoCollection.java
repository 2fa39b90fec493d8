/*
 * DisplayInfo list with shortcuts that build and append a label; add without a type and addHtml
 * both produce text/html, addText produces text/plain, and the three-argument add takes any type.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import java.util.ArrayList;

public class DisplayInfoCollection
        extends ArrayList<DisplayInfo> {

    public void add(String name,
            String value,
            String type) {
        this.add(new DisplayInfo(name, value, type));
    }

    public void add(String name,
            String value) {
        this.add(new DisplayInfo(name, value));
    }

    public void addHtml(String name,
            String value) {
        this.add(new DisplayInfo(name, value, DisplayInfo.MIME_TEXT_HTML));
    }

    public void addText(String name,
            String value) {
        this.add(new DisplayInfo(name, value, DisplayInfo.MIME_TEXT_PLAIN));
    }
}
