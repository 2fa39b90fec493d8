/*
 * Turns plain message chunks into a mix of text chunks and clickable link chunks. highlightUrls
 * runs a URL pattern over each chunk that has no listener. The text between matches becomes plain
 * chunks, and each match that parses as a URL becomes a chunk whose listener shows it through the
 * platform's URL displayer. Chunks that already carry a listener pass through untouched, and the
 * order of chunks is kept.
 */
package com.dalnono.elnero.util.output;

import com.dalnono.elnero.util.FileUtilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.awt.HtmlBrowser;

public class FormatMessage
{
    /**
     * Builds and returns a new list and leaves the input list unchanged; an empty input gives an
     * empty list.
     */
    public static List<MessageChunk> highlightUrls(List<MessageChunk> chunks)
    {
        //  Pattern recognized for urls:
        //  may start with <space characters (^ or \\s)>
        //  scheme="http[s]://" or "www." 
        //		followed by subdomain, domain, top level domain
        //		optional port number
        //		file system path
        //  followed by [optional] query string
        //  followed by <space characters (\\s)> 
        Pattern urlExtractor = Pattern.compile("(?<=^|\\s+)((?:http[s]?://|www\\.)[-\\w\\.\\:/]+(?:/[^\\s]*)*)(?=\\s+|$)");
        
        List<MessageChunk> highlightedChunks = new ArrayList();
        for (MessageChunk chunk : chunks)
        {
            MessageLinkListener listener = chunk.getLinkListener();
            if(listener == null)
            {
                String text = chunk.getText();
                Matcher m = urlExtractor.matcher(text);

                int pos = 0;
                while(m.find())
                {
                    // Plain text from the end of the previous match up to the start of this one.
                    String normal = text.substring(pos, m.start());
                    String urlStr = m.group(1);
                    URL url = null;
                    try
                    {
                        String properUrlStr = urlStr;
                        if (properUrlStr.startsWith("www.")) {
                            // make it a proper URL
                            properUrlStr = "http://" + properUrlStr;
                        }
                        url = new URL(properUrlStr);
                    }
                    catch (MalformedURLException ex)
                    {
                    }
                    // When the URL constructor rejects the match, its text joins the preceding
                    // plain text, so no characters are lost.
                    if(url == null)
                    {
                        normal += urlStr;
                    }

                    // Empty when a URL starts the text, in which case no empty chunk is added.
                    if (!normal.isEmpty())
                    {
                        MessageChunk normalChunk = new MessageChunk(normal);
                        highlightedChunks.add(normalChunk);
                    }
                    if(url != null)
                    {
                        final URL browseUrl = url;
                        MessageLinkAdapter urlClickListener = new MessageLinkAdapter()
                        {
                            @Override
                            public void linkAction()
                            {
                                // do not open remote file URLs
                                if (!FileUtilities.isRemoteFileURL(browseUrl)) {
                                    HtmlBrowser.URLDisplayer.getDefault().showURL(browseUrl);
                                }                                	
                            }
                        };
                        MessageChunk urlChunk = new MessageChunk(urlStr, urlClickListener);
                        highlightedChunks.add(urlChunk);
                    }
                    // Moves past the match so the next plain segment begins after this URL.
                    pos = m.end();
                }

                // Text after the last match, or the whole text when nothing matched.
                String rest = text.substring(pos);
                if (!rest.isEmpty())
                {
                    MessageChunk normalChunk = new MessageChunk(rest);
                    highlightedChunks.add(normalChunk);
                }
            }
            else
            {
                // Chunks that already have a listener are not scanned again, so existing links
                // keep their own behaviour.
                highlightedChunks.add(chunk);
            }
        }
        return highlightedChunks;
    }
}
