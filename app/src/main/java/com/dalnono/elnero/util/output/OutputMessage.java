/*
 * Ordered list of message chunks that grows by appending; the single-string constructor starts
 * with one plain chunk. getChunks returns a read-only view, so callers see later additions but
 * cannot change the list themselves.
 */
package com.dalnono.elnero.util.output;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class OutputMessage
{
    private List<MessageChunk> _chunks = new ArrayList<>();

    public OutputMessage()
    {
    }
    
    public OutputMessage(String msg)
    {
        init(msg);
    }
    
    private void init(String msg)
    {
        addChunk(new MessageChunk(msg));
    }
    
    public void addChunk(MessageChunk chunk)
    {
        _chunks.add(chunk);
    }
    
    public void addChunks(Collection<MessageChunk> chunks)
    {
        _chunks.addAll(chunks);
    }
    
    public List<MessageChunk> getChunks()
    {
        return Collections.unmodifiableList(_chunks);
    }
}
