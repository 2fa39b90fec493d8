/*
 * Runs a transform as a local process. runTransform builds an argument list from three sources:
 * the configured parameter string, the input entity's main value and its encoded additional
 * fields. It hands that list, together with the command, working directory and debug flag, to
 * LocalTransformExecutor, then parses the returned text with MessagingHelper.read. The setters
 * must be called before a run, because runTransform reads the fields only when it is called. An
 * interrupted run comes back as a response holding one PartialError notification rather than as an
 * exception, and every instance posts its work to the same static processor.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.messaging.AdditionalField;
import com.dalnono.elnero.transform.protocol.v2api.messaging.EntityDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ElneroMessageWrapper;
import com.dalnono.elnero.transform.protocol.v2api.messaging.MessagingHelper;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformResponse;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

class LocalTransformRunner extends V2TransformRunner {
    
    //Shared processor that limits how many local transform processes run in parallel
    private static final RequestProcessor _processor = new RequestProcessor("V2 Local Transform Throttle", 10, true);
    
    private String _command;
    private String _params;
    private File _workingDir;
    private boolean _debug;
    
    public LocalTransformRunner(GraphID graphID, TransformDescriptor transform, EntityFactory factory, EntityRegistry registry, String command) {
        super(graphID, transform, factory, registry);
        if(StringUtilities.isNullOrEmpty(command))
            throw new IllegalArgumentException("Command cannot be null");
        _command = command;
    }
    
    @Override
    protected ElneroMessageWrapper runTransform(ElneroEntity input) throws TransformRunException, IOException {
        String message = null;
        try {
            PropertyDescriptor valuePd = InheritanceHelper.getValueProperty(getRegistry(), input, true);
            // A null value or a missing property descriptor is handled by toString below; a null
            // result means no value argument is passed.
            String value = toString(input.getValue(valuePd), valuePd);
            String additionalFields = getAdditionalFields(input);
            String command = _command;
            File workingDir = _workingDir;
            // Arguments go in this order: the tokens of _params, then the value, then the
            // additional-fields string. A null value or null fields leave their slot out rather
            // than passing an empty argument.
            List<String> params = new ArrayList();
            if(!StringUtilities.isNullOrEmpty(_params)) {
                // Splits on whitespace but keeps quoted runs whole, with their quotes: -a "b c"
                // 'd' gives the tokens -a, "b c" and 'd'.
                Pattern regex = Pattern.compile("[^\\s\"']+|\"[^\"]*\"|'[^']*'");
                Matcher regexMatcher = regex.matcher(_params);
                while (regexMatcher.find())
                    params.add(regexMatcher.group());
            }
            if(value != null)
                params.add(value);
            if(additionalFields != null)
                params.add(additionalFields);
            boolean debug = _debug;
            
            message = LocalTransformExecutor.getDefault().execute(command, workingDir, params, debug);
        } catch (InterruptedException ex) {
            TransformResponse.Notification notification = new TransformResponse.Notification();
            notification.setType("PartialError");
            notification.setValue("Transform " + _command + " cancelled");
            TransformResponse msg = new TransformResponse();
            msg.getMessages().add(notification);
            return new ElneroMessageWrapper(msg);
        } catch (TransformRunException ex) {
            // Passed on to the caller unchanged.
            throw ex;
        } catch (ExecutionException ex) {
            Exceptions.printStackTrace(ex);
            // The stack trace is printed first; then the message of the deepest cause in the chain
            // is reported.
            throw new TransformRunException(getInnermostException(ex).getMessage());
        }
        // Reached only when the executor returned normally; its text output is parsed as a V2
        // message.
        return MessagingHelper.read(message);
    }
    
    /**
     * Follows getCause links until one has no cause. For an ExecutionException wrapping an
     * IOException that wraps X, X is returned.
     */
    private static Throwable getInnermostException(Throwable t) {
        if(t.getCause() == null)
            return t;
        return getInnermostException(t.getCause());
    }
    
    /**
     * Returns null when the translated descriptor has no fields, which also keeps the final
     * substring from running on an empty buffer. Each field becomes name=value followed by '#',
     * and the last '#' is cut off: fields a="x=y" and b="1#2" give a=x\=y#b=1\#2.
     */
    private String getAdditionalFields(ElneroEntity input) {
        EntityDescriptor desc = EntityTranslator.instance().translate(input, getRegistry());
        if(desc.getFields().isEmpty())
            return null;
        
        StringBuilder buffer = new StringBuilder();
        for(AdditionalField field : desc.getFields()) {
            buffer.append(field.getName());
            buffer.append("=");
            buffer.append(escape(field.getValue()));
            buffer.append("#");
        }
        
        return buffer.substring(0, buffer.length()-1);
    }
    
    /**
     * Null in gives null out. With no property descriptor, plain toString is used; otherwise
     * Converter renders the value as the property's declared type.
     */
    private static String toString(Object value, PropertyDescriptor pd) {
        if(value == null)
            return null;
        else if(pd == null)
            return value.toString();
        
        return Converter.convertTo(value, (Class<Object>)pd.getType());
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

    /**
     * Returns the static processor, so all local runners together are held to its throughput of
     * ten.
     */
    @Override
    protected RequestProcessor processor() {
        return _processor;
    }
    
    /**
     * Backslashes are doubled first, so the backslashes added before '=' and '#' are not doubled
     * again: a\b=c becomes a\\b\=c. A null input returns null.
     */
    private String escape(String text) {
        if(text == null)
            return null;
        
        return text
            .replace("\\", "\\\\")
            .replace("=", "\\=")
            .replace("#", "\\#");
    }
}
