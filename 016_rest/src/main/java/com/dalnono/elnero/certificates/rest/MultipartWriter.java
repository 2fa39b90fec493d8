/*
 * Builds and sends a multipart/form-data HTTP POST from queued text and file parts, each of which
 * holds a prebuilt header. Callers queue parts, can ask getTotalBytesToWrite for the body size,
 * and can set a progress callback. They then call post, which streams each part's header, content
 * and trailing CRLF, writes the end boundary and returns the response text. close releases the
 * writer, the stream and the agent.
 */
package com.dalnono.elnero.certificates.rest;

import com.dalnono.elnero.certificates.HttpAgent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

public class MultipartWriter implements AutoCloseable {

    private static final String CRLF = "\r\n";
    private static final Charset CHARSET = StandardCharsets.UTF_8;
    private static final long CRLF_BYTES = CRLF.getBytes(CHARSET).length;
    /**
     * One random boundary is shared by every writer in the process and is fixed when the class
     * loads.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();
    /**
     * A UUID string has 36 characters, so this marker is 2 + 36 + 2 + 2 = 42 bytes.
     */
    private static final String MULTIPART_END = "--" + BOUNDARY + "--" + CRLF;
    private static final long MULTIPART_END_BYTES = MULTIPART_END.getBytes(CHARSET).length;

    /**
     * Parts are written in the order they were queued.
     */
    private final List<MultipartPart> parts;
    private final HttpAgent httpAgent;
    /**
     * Both streams stay null until post runs, so getPrintWriter returns null before then.
     */
    private OutputStream output;
    private PrintWriter writer;
    private Consumer<Long> bytesWritten;

    public MultipartWriter(URL url) throws IOException {
        this.parts = new ArrayList<>();
        this.httpAgent = new HttpAgent(url);
    }

    public HttpAgent getHttpAgent() {
        return httpAgent;
    }

    public PrintWriter getPrintWriter() {
        return writer;
    }

    public void queueText(String partName, String partFilename, String text) {
        // Text parts declare UTF-8, the same charset the writer later uses to encode them.
        String header = createPartHeader(partName, partFilename, "text/plain; charset=" + CHARSET);
        parts.add(new MultipartText(header, text));
    }

    public void queueFile(String partName, String partFilename, Path file) {
        // The type is guessed from the part's filename, not from the file on disk, and falls back
        // to a generic binary type when unknown.
        String contentType = URLConnection.guessContentTypeFromName(partFilename);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        String header = createPartHeader(partName, partFilename, contentType);
        parts.add(new MultipartFile(header, file));
    }

    /**
     * Mirrors post byte for byte; for example, a text part "hi" with a 100-byte header counts 100
     * + 2 + 2 + 2 = 106 bytes, and the 42-byte end boundary is added once.
     */
    public long getTotalBytesToWrite() {
        // first count all parts
        long bytes = parts.stream()
                .mapToLong(this::getBytesToWrite)
                .sum();

        // then add multipart end boundary
        bytes += MULTIPART_END_BYTES;

        return bytes;
    }

    /**
     * Must be set before post, because post wraps the stream only if a callback is present at that
     * moment.
     */
    public void setBytesWrittenCallback(Consumer<Long> bytesWrittenCallback) {
        bytesWritten = bytesWrittenCallback;
    }

    public String post() throws IOException {
        String contentType = "multipart/form-data; boundary=" + BOUNDARY;
        this.output = httpAgent.doPost(contentType);
        if (bytesWritten != null) {
            // Wrapping happens before the PrintWriter is built, so the writer's output and the
            // file copies both go through the wrapper.
            this.output = new CountingOutputStream(this.output, bytesWritten);
        }
        this.writer = new PrintWriter(new OutputStreamWriter(this.output, CHARSET), true);

        // A failure in any part surfaces as a RuntimeException, and the remaining parts are not
        // sent.
        parts.forEach(this::write);

        writer.append(MULTIPART_END); // Add multipart end
        writer.flush(); // flush the request body
        writer.close(); // close stream to end the request

        return httpAgent.getContentAsString();
    }

    /**
     * Works whether or not post ran, since the null checks skip streams that were never opened;
     * the agent is disconnected last.
     */
    @Override
    public void close() throws Exception {
        if (writer != null) {
            writer.close();
        }

        if (output != null) {
            output.close();
        }

        httpAgent.disconnect();
    }

    private String createPartHeader(String name, String filename, String contentType) {
        StringBuilder sb = new StringBuilder();
        // Multipart boundary start
        sb.append("--").append(BOUNDARY).append(CRLF);

        // Describe message part
        sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"").append(filename).append("\"").append(CRLF);

        // Content type
        sb.append("Content-Type: ").append(contentType).append(CRLF);

        return sb.toString();
    }

    private void write(MultipartPart part) {
        String header = part.getHeader();
        writer.append(header);
        // This flush matters because file content is copied straight to the underlying stream,
        // bypassing the writer; without it, buffered header text could land after the file bytes.
        writer.append(CRLF).flush();

        if (part instanceof MultipartText) {
            writeText((MultipartText) part);
        } else if (part instanceof MultipartFile) {
            writeFile((MultipartFile) part);
        } else {
            throw new RuntimeException("Unknown multi-part type: " + part.getClass().getSimpleName());
        }

        writer.append(CRLF).flush(); // CRLF is important! It ends the part content.
    }

    private void writeText(MultipartText textPart) {
        String text = textPart.getText();
        writer.append(text);
    }

    private void writeFile(MultipartFile filePart) {
        // The IOException is rethrown unchecked because this runs inside parts.forEach, whose
        // lambda cannot throw checked exceptions.
        try {
            Path file = filePart.getFile();
            Files.copy(file, output);
            output.flush();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Counts one part as its UTF-8 header length, plus two CRLFs, plus its content length; a
     * file's size is read from disk at counting time.
     */
    private long getBytesToWrite(MultipartPart part) {
        long bytes = 0;

        // a new line follows the part header, and another follows the part content
        bytes += 2 * CRLF_BYTES;

        String header = part.getHeader();
        bytes += header.getBytes(CHARSET).length;

        if (part instanceof MultipartText) {
            MultipartText textPart = (MultipartText) part;
            String text = textPart.getText();
            bytes += text.getBytes(CHARSET).length;
        } else if (part instanceof MultipartFile) {
            MultipartFile filePart = (MultipartFile) part;
            Path file = filePart.getFile();

            try {
                bytes += Files.size(file);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        } else {
            throw new RuntimeException("Unknown multi-part type: " + part.getClass().getSimpleName());
        }

        return bytes;
    }
}
