/*
 * Turns machine scripts into MachineDescriptor objects and writes a descriptor's script back out
 * as UTF-8 text. Reading keeps the raw text as the descriptor's data and takes the metadata from
 * compiling it. If compiling fails, the descriptor is disabled and its metadata comes from a
 * header match in the text or, failing that, from a generated name.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.automation.CompilationException;
import com.dalnono.elnero.automation.MachineCompilation;
import com.dalnono.elnero.automation.MachineCompiler;
import com.dalnono.elnero.automation.MachineCompilerOptions;
import com.dalnono.elnero.automation.MachineDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class MachineSerializer {

    private static final Logger LOG = Logger.getLogger(MachineSerializer.class.getName());
    /**
     * Captures the quoted values of a header like machine("n", displayName: "d", author: "a",
     * description: "x") as groups 1 to 4; a value cannot hold a double quote.
     */
    private static final Pattern HEADER_PATTERN = Pattern.compile("machine\\s*\\(\\s*\"([^\"]*)\"\\s*,\\s*displayName\\s*:\\s*\"([^\"]*)\",\\s*author\\s*:\\s*\"([^\"]*)\",\\s*description\\s*:\\s*\"([^\"]*)\"", Pattern.MULTILINE);
    /**
     * Shared by every call, so each fallback name in a run is distinct: uncompilable_1, then
     * uncompilable_2.
     */
    private static int unknownNum =0;
    
    public static void write(MachineDescriptor machine, OutputStream os) throws IOException {
        String data = (String) machine.getData();
        IOUtils.write(data, os, "UTF-8");
    }

    public static MachineDescriptor read(InputStream is) throws IOException {
        StringWriter out = new StringWriter();
        IOUtils.copy(is, out, "UTF-8");
        String data = out.toString();
        // A script read from a stream is treated as enabled, not a favorite and not read-only.
        return read(data, false, true, false);
    }

    public static MachineDescriptor read(String data, Boolean isFavorite, Boolean isEnabled, Boolean readonly) {
        MachineDescriptor machine = new MachineDescriptor();
        // Set before compiling so the script text survives even when compilation fails.
        machine.setData(data);
        try {
            MachineCompilation compiled = MachineCompiler.getDefault().compile(data, MachineCompilerOptions.DEFAULT);
            machine.setEnabled(isEnabled);
            machine.setName(compiled.getName());
            machine.setAuthor(compiled.getAuthor());
            machine.setDescription(compiled.getDescription());
            machine.setDisplayName(compiled.getDisplayName());
            machine.setFavorite(isFavorite);
            machine.setReadOnly(readonly);
        } catch (CompilationException ex) {
            machine.setEnabled(false);
            // fall back to reading the header fields directly from the script text
            Matcher matcher = HEADER_PATTERN.matcher(data);
            if (matcher.find()) {
                String name = matcher.group(1);
                String displayName = matcher.group(2);
                String author = matcher.group(3);
                String description = matcher.group(4);
                
                machine.setName(name);
                machine.setDisplayName(displayName);
                machine.setAuthor(author);
                machine.setDescription(description);
            } else {
                // The pre-increment means the first unmatched script is named uncompilable_1, and
                // the compiler's message becomes its description.
                String name = "uncompilable_"+ ++unknownNum;
                machine.setName(name);
                machine.setDisplayName(name);
                machine.setAuthor("");
                machine.setDescription(ex.getMessage());
            }
            LOG.warning(() -> "Failed to compile machine '"+machine.getName()+"': "+ex);
        }
        return machine;
    }
}
