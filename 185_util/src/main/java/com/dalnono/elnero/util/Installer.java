/*
 * When the module is restored, reads Elnero.properties from this class's package and falls back to
 * a default for each missing key. It then publishes the values as system properties, including a
 * derived full version, a display version and netbeans.buildnumber.
 */
package com.dalnono.elnero.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.openide.modules.ModuleInstall;
import org.openide.util.Exceptions;

public class Installer extends ModuleInstall
{
    @Override
    public void restored()
    {
        InputStream is = getClass().getResourceAsStream("Elnero.properties");
        Properties props = new Properties();
        try
        {
            props.load(is);
        }
        catch (IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException ex)
            {
            }
        }

        String version = props.getProperty("elnero.version", "3.0");
        String buildNum = props.getProperty("elnero.buildnumber", "000");
        String subTitle = props.getProperty("elnero.version-subtitle", "");
        String prodName = props.getProperty("elnero.product-name", "Elnero Client");
        
        // trim drops the trailing space when the subtitle is empty, so "3.0" with "" gives "3.0",
        // and "3.0" with "Beta" gives "3.0 Beta".
        String displayVersion = (version + " " + subTitle).trim();
        System.setProperty("elnero.version", version);
        System.setProperty("elnero.buildnumber", buildNum);
        // Joins version and build with a dot, giving "3.0.000" from the defaults.
        System.setProperty("elnero.fullversion", version + "." + buildNum);
        System.setProperty("elnero.displayversion", displayVersion);
        System.setProperty("elnero.version-subtitle", subTitle);
        System.setProperty("elnero.product-name", prodName);
        System.setProperty("netbeans.buildnumber", displayVersion);
    }        
}
