/*
 * Serializes the graph to compact XML and posts it as text/xml to the URL taken from the context's
 * "url" input. The response body is then treated as a URL to open in the system browser. Errors
 * from a bad input URL, from the I/O or from serialization are rethrown as TransformException. A
 * response that does not parse as a URL only logs a warning.
 */
package com.dalnono.elnero.webtx;

import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.serializers.GraphSerializationException;
import com.dalnono.elnero.serializers.compact.CompactGraphWriter;
import com.dalnono.elnero.serializers.compact.LinkNameMappings;
import com.dalnono.elnero.transform.api.Transform;
import com.dalnono.elnero.transform.api.TransformContext;
import com.dalnono.elnero.transform.api.TransformException;
import com.dalnono.elnero.transform.api.TransformMessage;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.http.HttpAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.openide.awt.HtmlBrowser;

/**
 * Posts the graph as compact XML to the "url" input and opens the URL
 * returned by the post in the browser.
 */
public class WebTxTransform implements Transform {
    @Override
    public void transform(ElneroGraph graph, TransformContext context) throws TransformException {
        try {
            // Defaults to an empty string when no input is set. An unusable value fails at the URL
            // constructor below and surfaces as a TransformException.
            String url = (String)context.getInput("url", "");

            context.log("Sending selection to URL " + url, TransformMessage.Severity.Info);
            CompactGraphWriter writer = new CompactGraphWriter(new LinkNameMappings());
            String xml = writer.toString(graph, false);
            // The full XML payload is logged at Info level before sending, so large graphs produce
            // large log entries.
            context.log(xml, TransformMessage.Severity.Info);

            HttpAgent agent = new HttpAgent(new URL(url));
            String returned = agent.doPostString("text/xml", xml);
            // This is a separate try so a malformed response becomes a warning instead of failing
            // the transform. The outer MalformedURLException handler therefore only sees a bad
            // input URL.
            try
            {
                URL rurl = new URL(returned);

                context.log("Pointing browser at " + rurl, TransformMessage.Severity.Info);
                if(!FileUtilities.isRemoteFileURL(rurl)) //won't open any files from this url
                    HtmlBrowser.URLDisplayer.getDefault().showURL(rurl);
            }
            catch (MalformedURLException ex)
            {
                context.log("The post returned something that doesn't look like a URL: " + returned, TransformMessage.Severity.Warning);
            }
        }
        catch (MalformedURLException ex)
        {
            // Each checked failure is wrapped with its own message and cause, so the transform
            // framework sees one exception type.
            throw new TransformException(ex.getMessage(), ex);
        }
        catch (IOException ex)
        {
            throw new TransformException(ex.getMessage(), ex);
        }
        catch (GraphSerializationException ex)
        {
            throw new TransformException(ex.getMessage(), ex);
        }
    }
}
