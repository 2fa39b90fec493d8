/*
 * Reads and writes a graph's metadata as a Java properties file in an archive entry under the
 * Graphs folder, using the keys author, created and modified. Dates are written as DateTime
 * strings and parsed back. write leaves out any key whose value is null. read maps a missing
 * author to an empty string and a missing or empty date to null.
 */
package com.dalnono.elnero.ui.graph.metadata;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.graph.metadata.GraphMetadata;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

public class GraphMetadataEntry extends Entry<GraphMetadata> {
    public static final String DefaultFolder = "Graphs";
    public static final String Type = "properties";

    public GraphMetadataEntry(GraphMetadata properties, String graphName) {
        // For graph name "Main", this passes folder "Graphs", name "Main.properties" and the text
        // "Main properties".
        super(properties, DefaultFolder, graphName + "." + Type, graphName + " properties");
    }

    public GraphMetadataEntry(String entryName) {
        // Builds the full path directly; for example, entry name "Main" gives
        // "Graphs/Main.properties".
        super(DefaultFolder + "/" + entryName + "." + Type);
    }

    @Override
    public GraphMetadata read(InputStream in) throws IOException {
        Properties props = new Properties();
        props.load(in);

        GraphMetadataImpl metadata = new GraphMetadataImpl();
        // A missing author key becomes "", not null, so a read-back object never has a null
        // author.
        metadata.setAuthor(props.getProperty("author", ""));
        metadata.setCreated(fromString(props.getProperty("created", null)));
        metadata.setModified(fromString(props.getProperty("modified", null)));

        return metadata;
    }

    @Override
    public void write(GraphMetadata data, OutputStream out) throws IOException {
        Properties props = new Properties();
        addProperty(props, "author", data.getAuthor());
        addProperty(props, "created", toString(data.getCreated()));
        addProperty(props, "modified", toString(data.getModified()));
        props.store(out, "");
    }

    private String toString(Date date) {
        return date != null ? new DateTime(date).toString() : null;
    }

    private Date fromString(String str) {
        Date date = null;
        // Both null and "" give a null Date, which mirrors write leaving out null dates.
        if (!StringUtilities.isNullOrEmpty(str)) {
            date = DateTime.parse(str).getDate();
        }
        return date;
    }
    
    /**
     * Properties rejects null values, so null fields are skipped instead of stored.
     */
    private void addProperty(Properties props, String key, String value) {
        if(value != null)
            props.setProperty(key, value);
    }
}
