package com.dalnono.elnero.java.config.jre;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.concurrent.CompletableFuture;

/**
 * Runs external commands.
 */
public class SystemUtils {

    private SystemUtils() {
    }

    /**
     * Runs the command and collects its output.
     *
     * @param waitFor wait for the command to end; otherwise the output read so far is returned and
     * the command is left running
     */
    public static ExecutionResults executeCommand(boolean waitFor, String... command) throws IOException {
        Process process = new ProcessBuilder(command).start();
        // The command gets no input; closing stdin keeps it from waiting for some.
        process.getOutputStream().close();
        // Both streams are drained in the background so a full pipe cannot stall the command.
        CompletableFuture<String> out = read(process.getInputStream());
        CompletableFuture<String> err = read(process.getErrorStream());
        if (!waitFor) {
            // A stream not yet fully read gives an empty string.
            return new ExecutionResults(out.getNow(""), err.getNow(""));
        }
        try {
            process.waitFor();
            return new ExecutionResults(out.get(), err.get());
        } catch (Exception ex) {
            // On interruption or a failed read the command is stopped and the cause wrapped.
            process.destroy();
            throw new IOException(ex);
        }
    }

    private static CompletableFuture<String> read(InputStream in) {
        return CompletableFuture.supplyAsync(() -> {
            try (InputStream is = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                is.transferTo(bytes);
                return bytes.toString(Charset.defaultCharset());
            } catch (IOException ex) {
                // A read error gives an empty string rather than failing the command.
                return "";
            }
        });
    }
}
