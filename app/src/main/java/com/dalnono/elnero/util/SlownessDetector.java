/*
 * Watches the Swing event thread for stalls. Each second a daemon timer posts a probe through
 * invokeLater after storing its start time, and the probe stores a done time when the event thread
 * runs it. The timer treats done >= start as finished; otherwise the delay is the time elapsed
 * since the start. When the delay passes MAX_DELAY and the last warning is more than LOG_INTERVAL
 * old, dumpThreads logs a warning and sometimes a full thread dump. A new probe is posted only
 * once the previous one has run, so at most one is pending.
 */
package com.dalnono.elnero.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class SlownessDetector {
    private static final Logger LOG = Logger.getLogger(SlownessDetector.class.getName());    
    private static final int INVOKE_DELAY = 1 * 1000;
    private static final int DUMP_INTERVAL = 60 * 60 * 1000;
    private static final int MAX_DELAY = 10 * 1000;
    private static final int LOG_INTERVAL = 10 * 1000;
    private static final int SERIOUS_FACTOR = 10;
    
    /**
     * Written by the timer thread and by the event thread, so these use atomics.
     */
    private static final AtomicLong _invokeStartTime = new AtomicLong();
    private static final AtomicLong _invokeDoneTime = new AtomicLong();
    private static final AtomicLong _logTime = new AtomicLong();
    /**
     * Read and written only inside the synchronized dumpThreads.
     */
    private static long _lastDumpTime = 0;
    
    private static AtomicBoolean _enabled = new AtomicBoolean(true);
    
    public static void setEnabled(boolean enabled){
        _enabled.set(enabled);
        // Setting done equal to start marks any pending probe as finished, so the next enabled
        // tick measures zero delay and posts a fresh probe. Time spent while disabled is not
        // reported.
        _invokeDoneTime.set(_invokeStartTime.get());
    }
    
    public static void start(){
        LOG.fine("Starting slowness detector");
        Timer timer = new Timer("Slowness detector timer", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(_enabled.get()){
                    LOG.fine("Checking slowness...");
                    boolean ok = true;
                    long startTime = _invokeStartTime.get();
                    // Zero means no probe has been posted yet, which is the case on the first
                    // tick, so the check is skipped and a probe is scheduled.
                    if(startTime > 0) {
                        long doneTime = _invokeDoneTime.get();

                        LOG.log(Level.FINE, "startTime: {0}", startTime);
                        LOG.log(Level.FINE, "doneTime: {0}", doneTime);

                        ok = doneTime >= startTime;
                        long delayTime;
                        if(ok)
                            delayTime = doneTime - startTime;
                        else
                            delayTime = System.currentTimeMillis() - startTime;

                        LOG.log(Level.FINE, "delayTime: {0}", delayTime);

                        long logDelay = System.currentTimeMillis() - _logTime.get();
                        if(delayTime > MAX_DELAY && logDelay > LOG_INTERVAL){
                            dumpThreads(delayTime);
                            _logTime.set(System.currentTimeMillis());
                        }
                    }

                    // While a probe is pending its start time is left unchanged, so the measured
                    // delay grows on every tick until the event thread catches up.
                    if(ok)
                        scheduleInvoke();
                }
            }
        }, INVOKE_DELAY, INVOKE_DELAY);
    }
    
    private static void scheduleInvoke(){
        LOG.fine("Scheduling invoke");
        _invokeStartTime.set(System.currentTimeMillis());
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                LOG.fine("Invoke done");
                _invokeDoneTime.set(System.currentTimeMillis());
            }
        });
    }
    
    private static synchronized void dumpThreads(long delayTime){
        LOG.log(Level.WARNING, "EDT slowness detected: {0}s", delayTime/1000);
        
        // True only when the delay lies strictly between 90000 and 110000 ms. A stall that is
        // still pending near 100 s therefore forces a dump even within the hourly limit.
        boolean seriousDelay = delayTime > (SERIOUS_FACTOR * MAX_DELAY * 9 / 10) && delayTime < (SERIOUS_FACTOR * MAX_DELAY * 11 / 10);
        // Otherwise a full dump is written at most once per DUMP_INTERVAL. _lastDumpTime starts at
        // 0, so the first detected stall always dumps.
        if(seriousDelay || (System.currentTimeMillis() - _lastDumpTime) > DUMP_INTERVAL){
            String dump = getThreadDump();
            LOG.warning(dump);
            _lastDumpTime = System.currentTimeMillis();
        }
    }
    
    public static String getThreadDump(){
        StringBuilder sb = new StringBuilder();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        // Collects up to 100 stack frames per thread. Threads that have ended since
        // getAllThreadIds give null entries, which the loop skips.
        ThreadInfo[] infos = bean.getThreadInfo(bean.getAllThreadIds(), 100);
        for (ThreadInfo info : infos){
            if (info != null){
                sb.append('"');
                sb.append(info.getThreadName());
                sb.append("\": ");
                sb.append(info.getThreadState());

                StackTraceElement[] stackTraceElements = info.getStackTrace();
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    sb.append("\n   at ");
                    sb.append(stackTraceElement);

                }
                sb.append("\n\n");
            }
        }
        return sb.toString();
    }


}
