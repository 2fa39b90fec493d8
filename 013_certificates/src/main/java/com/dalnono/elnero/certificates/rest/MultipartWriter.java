/*
 * Builds a multipart/form-data request body from queued parts and streams it to an HttpAgent POST
 * or PUT. The queue methods only build each part's header text and store it with its body. Nothing
 * goes out until send, which opens the connection, writes every part in queue order and then
 * writes the closing boundary. getTotalBytesToWrite reports the byte size of that body, so call it
 * after all parts are queued. setBytesWrittenCallback must be called before send for progress to
 * be counted. close releases the streams and disconnects the agent.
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

/**
 * Write multiple variables, supports files and text.
 * The data is written in the multipart/form-data format.
 */
public class MultipartWriter implements AutoCloseable {
    
    private static final String CRLF = "\r\n";
    private static final Charset CHARSET = StandardCharsets.UTF_8;
    private static final long CRLF_BYTES = CRLF.getBytes(CHARSET).length;
    /**
     * One boundary is made per class load and shared by every writer in the JVM.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();
    /**
     * The closing delimiter is two dashes, the 36-character UUID, two dashes and CRLF, so
     * MULTIPART_END_BYTES is 42 in UTF-8.
     */
    private static final String MULTIPART_END = "--" + BOUNDARY + "--" + CRLF ;
    private static final long MULTIPART_END_BYTES = MULTIPART_END.getBytes(CHARSET).length;
    
    private final List<MultipartPart> parts = new ArrayList<>();
    private final HttpAgent httpAgent;
    /**
     * Both output and writer are set by send and stay null until then, which close checks before
     * closing them.
     */
    private OutputStream output;
    private PrintWriter writer;
    /**
     * Optional progress callback. When it is null, send writes without counting.
     */
    private Consumer<Long> bytesWritten;
    
    public MultipartWriter(URL url) throws IOException
    {
        httpAgent = new HttpAgent(url);
    }

    public HttpAgent getHttpAgent() {
        return httpAgent;
    }

    /**
     * Returns null until send has run.
     */
    public PrintWriter getPrintWriter() {
        return writer;
    }
    public void queueGraph(String partName, String filename, String json)
    {
        // Only this queue method adds a Content-Length header. It is taken as the UTF-8 byte
        // length of the JSON, not its char count.
        String header = createPartHeader(partName, filename, "application/json", json.getBytes(CHARSET).length);
        parts.add(new MultipartText(header, json, CHARSET));
    }
    
    public void queueJson(String partName, String json)
    {
        String header = createPartHeader(partName, null, "application/json");
        parts.add(new MultipartText(header, json, CHARSET));
    }

    public void queueText(String partName, String text)
    {
        String header = createPartHeader(partName, null, "text/plain; charset=" + CHARSET);
        parts.add(new MultipartText(header, text, CHARSET));
    }
    
    public void queueFileContent(String partName, String partFilename, byte[] content)
    {
        // The type is guessed from the filename extension, not the bytes. When nothing is guessed
        // it is null, and the header falls back to application/octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(partFilename);
        String header = createPartHeader(partName, partFilename, contentType);
        parts.add(new MultipartFileContent(header, content));
    }
    
    public void queueFile(String partName, String partFilename, Path file)
    {
        String contentType = URLConnection.guessContentTypeFromName(partFilename);
        String header = createPartHeader(partName, partFilename, contentType);
        parts.add(new MultipartFile(header, file));
    }
    
    /**
     * Each part counts its header, the blank-line CRLF, its body and a trailing CRLF, and the
     * closing delimiter is added once. For a 100-byte header and a 2-byte text body the part adds
     * 100 + 2 + 2 + 2 = 106, so the whole body is 106 + 42 = 148.
     */
    public long getTotalBytesToWrite()
    {
        long bytes = parts.stream().mapToLong(this::getBytesToWrite).sum();
        bytes += MULTIPART_END_BYTES;
        return bytes;
    }
    
    /** A callback to track the number of bytes written */
    public void setBytesWrittenCallback(Consumer<Long> bytesWrittenCallback)
    {
        this.bytesWritten = bytesWrittenCallback;
    }
    
    /** 
     * Send the multipart data using POST or PUT.
     * The caller is responsible for closing the httpAgent, e.g. using
     * MultipartWriter.close.
     */
    public HttpAgent send(boolean post) throws IOException
    {
        String contentType = "multipart/form-data; boundary=" + BOUNDARY;
        if (post) {
            output = httpAgent.doPost(contentType);
        } else {
            output = httpAgent.doPut(contentType);
        }
        if(bytesWritten != null)
        {
            // Wrapping before the PrintWriter is built makes both the text written through the
            // writer and the raw file bytes pass through the counter.
            output = new CountingOutputStream(output, bytesWritten);
        }
        // The autoflush flag only acts on println, printf and format, so the appends below rely on
        // explicit flush calls.
        writer = new PrintWriter(new OutputStreamWriter(output, CHARSET), true);
        // Part write failures surface as RuntimeException, since forEach cannot throw IOException.
        parts.forEach(this::write);
        writer.append(MULTIPART_END);
        writer.flush();
        // Closing the writer also closes the OutputStreamWriter and the stream from doPost or
        // doPut. The agent is returned for the caller to use and later close.
        writer.close();
        return httpAgent;
    }
    
    /** Clean up the HTTP agent and output writer */
    @Override
    public void close() throws IOException
    {
        if(writer != null)
        {
            writer.close();
        }
        if(output != null)
        {
            output.close();
        }
        httpAgent.disconnect();
    }
    
    private String createPartHeader(String name, String filename, String contentType)
    {
        return createPartHeader(name, filename, contentType, -1);
    }
    
    /**
     * Builds the boundary line and the part headers, each ending in CRLF. With name "a" and
     * filename "f.txt" the disposition reads form-data; name="a"; filename="f.txt". Without a
     * filename, the quote after the name closes it. A negative contentLength, as the
     * three-argument form passes, omits Content-Length.
     */
    private String createPartHeader(String name, String filename, String contentType, int contentLength)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(BOUNDARY).append(CRLF);
        sb.append("Content-Disposition: form-data; name=\"").append(name);
        if(filename != null)
        {
            sb.append("\"; filename=\"").append(filename);
        }
        sb.append("\"").append(CRLF);
        sb.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(CRLF);
        if(contentLength >= 0)
        {
            sb.append("Content-Length: ").append(contentLength).append(CRLF);
        }
        return sb.toString();
    }

    /**
     * Part layout is the header lines, an extra CRLF forming the blank line that ends the headers,
     * the body, then a CRLF before the next boundary. The header is flushed first because file
     * bodies bypass the writer and go straight to output.
     */
    private void write(MultipartPart part)
    {
        String header = part.getHeader();
        writer.append(header);
        writer.append(CRLF).flush();
        if(part instanceof MultipartText)
        {
            writeText((MultipartText)part);
        }
        else if(part instanceof MultipartFile)
        {
            writeFile((MultipartFile)part);
        }
        else if(part instanceof MultipartFileContent)
        {
            writeFileContent((MultipartFileContent)part);
        }
        else
        {
            // Reached only for a MultipartPart subclass that has no branch here.
            throw new RuntimeException("Unknown multi-part type: " + part.getClass().getSimpleName());
        }
        writer.append(CRLF).flush();
    }
    
    private void writeText(MultipartText textPart)
    {
        String text = textPart.getText();
        writer.append(text);
    }
    
    private void writeFile(MultipartFile filePart)
    {
        try
        {
            Path file = filePart.getFile();
            Files.copy(file, output);
            output.flush(); // Important before continuing with writer!
        }
        catch(IOException ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    private void writeFileContent(MultipartFileContent fileContentPart)
    {
        try
        {
            output.write(fileContentPart.getContent());
            output.flush(); // Important before continuing with writer!
        }
        catch(IOException ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Must mirror write: any byte added there needs adding here, or the total drifts from the
     * callback's count.
     */
    private long getBytesToWrite(MultipartPart part)
    {
        long bytes = 2 * CRLF_BYTES;
        String header = part.getHeader();
        bytes += header.getBytes(CHARSET).length;
        bytes += part.getSize();
        return bytes;
    }
}
