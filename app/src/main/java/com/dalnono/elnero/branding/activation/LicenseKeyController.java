/*
 * A wizard step for entering a license key. It creates a LicenseKeyControl and updates the
 * control's icon each time the key is checked. getFirstError returns null for a valid key and a
 * message otherwise. The key is read from and stored to the wizard descriptor under the property
 * "abc".
 */
package com.dalnono.elnero.branding.activation;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

public class LicenseKeyController extends ValidatingController<LicenseKeyControl>
{
    private static Icon VALID = new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/branding/activation/Valid.png"));
    private static Icon INVALID = new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/branding/activation/Invalid.png"));
    
    /**
     * The length includes hyphens, because the length is checked before hyphens are stripped.
     */
    private static int KEY_LENGTH = 26;
    
    public LicenseKeyController()
    {
        setName("Enter license key");
    }
    
    @Override
    protected LicenseKeyControl createComponent()
    {
        LicenseKeyControl control = new LicenseKeyControl();
        // The listener from the base class's changeListener() is attached, so edits to the key
        // field reach the controller.
        control.addChangeListener(changeListener());
        return control;
    }

    @Override
    protected String getFirstError(LicenseKeyControl control)
    {
        String key = control.getLicenseKey();
        // A key of the wrong length clears the icon, and a 26-character key gets VALID or INVALID.
        // All non-valid cases return the same message.
        if(key.length() == KEY_LENGTH)
        {
            if(isValid(key))
            {
                control.setIcon(VALID);
                return null;
            }
            else
            {
                control.setIcon(INVALID);
            }
        }
        else
        {
            control.setIcon(null);
        }
        return "Please enter a valid license key";
    }

    protected void readSettings(WizardDescriptor settings)
    {
        String key = (String) settings.getProperty("abc");
        // A missing property leaves the field at its bundle default text.
        if(key != null)
        {
            component().setLicenseKey(key);
        }
    }

    protected void storeSettings(WizardDescriptor settings)
    {
        // The key is stored trimmed, as getLicenseKey returns it.
        settings.putProperty("abc", component().getLicenseKey());
    }
    

    private boolean isValid(String key)
    {
        if(key.length() == KEY_LENGTH)
        {
            try
            {
                // After the hyphens are removed, every remaining character must be a single digit,
                // or parseInt throws and the key is rejected. The last digit must equal the sum of
                // the others mod 10; for example, other digits summing to 47 need a final 7.
                key = key.replaceAll("-", "");
                int total = 0;
                for(int i=0; i<key.length()-1; i++)
                {
                    total += Integer.parseInt(String.valueOf(key.charAt(i)));
                }
                int checksum = Integer.parseInt(String.valueOf(key.charAt(key.length()-1)));
                return (checksum == total % 10);
            }
            catch(NumberFormatException e)
            {
                return false;
            }
        }
        return false;
    }
}
