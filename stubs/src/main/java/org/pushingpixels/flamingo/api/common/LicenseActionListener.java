/*
 * Stand-in for org.pushingpixels.flamingo.api.common.LicenseActionListener of a patched flamingo
 * (flamingo 7.3 as served has no such type): an action listener that also offers an icon.
 */
package org.pushingpixels.flamingo.api.common;

import java.awt.event.ActionListener;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

public interface LicenseActionListener extends ActionListener {
    ResizableIcon getIcon();
}
