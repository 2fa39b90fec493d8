/*
 * Limits repeated exception logging, keyed by the exception's toString. The first time a key is
 * seen, the full stack trace is printed through Exceptions.printStackTrace. Later repeats within
 * LOG_MSG_INTERVAL are only counted. The first repeat after that interval logs a one-line severe
 * message and resets the count. The whole map is cleared every RESET_INTERVAL, so an exception
 * then gets a full trace again.
 */
package com.dalnono.elnero.util;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class SmartExceptionFilterLogger {
    private static final long RESET_INTERVAL = 10 * 60 * 1000; // 10 minutes
    private static final long LOG_MSG_INTERVAL = 10 * 1000; // 10 seconds
    private static SmartExceptionFilterLogger _instance;
    
    private final Map<String, LogData> _exceptionsLogged;
    private long _lastListResetTime;  
    
    private static class LogData {
        private long _lastLogTime;
        private int _count;
            
        public LogData(long lastLogTime) {
            _lastLogTime = 0;
            _count = 0;
            _lastLogTime = lastLogTime;
        }
        
        public long getLastLogTime() {
            return _lastLogTime;
        }
        
        public void setLastLogTime(long lastLogTime) {
            _lastLogTime = lastLogTime;
        }
        
        public void setCount(int count) {
            _count = count;
        }
        
        public int getCount() {
            return _count;
        }
    }
    
    public static synchronized SmartExceptionFilterLogger getDefault() {
        if (_instance == null) {
            _instance = new SmartExceptionFilterLogger();
        }
        
        return _instance;
    }
    
    public SmartExceptionFilterLogger() {
        _exceptionsLogged = new HashMap<String, LogData>();
        _lastListResetTime = 0;
    }
    
    public void log(Class loggerClass, Exception excep) {
        long now = System.currentTimeMillis();
        // _lastListResetTime starts at 0, so the first call clears the empty map and starts the
        // reset clock.
        if (now - _lastListResetTime > RESET_INTERVAL) {
            _exceptionsLogged.clear();
            _lastListResetTime = now;
        }
        
        // The key is toString, which includes the message, so one exception type with different
        // messages is tracked separately.
        String excepStr = excep.toString();
        LogData logData = _exceptionsLogged.get(excepStr);
        
        if (logData == null) {
            Exceptions.printStackTrace(excep);
            _exceptionsLogged.put(excepStr, new LogData(now));
        } else {
            int count = logData.getCount();
            // Example: a trace is printed at 0 s, repeats at 2 s and 5 s raise the count to 2, and
            // a repeat at 12 s logs "exc (2)" and resets the count. The 12 s occurrence itself is
            // not counted.
            if (now -logData.getLastLogTime() > LOG_MSG_INTERVAL) {
                // Log
                if (count > 1) {
                    // The count is shown only above 1, so a single suppressed repeat logs the bare
                    // string.
                    excepStr += " (" + count + ")";
                }
                Logger.getLogger(loggerClass.getName()).severe(excepStr);
                // Reset count
                logData.setCount(0);
                logData.setLastLogTime(now);
            } else {
                logData.setCount(count + 1);
            }
        }  
    }
}
