/*
 * Reads typed objects out of an archive by pairing ElneroArchive, which finds and opens entry
 * streams, with each Entry subclass, which decodes its own stream. zip4j's ZipException is
 * rethrown as IOException, so callers handle one exception type.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.entity.api.EntityFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;

import dalrarel.A.A.D;

public class ElneroArchiveReader
{
    private ElneroArchive _archive;
    
    public ElneroArchiveReader(ZipFile zipFile)
    {
        _archive = new ElneroArchive(zipFile);
    }    
    
    public D readGraph(String graphName, EntityFactory entityFactory) throws IOException
    {
        // Builds the same name the data-carrying graph entry constructor would give, e.g.
        // graphName "case1" becomes "Graphs/case1.graphml".
        String path = ElneroGraphEntry.DefaultFolder + "/" + graphName + "." + ElneroGraphEntry.Type;
        ElneroGraphEntry graphEntry = new ElneroGraphEntry(path);
        if(graphEntry != null)
        {
            // The factory has to be set before read, because ElneroGraphEntry.read passes it on to
            // the graph parser.
            graphEntry.setEntityFactory(entityFactory);
            return read(graphEntry);
        }
        return null;
    }
    
    /**
     * Opens the stream for entry.getName() and lets the entry decode it; the result is returned,
     * not stored in the entry.
     */
    public <T> T read(Entry<T> entry) throws IOException
    {   
        ZipInputStream zis = null;
        try
        {
            zis = _archive.getInputStream(entry.getName());
            return entry.read(zis);
        }
        catch (ZipException ex)
        {
            throw new IOException(ex);
        }
        finally
        {
            // Closing in finally releases the stream even when entry.read throws; zis stays null
            // if opening failed.
            if(zis != null)
            {
                zis.close(true);
            }
        }
    }
    
    /**
     * Reads every entry of one kind in index order. The first failing entry aborts the call, and
     * no partial list is returned.
     */
    public <T, TEntry extends Entry<T>> List<T> readAll(Class<TEntry> entryClass, String folder) throws IOException
    {
        List<T> list = new ArrayList<T>();
        try
        {
            List<TEntry> entries = _archive.createEntries(entryClass, folder);
            for (TEntry entry : entries)
            {
                list.add(read(entry));
            }

        }
        catch (ZipException ex)
        {
            throw new IOException(ex);
        }
        return list;
    }    
}
