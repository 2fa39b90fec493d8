/*
 * Serializes seed collections to XML or pretty-printed JSON, as a string or onto a stream, and
 * writes a single descriptor as XML only.
 */
package com.dalnono.elnero.seeds.api.serialize;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;

public class HubSeedWriter {    
    
    public void writeXml(HubSeeds seeds, OutputStream stream) throws IOException {
        XmlSerializer serializer = new XmlSerializer();
        serializer.write(seeds, stream);
    }
    
    public String toXml(HubSeeds seeds) throws IOException {
        XmlSerializer serializer = new XmlSerializer();
        return serializer.toString(seeds);
    }
    
    public void writeJson(HubSeeds seeds, OutputStream stream) throws IOException {
        // Encodes explicitly as UTF-8 to match the reader. This method neither flushes nor closes
        // the stream, so the caller still owns it.
        stream.write(toJson(seeds).getBytes("UTF-8"));
    }
    
    public String toJson(HubSeeds seeds) {
        // A new Gson is built on each call with pretty printing, so the output is indented over
        // several lines.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(seeds);
    }
    
    public void writeXml(HubSeedDescriptor seed, OutputStream stream) throws IOException {
        XmlSerializer serializer = new XmlSerializer();
        serializer.write(seed, stream);
    }
}
