/*
 * Builds a multipart/form-data request body from queued text and file parts and streams it to a
 * URL via HttpAgent using POST or PUT. Parts are queued first, each with a prebuilt header.
 * getTotalBytesToWrite predicts the exact byte count that send will write. send opens the
 * connection, optionally wraps the stream in a byte counter, writes each part and the closing
 * boundary, then returns the response body. close releases the writer, the stream and the
 * connection.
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
    /**
     * Byte lengths use the same UTF-8 charset as the writer, so the predicted sizes match the
     * bytes actually sent.
     */
    private static final long CRLF_BYTES = CRLF.getBytes(CHARSET).length;
    /**
     * Static, so one random boundary is generated per class load and shared by every instance, in
     * both part headers and the end marker.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();
    private static final String MULTIPART_END = "--" + BOUNDARY + "--" + CRLF;
    private static final long MULTIPART_END_BYTES = MULTIPART_END.getBytes(CHARSET).length;

    private final List<MultipartPart> _parts;
    private final HttpAgent _httpAgent;
    private OutputStream _output;
    private PrintWriter _writer;
    private Consumer<Long> _bytesWritten;

    public MultipartWriter(URL url) throws IOException {
        _parts = new ArrayList<>();
        _httpAgent = new HttpAgent(url);
    }

    public HttpAgent getHttpAgent() {
        return _httpAgent;
    }

    public PrintWriter getPrintWriter() {
        return _writer;
    }

    public void queueText(String partName, String partFilename, String text) {
        String header = createPartHeader(partName, partFilename, "text/plain; charset=" + CHARSET);
        _parts.add(new MultipartText(header, text));
    }

    public void queueFile(String partName, String partFilename, Path file) {
        // The type is guessed from the filename's extension only, not the file content; an unknown
        // extension falls back to octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(partFilename);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        String header = createPartHeader(partName, partFilename, contentType);
        _parts.add(new MultipartFile(header, file));
    }

    /**
     * Example: a text part with a 100-byte header and the text "hi" counts 100+2+2+2=106, and the
     * 42-byte end marker (36-character UUID plus dashes and CRLF) brings the total to 148.
     */
    public long getTotalBytesToWrite() {
        long bytes = _parts.stream().mapToLong(this::getBytesToWrite).sum();
        bytes += MULTIPART_END_BYTES;
        return bytes;
    }

    public void setBytesWrittenCallback(Consumer<Long> bytesWrittenCallback) {
        _bytesWritten = bytesWrittenCallback;
    }

    public String send(boolean post) throws IOException {
        String contentType = "multipart/form-data; boundary=" + BOUNDARY;
        if(post) {
            _output = _httpAgent.doPost(contentType);
        } else {
            _output = _httpAgent.doPut(contentType);
        }

        // The counter wraps the stream before the writer is built, so headers, text and the direct
        // file copies in writeFile are all reported.
        if(_bytesWritten != null) {
            _output = new CountingOutputStream(_output, _bytesWritten);
        }

        _writer = new PrintWriter(new OutputStreamWriter(_output, CHARSET), true);

        // Parts queued after this point are not sent.
        _parts.forEach(this::write);

        _writer.append(MULTIPART_END);

        _writer.flush();
        // Closing the writer also closes the wrapped stream, ending the request body before the
        // response is read.
        _writer.close();

        return _httpAgent.getContentAsString();
    }

    @Override
    public void close() throws Exception {
        if(_writer != null) {
            _writer.close();
        }
        if(_output != null) {
            _output.close();
        }
        _httpAgent.disconnect();
    }

    private String createPartHeader(String name, String filename, String contentType) {
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(BOUNDARY).append(CRLF);
        sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"").append(filename).append("\"").append(CRLF);
        sb.append("Content-Type: ").append(contentType).append(CRLF);
        return sb.toString();
    }

    private void write(MultipartPart part) {
        String header = part.getHeader();
        _writer.append(header);
        // This flush is required because file bytes bypass the writer; without it, buffered header
        // text could land after the file contents.
        _writer.append(CRLF).flush();

        if (part instanceof MultipartText) {
            writeText((MultipartText) part);
        } else if (part instanceof MultipartFile) {
            writeFile((MultipartFile) part);
        } else {
            // The exception propagates out of send, because write runs inside forEach.
            throw new RuntimeException("Unknown multi-part type: " + part.getClass().getSimpleName());
        }

        _writer.append(CRLF).flush();
    }

    private void writeText(MultipartText textPart) {
        String text = textPart.getText();
        _writer.append(text);
    }

    // Copies the file straight to the underlying stream; the writer has been flushed before this.
    private void writeFile(MultipartFile filePart) {
        try {
            Path file = filePart.getFile();
            Files.copy(file, _output);
            _output.flush();
        } catch (IOException ex) {
            // The IOException is wrapped as unchecked because the forEach consumer in send cannot
            // throw checked exceptions.
            throw new RuntimeException(ex);
        }
    }

    private long getBytesToWrite(MultipartPart part) {
        // The two CRLFs are the one after the header and the one after the payload, matching
        // write.
        long bytes = 2 * CRLF_BYTES;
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
                // The size is read at call time, so a file that changes before send makes the
                // total differ from the bytes written.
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
