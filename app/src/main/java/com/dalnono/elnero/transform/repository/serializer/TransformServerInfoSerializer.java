/*
 * Converts TransformServerInfo objects to and from the ElneroServer XML form through
 * TransformServerInfoStub and XmlSerializer. read is an instance method and write is static, and
 * each hands off to a private translate overload for its direction. Reading rebuilds the URLs as
 * FastURL and maps the protocol and authentication strings through ProtocolVersion.get and
 * TransformServerAuthentication.get. It also copies transform names, seed URLs and the last sync
 * time, then marks the result clean. Writing does the reverse, printing any URL conversion error
 * and carrying on without that URL.
 */
package com.dalnono.elnero.transform.repository.serializer;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;
import com.dalnono.elnero.transform.descriptor.TransformServerAuthentication;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.openide.util.Exceptions;

public class TransformServerInfoSerializer
{
    public TransformServerInfo read(InputStream stream) throws XmlSerializationException
    {
        XmlSerializer serializer = new XmlSerializer();
        TransformServerInfoStub stub = serializer.read(TransformServerInfoStub.class, stream);
        return translate(stub);
    }

    /**
     * The v3 URL is optional and stays null when the attribute was absent.
     */
    private static TransformServerInfo translate(TransformServerInfoStub from) {
        FastURL v3Url = null;
        
        if(from.getV3Url() != null)
            v3Url = new FastURL(from.getV3Url().toString());
        
        final TransformServerInfo to = new TransformServerInfo(from.getSeedUrls(), new FastURL(from.getUrl().toString()), v3Url, from.getName(), from.getDescription());
        to.setEnabled(from.isEnabled());

        // getProtocolVersion returns null when the Protocol element is missing, and
        // ProtocolVersion.get receives that null as it is.
        final ProtocolVersion protocolVersion = ProtocolVersion.get(from.getProtocolVersion());
        to.setProtocolVersion(protocolVersion);
        // The transform names are appended to the server's own list, not swapped in as a new list.
        to.getTransforms().addAll(from.getTransforms());
        to.setLastSync(from.getLastSync());
        
        // Authentication is set only when the element was present; otherwise the server keeps
        // whatever its constructor gave it.
        if(from.getAuthentication() != null)
            to.setAuthentication(TransformServerAuthentication.get(from.getAuthentication().getType()));
            
        // Called after every setter, so the loaded server starts in the clean state whatever the
        // setters recorded.
        to.markClean();

        return to;
    }
    
    private static URL getUrl(String url) {
        if (!StringUtilities.isNullOrEmpty(url)) {
            try {
                return new URL(url);
            } catch (MalformedURLException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        return null;
    }
    
    public static void write(final TransformServerInfo server, final OutputStream out) throws XmlSerializationException
    {
        final XmlSerializer serializer = new XmlSerializer();
        final TransformServerInfoStub stub = translate(server);
        serializer.write(stub, out);
    }

    /**
     * Each URL conversion is wrapped separately, so a bad main URL does not stop the v3 URL or the
     * remaining fields from being copied.
     */
    private static TransformServerInfoStub translate(final TransformServerInfo from) {
        final TransformServerInfoStub to = new TransformServerInfoStub();
        to.setEnabled(from.isEnabled());
        to.setName(from.getDisplayName());
        
        try
        {
            to.setUrl(from.getUrl().getURL());
        } catch (MalformedURLException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        try {
            final FastURL v3Url = from.getV3Url();
            if(v3Url != null) {
                to.setV3Url(from.getV3Url().getURL());
            }
        } catch (MalformedURLException ex) {
            Exceptions.printStackTrace(ex);
        }
        
        to.setDescription(from.getDescription());
        // A missing protocol version is written as "0.0", so the Protocol element is always
        // present in the output.
        to.setProtocolVersion(from.getProtocolVersion() == null? "0.0" : from.getProtocolVersion().toString());
        if(from.getTransforms() != null) {
            for(String t : from.getTransforms())
                to.addTransform(t);
        }

        to.setLastSync(from.getLastSync());
        
        // The authentication type name becomes the Authentication element's type attribute, which
        // read maps back through TransformServerAuthentication.get.
        to.setAuthentication(new TransformServerInfoStub.Authentication(from.getAuthentication().getTypeName()));
        
        // setSeedUrls trims each entry and drops the empty ones before they reach the XML.
        to.setSeedUrls(from.getSeedUrls());
        
        return to;
    }
}
