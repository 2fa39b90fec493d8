/*
 * Reads and writes one hub seed descriptor as an archive entry, using the hub seed reader and
 * writer for the stream format. Entries live in the "Seeds" folder with a ".hub" extension; the
 * factory below reuses these constants so that reading can find them.
 */
package com.dalnono.elnero.seeds.ui.imex;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.serialize.HubSeedReader;
import com.dalnono.elnero.seeds.api.serialize.HubSeedWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HubSeedDescriptorEntry extends Entry<HubSeedDescriptor> {
    public static final String DefaultFolder = "Seeds";
    public static final String Type = "hub";

    public HubSeedDescriptorEntry(HubSeedDescriptor seed, String name) {
        // A name of "Foo" becomes the entry "Foo.hub" under "Seeds", labelled with the seed's
        // display name.
        super(seed, DefaultFolder, name + "." + Type, seed.getDisplayName());
    }

    /**
     * Used by the factory when an existing archive path is read back.
     */
    public HubSeedDescriptorEntry(String path) {
        super(path);
    }

    @Override
    protected HubSeedDescriptor read(InputStream stream) throws IOException {
        HubSeedReader reader = new HubSeedReader();
        return reader.readSeed(stream);
    }

    @Override
    protected void write(HubSeedDescriptor seed, OutputStream stream) throws IOException {
        HubSeedWriter writer = new HubSeedWriter();
        writer.writeXml(seed, stream);
    }
}
