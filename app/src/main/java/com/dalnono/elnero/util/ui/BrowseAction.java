/*
 * Abstract system action that opens one fixed URL in the platform's HTML browser. Before opening
 * it, the action inserts the value of the elnero.goto-url-postfix system property, empty by
 * default, in front of the URL's last dot.
 */
package com.dalnono.elnero.util.ui;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import org.openide.awt.HtmlBrowser;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

public abstract class BrowseAction extends SystemAction
{
    private String _url;
    
    public BrowseAction(String url)
    {
        _url = url;
    }
    
    @Override
    public HelpCtx getHelpCtx()
    {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
        try 
        {
            String postfix = System.getProperty("elnero.goto-url-postfix", "");;
            int dot = _url.lastIndexOf('.');
            
            // insert the postfix just before the last dot of the URL
            String withPostfix = _url.substring(0, dot) + postfix + _url.substring(dot);
            
            HtmlBrowser.URLDisplayer.getDefault().showURL(new URL(withPostfix));
        } 
        catch (MalformedURLException e) 
        {
            // A malformed result is only reported to the platform's exception log, and no browser
            // opens.
            Exceptions.printStackTrace(e);
        }
    }
}
