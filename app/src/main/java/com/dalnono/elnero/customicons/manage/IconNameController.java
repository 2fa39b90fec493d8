/*
 * Validates the icon name or alias typed into an edit dialog and moves values between the dialog's
 * properties and the panel. readSettings loads the name and category and remembers the loaded
 * name. getFirstError then checks the trimmed input: an unchanged name passes, an empty one fails,
 * icon names must be ASCII letters, spaces or underscores, aliases allow Unicode word characters
 * and some punctuation, and a name the registry already resolves for the category is rejected.
 * storeSettings writes the panel's values back under the same two keys.
 */
package com.dalnono.elnero.customicons.manage;

import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.imgfactoryapi.VirtualIcon;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.WizardDescriptor;

public class IconNameController extends ValidatingController<IconNameEditPanel> {
    public static final String ICON_CATEGORY = "iconCategory";
    public static final String ICON_NAME = "iconName";
    
    /**
     * Both this field and _previousName are set only by readSettings, so validation depends on
     * readSettings having run first.
     */
    private String _iconCategory;
    private String _previousName;
    private final boolean _alias;
    private final String _label;

    public IconNameController(String label, boolean alias) {
        _label = label;
        _alias = alias;
        setName("Enter Icon " + _label);
    }

    @Override
    protected IconNameEditPanel createComponent() {
        IconNameEditPanel panel = new IconNameEditPanel(_label);
        panel.addChangeListener(changeListener());
        return panel;
    }

    @Override
    protected String getFirstError(IconNameEditPanel component) {
        String error = null;
        String name = component.getIconName().trim();
        // An unchanged name skips every check; for example, with "Home Icon" loaded, typing " Home
        // Icon " trims to the same text and gives no error.
        if (!name.equals(_previousName)) {
            if(name.isEmpty()) {
                error = "The " + (_alias ? "alias" : "icon") + " name may not be empty.";
            }else if(!_alias && !name.matches(getNamePatternString())) {
                error = "Only alphabetic characters, spaces and underscores allowed.";
            }else {
                if(_alias) {
                    Pattern p = getAliasPattern();
                    Matcher matcher = p.matcher(name);
                    if(!matcher.matches()) {
                        error = "Only UTF8 word characters, spaces and .,-'()[] characters allowed.";
                    }else {
                        error = validateOther(name, error);
                    }
                }else {
                    error = validateOther(name, error);
                }
            }
        }
        return error;
    }
    
    public static String getNamePatternString() {
        return "^[a-zA-Z _]+$";
    }
    
    public static Pattern getAliasPattern() {
        // UNICODE_CHARACTER_CLASS lets \w match letters of any script, so an alias like "Café
        // (old)" passes, while "a/b" fails on the slash.
        return Pattern.compile("^[\\w \\.,\\-\\'(\\)\\[\\]]+$", Pattern.UNICODE_CHARACTER_CLASS);
    }

    private String validateOther(String name, String error) {
        // The typed name is looked up under the loaded category; any icon found counts as taken,
        // and the message names that icon's category and name.
        Optional<RegistryIcon> iconOpt = IconRegistry.getDefault().findRegistryIcon(new VirtualIcon(_iconCategory, name));
        if (iconOpt.isPresent()) {
            RegistryIcon icon = iconOpt.get();
            error = "Icon name/alias already exists: " + icon.getCategory() + " > " + icon.getName();
        }
        return error;
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        String iconName = (String) settings.getProperty(ICON_NAME);
        component().setIconName(iconName);
        _previousName = iconName;
        
        String iconCategory = (String) settings.getProperty(ICON_CATEGORY);
        component().setIconCategory(iconCategory);
        _iconCategory = iconCategory;
    }

    @Override
    protected void storeSettings(WizardDescriptor settings) {
        // Stores the untrimmed text, while validation checked the trimmed form.
        String iconName = component().getIconName();
        settings.putProperty(ICON_NAME, iconName);
        String iconCategory = component().getIconCategory();
        settings.putProperty(ICON_CATEGORY, iconCategory);
    }
}
