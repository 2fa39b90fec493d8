/*
 * Runs a transform as a local external process. The seed's value and its additional fields become
 * command-line arguments, the process's standard output is collected in full, and after a zero
 * exit code that output is parsed as a message. It extends TransformRunner by supplying
 * runTransform and a RequestProcessor shared by all instances. The setters are read on each
 * runTransform call, so they must be set before runs start.
 */
package com.dalnono.elnero.transform.protocol.v2;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.transform.protocol.v2.api.TransformRunException;
import com.dalnono.elnero.transform.protocol.v2.messaging.AdditionalField;
import com.dalnono.elnero.transform.protocol.v2.messaging.EntityDescriptor;
import com.dalnono.elnero.transform.protocol.v2.messaging.ElneroMessageWrapper;
import com.dalnono.elnero.transform.protocol.v2.messaging.MessagingHelper;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.netbeans.api.extexecution.ExecutionDescriptor;
import org.netbeans.api.extexecution.ExecutionService;
import org.netbeans.api.extexecution.ExternalProcessBuilder;
import org.netbeans.api.extexecution.input.InputProcessor;
import org.netbeans.api.extexecution.input.InputProcessors;
import org.openide.util.RequestProcessor;
import org.openide.util.Utilities;
import org.openide.windows.InputOutput;

class LocalTransformRunner extends TransformRunner {
    /**
     * Shared by every instance, so at most ten local transforms run at once across the whole
     * application.
     */
    private static RequestProcessor _processor = new RequestProcessor("V2 Local Transform Throttle", 10, false);
    private String _command;
    private String _params;
    private File _workingDir;
    private boolean _debug;

    public LocalTransformRunner(EntityFactory entityFactory, String command) {
        super(entityFactory);
        if(StringUtilities.isNullOrEmpty(command)) {
            throw new IllegalArgumentException("Command cannot be null");
        }
        _command = command;
    }

    @Override
    protected ElneroMessageWrapper runTransform(ElneroEntity seed) throws TransformRunException, IOException {
        // The value is converted according to its property type; a null value produces no
        // argument.
        String value = toString(seed.getValue(), seed.getValueProperty());
        String fields = getAdditionalFields(seed);
        try {
            // Arguments go in this order: the parsed parameters, then the value, then the fields
            // string, with the last two added only when non-null. For example, params "-v x",
            // value "abc" and fields "a=1" give: command -v x abc a=1.
            ExternalProcessBuilder pb = new ExternalProcessBuilder(_command).workingDirectory(_workingDir);
            if(!StringUtilities.isNullOrEmpty(_params)) {
                // Utilities.parseParameters splits the parameter string into separate arguments,
                // honouring quotes.
                for (String param : Utilities.parseParameters(_params)) {
                    pb = pb.addArgument(param);
                }
            }
            if(value != null) {
                pb = pb.addArgument(value);
            }
            if(fields != null) {
                pb = pb.addArgument(fields);
            }
            // Both variables point to the same collector. The final one is captured by the factory
            // below, which proxies output to the default processor and to the collector alike.
            final MessageInputProcessor messageInputProcessor = new MessageInputProcessor();
            final InputProcessor p = messageInputProcessor;
            // In debug mode the output window is brought to front and the process can be
            // controlled. Otherwise output goes to InputOutput.NULL and is seen only by the
            // collector.
            ExecutionDescriptor descr = new ExecutionDescriptor()
                    .frontWindow(_debug)
                    .controllable(_debug)
                    .outProcessorFactory(new ExecutionDescriptor.InputProcessorFactory() {
                        @Override
                        public InputProcessor newInputProcessor(InputProcessor ip) {
                            return InputProcessors.proxy(ip, p);
                        }
                    });
            if(!_debug) {
                descr = descr.inputOutput(InputOutput.NULL);
            }

            ExecutionService service = ExecutionService.newService(pb, descr, "Debug " + _command);
            Future<Integer> result = service.run();
            // get() blocks the calling thread until the process exits. A non-zero exit discards
            // whatever output was collected.
            int exitCode = result.get();
            if(exitCode != 0) {
                throw new TransformRunException("Local transform \"" + _command + "\" returned with exit code " + exitCode);
            }
            // All of standard output is treated as the message, so anything else the process
            // prints there becomes part of what MessagingHelper.read parses.
            String message = messageInputProcessor.getMessage();
            return MessagingHelper.read(message);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            throw new TransformRunException(getInnermostException(ex).getMessage());
        } catch (ExecutionException ex) {
            ex.printStackTrace();
            throw new TransformRunException(getInnermostException(ex).getMessage());
        }
    }

    /**
     * Follows getCause() recursively and returns the last throwable in the chain.
     */
    private static Throwable getInnermostException(Throwable e) {
        if(e.getCause() == null) {
            return e;
        }
        else {
            return getInnermostException(e.getCause());
        }
    }

    /**
     * Fields are written as name=value pairs joined by '#', and the trailing '#' is removed. For
     * example, fields a=1 and b=2 give "a=1#b=2". No fields gives null, so no argument is added.
     */
    private static String getAdditionalFields(ElneroEntity seed) {
        EntityDescriptor entity = EntityTranslator.instance().translate(seed);
        if(entity.getFields().isEmpty()) {
            return null;
        }
        else {
            StringBuffer fieldsString = new StringBuffer();
            for (AdditionalField field : entity.getFields()) {
                fieldsString.append(field.getName());
                fieldsString.append("=");
                fieldsString.append(field.getValue());
                fieldsString.append("#");
            }

            return fieldsString.substring(0, fieldsString.length() - 1);
        }
    }

    /**
     * Without a property descriptor the value's own toString() is used; otherwise Converter
     * formats it for the property's type.
     */
    private static String toString(Object value, PropertyDescriptor valueProp) {
        if(value == null) {
            return null;
        }
        else if(valueProp == null) {
            return value.toString();
        }
        else {
            return Converter.convertTo(value, valueProp.getType());
        }
    }

    public void setParameters(String params) {
        _params = params;
    }

    public void setWorkingDir(File workingDir) {
        _workingDir = workingDir;
    }

    public void setDebug(boolean debug) {
        _debug = debug;
    }

    public String getCommand() {
        return _command;
    }

    public void setCommand(String command) {
        _command = command;
    }

    public String getParams() {
        return _params;
    }

    public File getWorkingDir() {
        return _workingDir;
    }

    public boolean isDebug() {
        return _debug;
    }

    @Override
    protected RequestProcessor processor() {
        return _processor;
    }

    /**
     * Appends every chunk of output it receives. reset and close do nothing, so the buffer keeps
     * the whole output until getMessage is read.
     */
    private static class MessageInputProcessor implements InputProcessor {
        private StringBuffer _buffer;

        public MessageInputProcessor() {
            _buffer = new StringBuffer();
        }

        @Override
        public void processInput(char[] c) throws IOException {
            _buffer.append(c);
        }

        @Override
        public void reset() throws IOException {
        }

        @Override
        public void close() throws IOException {
        }

        public String getMessage() {
            return _buffer.toString();
        }
    }
}
