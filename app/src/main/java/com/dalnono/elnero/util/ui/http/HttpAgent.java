/*
 * Wraps one HttpURLConnection per request: connect opens and configures it, and parseResponse
 * requires status 200 and extracts the MIME type, charset and length. The public methods chain
 * these steps for GET or POST. doGet or doPost must come before getInputStream, getContentAsString
 * or the metadata getters, because those methods use the connection field that connect sets.
 * Loading the class installs a process-wide Authenticator that asks the user for credentials in a
 * modal dialog whenever a server or proxy demands them.
 */
package com.dalnono.elnero.util.ui.http;

import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.prefs.Preferences;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbPreferences;

public class HttpAgent
{
    private URL _url;
    private HttpURLConnection _cn;
    private int _readTimeout;
    private int _connectTimeout;
    private String _userAgent;
    private String _mimeType;
    private String _encoding;
    private int _contentLength;
    
    static 
    {
        // Authenticator.setDefault applies to the whole JVM, so from the first use of this class
        // every URL connection in the process prompts through the popup, not only this agent's.
        Authenticator.setDefault(new PopupAuthenticator());
    }
    
    public HttpAgent(URL url)
    {
        // -1 means unset: connect passes a timeout only when it is greater than -1, and otherwise
        // leaves the connection default. A value of 0 is passed through and means no timeout. New
        // values take effect at the next connect.
        _readTimeout = -1;
        _connectTimeout = -1;
        _userAgent = "Elnero HTTP Agent";
        
        _url = url;
        // setFollowRedirects is static and affects every HttpURLConnection created afterwards.
        HttpURLConnection.setFollowRedirects(true);
    }
    
    public void doGet() throws IOException
    {
        connect(false);
        parseResponse();
    }

    public OutputStream doPost(String contentType) throws IOException
    {
        connect(true);
        
        // Content-Type must be set before getOutputStream, which starts the request.
        _cn.setRequestProperty("Content-Type", contentType);    
        
        // The caller writes the body and closes this stream before reading the response through
        // getInputStream.
        return _cn.getOutputStream();
    }

    public String doPostString(String mimeType, String data) throws IOException
    {
        OutputStream out = doPost(mimeType);
        try
        {
            // The body is always encoded as UTF-8, whatever charset the given MIME type names.
            out.write(data.getBytes("UTF-8"));
        }
        finally
        {
            if(out != null)
                out.close();
        }
        return StringUtilities.toString(getInputStream());
    }
    
    public String getContentAsString() throws IOException
    {
        parseResponse();
        return StringUtilities.toString(getInputStream());
    }
    
    private void connect(boolean isPost) throws IOException 
    {
        _responseParsed = false;
        URLConnection cn = _url.openConnection();
        
        // An https URL also passes, since HttpsURLConnection extends HttpURLConnection; a file URL
        // fails here.
        if(!(cn instanceof HttpURLConnection))
            throw new IllegalArgumentException("URL protocol must be HTTP.");
        
        _cn = (HttpURLConnection) cn;
        if(getConnectTimeout() > -1)
            _cn.setConnectTimeout(getConnectTimeout());
        if(getReadTimeout() > -1)
            _cn.setReadTimeout(getReadTimeout());
        _cn.setRequestProperty("User-Agent", getUserAgent());
        _cn.setDoOutput(isPost);
        _cn.setUseCaches(false);
        _cn.setDoInput(true);
        if(isPost)
            _cn.setRequestMethod("POST");
        else
            _cn.setRequestMethod("GET");
    }
    
    public InputStream getInputStream() throws IOException
    {
        parseResponse();
        return _cn.getInputStream();
    }

    public void disconnect()
    {
        if(_cn != null)
            _cn.disconnect();
    }
    
    private boolean _responseParsed = false;
    private void tryParseResponse()
    {
        if(!_responseParsed)
        {
            try
            {
                parseResponse();
            } 
            catch (IOException ex){ }
        }
    }

    private void parseResponse() throws IOException 
    {
        String encoding = null;
        // getHeaderFields makes the connection send the request and read the headers if that has
        // not happened yet.
        _cn.getHeaderFields();
        
        int response = _cn.getResponseCode();
        // Any status other than 200, including 201 or 204, raises an IOException and leaves the
        // previously parsed fields unchanged.
        if(response == HttpURLConnection.HTTP_OK)
        {
            _contentLength = _cn.getContentLength();
            String contentType = _cn.getContentType();
            if (contentType != null) 
            {
                // For "text/html; Charset=ISO-8859-1" the MIME type is "text/html". The encoding
                // is "ISO-8859-1": the search is case-insensitive, but the substring comes from
                // the original text. Only the first charset parameter is taken. Without a
                // Content-Type header the MIME type keeps its old value and the encoding becomes
                // null.
                String[] split = contentType.split(";");
                _mimeType = split[0].trim();
                for (int i=1; i<split.length && encoding == null; i++)
                {
                    String s = split[i].trim();
                    int idx = s.toLowerCase().indexOf("charset=");
                    if(idx != -1)
                    {
                        encoding = s.substring(idx+8);
                    }
                }
            }
            _encoding = encoding;
        }
        else
        {
            throw new IOException("Unexpected HTTP response: " + response);
        }
            
    }

    /**
     * Reads the stream to its end, appending each chunk after the first. It returns a String when
     * the encoding names a supported charset and the byte array otherwise.
     */
    private Object readStream(int length, InputStream stream, String encoding)
    		throws IOException 
    {
        int size = Math.max(1024, Math.max(length, stream.available()));
        byte[] curbuffer = new byte[size];
        byte[] resultbuffer = null;
  
        int bytesread = stream.read(curbuffer);
  
        while (bytesread != -1)
        {
            if(resultbuffer == null)
            {
                resultbuffer = curbuffer;
                curbuffer = new byte[size];
            }
            else
            {
                byte[] temp = new byte[resultbuffer.length + bytesread];
                System.arraycopy(resultbuffer, 0, temp, 0, resultbuffer.length);
                System.arraycopy(curbuffer, 0, temp, resultbuffer.length, bytesread);
                resultbuffer = temp;
            }
            bytesread = stream.read(curbuffer);
        }
            
        Object result = resultbuffer;
        if(encoding != null)
        {
            try
            {
                result = new String(resultbuffer, encoding);
            } 
            catch (UnsupportedEncodingException ignore){}
        }
        
        return result;
    }


    public int getReadTimeout() 
    {
        return _readTimeout;
    }

    public void setReadTimeout(int readTimeout) 
    {
        _readTimeout = readTimeout;
    }

    public int getConnectTimeout() 
    {
        return _connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) 
    {
        _connectTimeout = connectTimeout;
    }

    public String getUserAgent() 
    {
        return _userAgent;
    }

    public void setUserAgent(String userAgent) 
    {
        _userAgent = userAgent;
    }
    
    /**
     * These metadata getters go through tryParseResponse, which swallows IOException. After a
     * failed request they return null or 0, or the values from an earlier successful response,
     * instead of throwing.
     */
    public String getMimeType()
    {
        tryParseResponse();
        return _mimeType;
    }
    
    public String getEncoding()
    {
        tryParseResponse();
        return _encoding;
    }
    
    public int getContentLength()
    {
        tryParseResponse();
        return _contentLength;
    }

    /**
     * java.net calls this class when a connection receives an authentication challenge; the call
     * blocks until the modal dialog closes.
     */
    private static class PopupAuthenticator extends Authenticator
    {
        private static final String USERNAME_KEY = "LastUsedAuthenticatorUsername";


        @Override
        protected PasswordAuthentication getPasswordAuthentication()
        {
            final Preferences prefs = NbPreferences.forModule(PopupAuthenticator.class);
            
            PasswordAuthentication pa = null;
            
            AuthenticationPopup login = new AuthenticationPopup();
            // Only the username is remembered between prompts, in the module preferences; the
            // password is never stored.
            login.setUsername(prefs.get(USERNAME_KEY, ""));
            // The scheme is upper-cased for display, so "basic" shows as "BASIC"; a null URL is
            // shown as the text "null".
            String authType = getRequestingScheme() == null ? "" : getRequestingScheme().toUpperCase();
            login.setAuthenticationType(authType);
            login.setHost(getRequestingHost());
            login.setPort(String.valueOf(getRequestingPort()));
            login.setUrl(getRequestingURL() == null ? "null" : getRequestingURL().toString());
            if(getRequestorType() == RequestorType.PROXY) 
                login.setServerType("Proxy");
            else 
                login.setServerType("Server");
            
            DialogDescriptor dd = new DialogDescriptor(login, "Authentication required");
            JButton okButton = new JButton("Ok");
            JButton cancelButton = new JButton("Cancel");
            Object[] options = new Object[]
            {
                okButton,
                cancelButton
            };
            dd.setOptions(options);
            dd.setOptionsAlign(0);
            dd.setClosingOptions(options);
            dd.setModal(true);
            
            // Both buttons close the dialog. Any result other than the OK button, including
            // closing the window, leaves pa null, so no credentials are supplied.
            Object result = DialogDisplayer.getDefault().notify(dd);
            if (result == okButton)
            {
                String user = login.getUsername();
                char[] password = login.getPassword();
                pa = new PasswordAuthentication(user, password);
                
                prefs.put(USERNAME_KEY, user);
            }
            
            return pa;
        }
    }
    
}
