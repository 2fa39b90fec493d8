/*
 * Package-private callback that receives a log message with its timestamp.
 */
package com.dalnono.elnero.collab.graph;

import java.util.Date;

interface LogCallback {
    public void log(String message, Date timestamp);
}
