/*
 * Pairs a piece of message text with an optional link listener; a null listener marks plain text,
 * which FormatMessage.highlightUrls scans for URLs.
 */
package com.dalnono.elnero.util.output;

public class MessageChunk
{
    private String _text;
    private MessageLinkListener _listener;

    public MessageChunk(String text)
    {
        this(text, null);
    }

    public MessageChunk(String text, MessageLinkListener listener)
    {
        _text = text;
        _listener = listener;
    }

    public String getText()
    {
        return _text;
    }
    
    public MessageLinkListener getLinkListener()
    {
        return _listener;
    }

    @Override
    public String toString()
    {
        return getText();
    }
}
