/*
 * Throttles repeated exception reports, keyed by the exception's toString() text. The first
 * occurrence goes, with its stack trace, to the platform's Exceptions handler. Repeats within ten
 * seconds of the last report are only counted. The next repeat after that is logged as a severe
 * message under the source class's logger, with the count appended. The whole map is dropped every
 * ten minutes, so an old exception gets a full stack trace again.
 */
package com.dalnono.elnero.util;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class SmartExceptionFilterLogger {
    // reset the error list frequently, to conserve resources
    
    private static final long RESET_INTERVAL = 10 * 60 * 1000;
    
    // limit each specific error to being logged to once every this many ms
    private static final long LOG_MSG_INTERVAL = 10 * 1000;
    
    private static SmartExceptionFilterLogger _instance;
    private final Map<String, LogData> _exceptionsLogged = new HashMap<>();
    private long _lastListResetTime = 0;
    
    public static synchronized SmartExceptionFilterLogger getDefault() {
        if(_instance == null) {
            _instance = new SmartExceptionFilterLogger();
        }
        return _instance;
    }
    
    public void log(Class sourceClass, Exception ex) {
        final long millis = System.currentTimeMillis();
        // _lastListResetTime starts at 0, so the first call clears the still-empty map and opens
        // the first ten-minute window.
        if (millis - _lastListResetTime > RESET_INTERVAL) {
            _exceptionsLogged.clear();
            _lastListResetTime = millis;
        }
        
        // The key is the exception's class name plus message, so the same type with different
        // messages is tracked separately.
        String msg = ex.toString();
        LogData logData = _exceptionsLogged.get(msg);
        
        if (logData == null) {
            Exceptions.printStackTrace(ex);
            _exceptionsLogged.put(msg, new LogData(millis));
        } else {
            final int logCount = logData.getCount();
            // Example: first seen at 0 ms, then repeats at 3000 and 6000 ms raise the count to 2.
            // A repeat at 12000 ms passes 12000 > 10000, logs "msg (2)", and resets the count to 0
            // and the time to 12000.
            if (millis - logData.getLastLogTime() > LOG_MSG_INTERVAL) {
                if (logCount > 1) {
                    msg += " (" + logCount + ")";
                }
       
                Logger.getLogger(sourceClass.getName()).severe(msg);
                logData.setCount(0);
                logData.setLastLogTime(millis);
            } else {
                logData.setCount(logCount + 1);                
            }
        }
    } 
    
    private static class LogData {
        private long _lastLogTime = 0;
        private int _count = 0;
        
        public LogData(final long time) {
            _lastLogTime = time;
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
}
