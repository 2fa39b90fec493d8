/*
 * Client-side entry point for querying a remote transform server over HTTP. Each public method
 * builds a proxy for the given URL, asks it for the transform list, and takes one part of the
 * returned wrapper: the discovery response or the list response. When that part is missing, the
 * method throws a RemoteTransformFindException, built from the wrapper's exception response if one
 * is present. Discovery URLs have ${this} replaced by the server's host before translation. Proxy
 * and translation failures are rethrown as TransformFindException with the cause attached.
 */
package com.dalnono.elnero.transform.protocol.v2.remote;

import com.dalnono.elnero.transform.protocol.v2.api.DiscoveryInfo;
import com.dalnono.elnero.transform.protocol.v2.api.TransformFindException;
import com.dalnono.elnero.transform.protocol.v2.api.TransformInfo;
import com.dalnono.elnero.transform.protocol.v2.messaging.DiscoveryResponse;
import com.dalnono.elnero.transform.protocol.v2.messaging.ExceptionResponse;
import com.dalnono.elnero.transform.protocol.v2.messaging.ElneroMessageWrapper;
import com.dalnono.elnero.transform.protocol.v2.messaging.TransformListResponse;
import com.dalnono.elnero.transform.protocol.v2.proxy.HttpProxy;
import com.dalnono.elnero.transform.protocol.v2.proxy.Proxy;
import com.dalnono.elnero.transform.protocol.v2.proxy.ProxyException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

public class RemoteTransformSource
{
    public DiscoveryInfo getDiscoveryInfo(String serverUrl) throws TransformFindException
    {
        try
        {
            Proxy proxy = getProxy(serverUrl);
            DiscoveryInfoTranslator translator = new DiscoveryInfoTranslator();

            ElneroMessageWrapper wrapper = proxy.listTransforms();

            DiscoveryResponse response = wrapper.getDiscoveryResponse();
            
            // A null discovery response means the server sent either an exception report or
            // nothing usable, and the two cases produce different messages.
            if (response == null)
            {
                ExceptionResponse ex = wrapper.getExceptionResponse();
                if (ex == null)
                {
                    throw new RemoteTransformFindException("NULL response received");
                }
                else
                {
                    throw new RemoteTransformFindException(ex);
                }
            }
            // Must run before translate because the expander edits the response in place, so the
            // API objects receive the already expanded URLs.
            replaceMacros(response, serverUrl);

            try
            {
                return translator.translate(response);
            }
            catch(Exception ex)
            {
                throw new TransformFindException("Invalid message format: " + ex.getMessage(), ex);
            }
        }
        catch (ProxyException ex)
        {
            throw new TransformFindException("Error during remote execution: " + ex.getMessage(), ex);
        }        
    }

    public Collection<TransformInfo> getTransforms(String serverUrl) throws TransformFindException
    {
        try
        {
            Proxy proxy = getProxy(serverUrl);
            TransformTranslator translator = new TransformTranslator();

            ElneroMessageWrapper wrapper = proxy.listTransforms();
            TransformListResponse response = wrapper.getListResponse();
            if (response == null)
            {
                ExceptionResponse ex = wrapper.getExceptionResponse();
                if (ex == null)
                {
                    throw new RemoteTransformFindException("NULL response received");
                }
                else
                {
                    throw new RemoteTransformFindException(ex);
                }
            }

            try
            {
                return translator.translate(response.getTransforms());
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                throw new TransformFindException("Invalid message format", ex);
            }
        }
        catch (ProxyException ex)
        {
            throw new TransformFindException("Error during remote execution", ex);
        }
    }

    /**
     * Protected so that a subclass can return another Proxy implementation. This version creates a
     * new HttpProxy on every call.
     */
    protected Proxy getProxy(String serverUrl)
    {
        return new HttpProxy(serverUrl);
    }

    private void replaceMacros(DiscoveryResponse response, String serverUrl)
    {
        MacroExpander macroExpander = new MacroExpander();
        try
        {
            macroExpander.add(MacroExpander.THIS, new URL(serverUrl).getHost());
            macroExpander.expand(response);
        }
        catch(MalformedURLException ex)
        {
        }
    }
}
