/*
 * Default executor that starts the command as an operating-system process in the given working
 * directory, with the parameters appended in order, and returns everything the process writes as
 * one UTF-8 string.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class DefaultLocalTransformExecutor extends LocalTransformExecutor {
    @Override
    public String execute(String command, File workingDir, Collection<String> params, boolean debug) throws TransformRunException, InterruptedException, ExecutionException, IOException {
        List<String> commandArgs = new ArrayList<>();
        commandArgs.add(command);
        commandArgs.addAll(params);
        
        ProcessBuilder builder = new ProcessBuilder(commandArgs)
                .directory(workingDir);
        // Standard error is merged into standard output, so the returned text holds both streams
        // interleaved and a single read drains them.
        builder.redirectErrorStream(true);
        
        Process process = builder.start();
        InputStream inputStream = process.getInputStream();
        return StringUtilities.toString(inputStream, "UTF-8");
    }

}
