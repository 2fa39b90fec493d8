/*
 * Parses a single hub seed descriptor or a seed collection, choosing XML or JSON by the first
 * non-blank character. The stream overloads read the whole input as UTF-8 and delegate to the
 * string overloads, which trim, detect the format and hand off to XmlSerializer or Gson.
 */
package com.dalnono.elnero.seeds.api.serialize;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class HubSeedReader {
    public HubSeedDescriptor readSeed(InputStream in) throws IOException {
        String str = IOUtils.toString(in, "UTF-8");
        return readSeed(str);
    }

    public HubSeedDescriptor readSeed(String str) throws IOException {
        HubSeedDescriptor seed = null;

        // Null or empty input returns null instead of throwing. A whitespace-only string passes
        // this check and, once trimmed to empty, goes to the JSON branch.
        if (!StringUtilities.isNullOrEmpty(str)) {
            str = str.trim();
            if (isXml(str)) {
                seed = fromXmlSeed(str);
            } else {
                seed = fromJsonSeed(str);
            }
        }

        return seed;
    }

    public HubSeeds read(InputStream in) throws IOException {
        String str = IOUtils.toString(in, "UTF-8");
        return read(str);
    }

    public HubSeeds read(String str) throws IOException {
        HubSeeds seeds = null;

        if (!StringUtilities.isNullOrEmpty(str)) {
            str = str.trim();
            if (isXml(str)) {
                seeds = fromXml(str);
            } else {
                seeds = fromJson(str);
            }
        }

        return seeds;
    }

    /**
     * Gson reports malformed JSON with the unchecked JsonSyntaxException, so it reaches callers
     * outside the declared IOException.
     */
    private HubSeedDescriptor fromJsonSeed(String json) throws JsonSyntaxException {
        Gson gson = new Gson();
        return gson.fromJson(json, HubSeedDescriptor.class);
    }

    private HubSeedDescriptor fromXmlSeed(String xml) throws XmlSerializationException {
        XmlSerializer serializer = new XmlSerializer();
        return serializer.read(HubSeedDescriptor.class, xml);
    }

    private HubSeeds fromJson(String json) throws JsonSyntaxException {
        Gson gson = new Gson();
        return gson.fromJson(json, HubSeeds.class);
    }

    private HubSeeds fromXml(String xml) throws XmlSerializationException {
        XmlSerializer serializer = new XmlSerializer();
        return serializer.read(HubSeeds.class, xml);
    }

    /**
     * Only the first character is checked, so "<seeds/>" is read as XML while anything else,
     * including "{...}", is treated as JSON.
     */
    private static boolean isXml(String inputString) {
        return inputString.startsWith("<");
    }
}
