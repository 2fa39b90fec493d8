package com.dalnono.elnero.java.config.jre;

/**
 * What a finished command wrote to its standard output and standard error.
 */
public class ExecutionResults {
    private final String _stdOut;
    private final String _stdErr;

    /**
     * Both texts are whatever was read; empty when the command was not awaited and its output not
     * yet fully read.
     */
    public ExecutionResults(String stdOut, String stdErr) {
        _stdOut = stdOut;
        _stdErr = stdErr;
    }

    public String getStdOut() {
        return _stdOut;
    }

    public String getStdErr() {
        return _stdErr;
    }
}
