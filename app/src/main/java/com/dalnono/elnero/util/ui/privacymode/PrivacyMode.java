/*
 * Defines the NORMAL and STEALTH privacy modes, each with a display name plus a short and a long
 * description for the GUI. The constructor validates each text through Args before storing it, so
 * the checks run when the enum class initializes. getIcon loads a PNG resource named after the
 * constant's name(). toString returns the display name, so Swing components that render items by
 * toString show that name.
 */
package com.dalnono.elnero.util.ui.privacymode;

import com.dalnono.elnero.util.Args;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

/**
 * Lists available privacy modes.
 */
public enum PrivacyMode {

    NORMAL("Normal",
            "Your Elnero Desktop can fetch data directly from the internet.",
            "Use this mode for richest Elnero experience. "
            + "Your Elnero Desktop is allowed to fetch some data directly from the internet. "
            + "Examples include fetching of entity images from URLs and Favicons for websites overlays."),
    STEALTH("Stealth",
            "Your Elnero Desktop will never fetch data directly from the internet. Your IP will not be exposed to potential targets.",
            "Use this mode if you are an investigator and it is important that no internet traffic originates from your computer’s IP. "
            + "Your Elnero Desktop will not fetch any data directly from the internet. Downloading of entity images and image overlays will be blocked. "
            + "Note that transforms might still make direct connections to the target from the transform server or from your computer (in case of local transforms).");

    /**
     * PrivacyModeSettings returns this mode when no preference is stored or the stored name no
     * longer matches a constant. The wizard also uses it as its initial selection.
     */
    public static final PrivacyMode DEFAULT_MODE = NORMAL;

    private final static Logger LOG = Logger.getLogger(PrivacyMode.class.getName());

    private final String _displayName;
    private final String _shortDescription;
    private final String _longDescription;

    /**
     * Constructor
     *
     * @param displayName the name used in the GUI
     * @param shortDescription the short description used in the GUI
     * @param longDescription the long description used in the GUI
     */
    PrivacyMode(String displayName, String shortDescription, String longDescription) {
        // All three texts are checked before any field is assigned, so a constant with missing
        // text fails during enum initialization rather than later in the GUI.
        Args.notNullOrBlank(displayName, "displayName");
        Args.notNullOrBlank(shortDescription, "shortDescription");
        Args.notNullOrBlank(longDescription, "longDescription");
        this._displayName = displayName;
        this._shortDescription = shortDescription;
        this._longDescription = longDescription;
    }

    /**
     * Get the display name
     *
     * @return the dispaly name
     */
    public String getDisplayName() {
        return _displayName;
    }

    /**
     * Get the short description
     *
     * @return the short description
     */
    public String getShortDescription() {
        return _shortDescription;
    }

    /**
     * Get the long description
     *
     * @return the long description
     */
    public String getLongDescription() {
        return _longDescription;
    }

    public Optional<ImageIcon> getIcon() {
        // The path uses name(), not the display name. For example, STEALTH resolves to
        // com/dalnono/elnero/util/ui/privacymode/STEALTH.png, so renaming a constant means
        // renaming its icon resource too.
        String iconPath = "com/dalnono/elnero/util/ui/privacymode/" + name() + ".png";
        // The true argument asks ImageUtilities for a localized lookup of the resource.
        ImageIcon icon = ImageUtilities.loadImageIcon(iconPath, true);
        // A missing icon is logged at SEVERE level and reported to callers as an empty Optional,
        // not as null.
        if (icon == null) {
            LOG.log(Level.SEVERE, "Privacy Mode icon not found: {0}", iconPath);
        }
        return Optional.ofNullable(icon);
    }

    @Override
    public String toString() {
        // Returns the display name (for example "Normal"), not the constant name that
        // PrivacyModeSettings stores.
        return getDisplayName();
    }

}
