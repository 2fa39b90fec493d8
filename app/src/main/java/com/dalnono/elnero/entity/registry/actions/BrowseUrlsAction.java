package com.dalnono.elnero.entity.registry.actions;

import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.SpecAction;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.util.FastURL;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openide.awt.HtmlBrowser;
import org.openide.util.Exceptions;

public class BrowseUrlsAction extends SpecAction {
    @Override
    public String getTypeName() {
        return "elnero.spec.action.type.browse-urls";
    }
    
   @Override
    public boolean isEnabledFor(SpecRegistry registry, ElneroPart obj, String parameter) {
       // The URL list is rebuilt on every call, so enablement follows the part's current values.
       return !generatePartURLs(obj).isEmpty();
    }

    @Override
    public void perform(SpecRegistry registry, ElneroPart part, String parameter) {
        for(URL url : generatePartURLs(part)){
            // One external browser display per URL, in the order the properties are iterated.
            HtmlBrowser.URLDisplayer.getDefault().showURLExternal(url);
        }
    }
    
    private List<URL> generatePartURLs(ElneroPart part) {
        List<URL> urls = new ArrayList<URL>();
        
        for (Iterator<?> it = part.getProperties().iterator(); it.hasNext();) {
            PropertyDescriptor pd = (PropertyDescriptor) it.next();
            URL url = null;
            // Only FastURL and String property types are inspected; every other type is skipped.
            if (FastURL.class.equals(pd.getType())) {
                FastURL fastUrl = (FastURL) part.getValue(pd);

                if (fastUrl != null) {

                    try {
                        url = fastUrl.getURL();
                        urls.add(url);
                    } catch (MalformedURLException ex) {
                        // A FastURL that cannot be converted is reported and skipped, and
                        // collection continues with the remaining properties.
                        Exceptions.printStackTrace(ex);
                    }
                }
            }else if (String.class.equals(pd.getType())) {
                String str = (String) part.getValue(pd);
                if (str != null) {

                    if(str.startsWith("www.")){
                        str = "http://" + str;                        
                    }

                    try {
                        // Strings that do not parse as URLs, such as plain text, throw here and
                        // are silently left out.
                        url = new URL(str);
                        urls.add(url);
                    } catch (MalformedURLException ex) {
                    }
                }
            }
        }
        
        return urls;
    }
}
