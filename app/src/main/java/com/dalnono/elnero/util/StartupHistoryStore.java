package com.dalnono.elnero.util;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Persistent log of ElneroID and license key events, kept per startup
 * (session) in the user preferences so that the history of recent startups
 * can be logged.
 * <p>
 * Each session stores the time it was started and its most recent events.
 * Each event line stores the timestamp, the category, the event type, the
 * outcome and a message, tab separated.
 * <p>
 * Per session, at most {@link #MAX_EVENTS_PER_SESSION} events are kept for each
 * outcome group (success, failure, communication failure), so events of one
 * group cannot push the others out of the history. At most
 * {@link #MAX_SESSIONS} sessions are kept.
 */
public final class StartupHistoryStore
{
    public static final String EVENT_LOGIN = "LOGIN";
    public static final String EVENT_REFRESH = "REFRESH";
    public static final String EVENT_LOGOUT = "LOGOUT";
    public static final String EVENT_ACTIVATE = "ACTIVATE";
    public static final String EVENT_LOAD = "LOAD";
    public static final String EVENT_SAME_CHECK = "SAME_CHECK";

    /** Suffix appended to a state type (see {@link #EVENT_ACTIVATE} etc.) when a failure looks link/communication related. */
    private static final String SUFFIX_COMMS = "_COMMS";

    private static final Logger LOG = Logger.getLogger(StartupHistoryStore.class.getName());
    private static final StartupHistoryStore INSTANCE = new StartupHistoryStore();

    /**
     * Kept this small because every session is read, rewritten and flushed as a whole on each
     * startup rollover.
     */
    private static final int MAX_SESSIONS = 6;
    /**
     * Applies to each outcome group on its own, so one session can hold up to three times this
     * many events.
     */
    private static final int MAX_EVENTS_PER_SESSION = 5;
    /** Upper bound on stored events across all outcomes/link-types within one session (backup limit). */
    private static final int MAX_EVENTS_PER_SESSION_TOTAL = 15;

    private static final String NODE_ROOT = "startup-history";
    private static final String NODE_SESSION = "session";
    private static final String KEY_TIME = "time";
    private static final String KEY_EVENT_COUNT = "eventCount";
    private static final String KEY_EVENT = "event";

    private static final String CATEGORY_ELNERO_ID = "ELNERO_ID";
    private static final String CATEGORY_LICENSE_KEY = "LICENSE_KEY";

    private static final String SEP = "\t";

    /**
     * Messages longer than this are cut and marked with "...(truncated)", so a stored message can
     * be slightly longer than this limit.
     */
    private static final int MAX_MESSAGE_LENGTH = 7936;
    /** Guards the cause-chain walk against pathological (self-referencing) cause chains. */
    private static final int MAX_CAUSE_DEPTH = 10;

    /**
     * These three buckets hold only the current session's events; recordStartup clears them, and
     * each one is capped at MAX_EVENTS_PER_SESSION.
     */
    private final List<String> currentOkEvents = new ArrayList<>();
    private final List<String> currentFailEvents = new ArrayList<>();
    private final List<String> currentCommsFailEvents = new ArrayList<>();

    /** Single, dedicated writer so session rollover and event logging never interleave out of order. */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "StartupHistoryStore-writer");
        t.setDaemon(true);
        return t;
    });

    private StartupHistoryStore()
    {
    }

    public static StartupHistoryStore getDefault()
    {
        return INSTANCE;
    }

    /**
     * Builds the state type used to flag a failure that looks link/communication
     * related (see {@link #isCommsIssue(Throwable)}).
     *
     * @param type one of the EVENT_* constants
     * @return the qualified state type, e.g. {@code ACTIVATE_COMMS}
     */
    public static String commsEvent(String type)
    {
        return type + SUFFIX_COMMS;
    }

    /**
     * Heuristic to decide whether a failure was caused by a missing or unstable
     * communication link (as opposed to bad content).
     *
     * @param ex the failure
     * @return true if it looks communication related (DNS, timeouts, reset connections, proxy)
     */
    public static boolean isCommsIssue(Throwable ex)
    {
        int depth = 0;
        // The depth cap stops the walk after MAX_CAUSE_DEPTH links, so a cause chain that loops
        // back on itself cannot keep this running forever.
        for (Throwable t = ex; t != null && depth < MAX_CAUSE_DEPTH; t = t.getCause(), depth++) {
            if (t instanceof UnknownHostException
                || t instanceof SocketTimeoutException
                || t instanceof SocketException
                || matchesCommsMessage(t)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesCommsMessage(Throwable t)
    {
        String msg = t.getMessage();
        if (StringUtilities.isNullOrEmpty(msg)) {
            return false;
        }
        // The bare word "timeout" counts only on an IOException, because other exception types may
        // use it in an unrelated sense.
        if (t instanceof IOException && msg.contains("timeout")) {
            return true;
        }
        return msg.contains("timed out")
            || msg.contains("Connection reset")
            || msg.contains("Unable to tunnel through proxy. Proxy returns")
            || msg.contains("PKIX path building failed")
            || msg.contains("Remote host terminated the handshake")
            || msg.contains("stream is closed");
    }

    /**
     * Starts a new session (startup). The previous session slides down (and the oldest
     * session is dropped once more than {@link #MAX_SESSIONS} are stored). The new
     * session starts with the current time and no events.
     */
    public synchronized void recordStartup()
    {
        // The buckets are cleared before the rollover is queued, so events recorded after this
        // call belong to the new session.
        currentOkEvents.clear();
        currentFailEvents.clear();
        currentCommsFailEvents.clear();
        // The rollover runs on the writer thread, so it is persisted before any event write queued
        // afterwards and can never overwrite the new session's events.
        submitWrite(this::rolloverSessions);
    }

    public void recordElneroIdEvent(String type, boolean success, String message)
    {
        appendEvent(CATEGORY_ELNERO_ID, type, success, message);
    }

    public void recordLicenseKeyEvent(boolean success, String message)
    {
        appendEvent(CATEGORY_LICENSE_KEY, EVENT_ACTIVATE, success, message);
    }

    /**
     * Records a failed license key activation, marking it as a communication issue
     * (see {@link StartupHistoryStore#isCommsIssue(Throwable)}) when appropriate.
     *
     * @param commsIssue  true if the failure looks link/communication related
     * @param message     details about the failure
     */
    public void recordLicenseKeyFailure(boolean commsIssue, String message)
    {
        appendEvent(CATEGORY_LICENSE_KEY, commsIssue ? commsEvent(EVENT_ACTIVATE) : EVENT_ACTIVATE, false, message);
    }

    public void recordLicenseKeyLoad(boolean success, String message)
    {
        appendEvent(CATEGORY_LICENSE_KEY, EVENT_LOAD, success, message);
    }

    /**
     * Logs the stored history (plus the time of each session) for the most recent
     * {@link #MAX_SESSIONS} startups, newest first. Call this after
     * {@link #recordStartup()} so the current startup's session is included.
     */
    public void logHistory()
    {
        submitWrite(this::logHistoryNow);
    }

    /**
     * Stops the writer, waiting up to two seconds for pending writes to be persisted.
     */
    public void shutdown()
    {
        writer.shutdown();
        try {
            if (!writer.awaitTermination(2, TimeUnit.SECONDS)) {
                LOG.log(Level.WARNING, "Startup history writer did not finish persisting in time");
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private void appendEvent(String category, String type, boolean success, String message)
    {
        try {
            synchronized (this) {
                // The line format is millis, category, type, OK/FAIL and message, joined by tabs.
                // eventMillis, cappedByOutcome and formatEvent all parse this field order, so it
                // must not change.
                String line = System.currentTimeMillis() + SEP
                    + category + SEP
                    + type + SEP
                    + (success ? "OK" : "FAIL") + SEP
                    + sanitize(message);
                List<String> bucket = bucketFor(success, type);
                bucket.add(line);
                // Drops the oldest entries once the bucket is over the limit; a bucket never holds
                // more than MAX_EVENTS_PER_SESSION lines.
                while (bucket.size() > MAX_EVENTS_PER_SESSION) {
                    bucket.remove(0);
                }
                // A fresh merged list is built for each write, so the writer thread never reads
                // the live buckets while another thread changes them.
                List<String> snapshot = mergedCurrentEvents(); // capture in memory
                // Each write replaces all events of session0 with this snapshot, so the latest
                // queued write decides what is stored.
                submitWrite(() -> writeCurrentSessionEvents(snapshot)); // store for future runs
            }
        }
        catch (Exception ex) {
            LOG.log(Level.WARNING, "Failed to record event in startup history", ex);
        }
    }

    /**
     * Runs a persistence task on the dedicated writer thread, keeping writes serialized
     * and off the calling (potentially blocked) thread. Failures are logged and swallowed.
     */
    private void submitWrite(Runnable task)
    {
        try {
            writer.execute(() -> {
                try {
                    task.run();
                }
                catch (Exception ex) {
                    LOG.log(Level.WARNING, "Failed to persist startup history", ex);
                }
            });
        }
        catch (RejectedExecutionException ex) {
            // Updates submitted after shutdown are dropped; they are logged only at FINE level.
            LOG.log(Level.FINE, "Startup history writer is shut down; dropping update", ex);
        }
    }

    private void rolloverSessions()
    {
        List<Session> sessions = readSessions();
        Session current = new Session();
        current.time = Long.toString(System.currentTimeMillis());
        // Index 0 is always the newest session, and writeSessions stores list index i under node
        // "session"+i.
        sessions.add(0, current);
        while (sessions.size() > MAX_SESSIONS) {
            sessions.remove(sessions.size() - 1);
        }
        writeSessions(sessions);
    }

    private void logHistoryNow()
    {
        List<Session> sessions = readSessions();
        if (sessions.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Startup history (newest first), last ").append(sessions.size()).append(" startup(s):");
        for (int i = 0; i < sessions.size(); i++) {
            Session s = sessions.get(i);
            // Only the current startup prints no placeholder line when it has no events, because
            // events may still be arriving for it.
            String label = i == 0 ? "Current startup" : "Startup " + i;
            sb.append("\n  ").append(label).append(" - time: ").append(formatTime(s.time));
            if (i > 0 && s.events.isEmpty()) {
                sb.append("\n    (no ElneroID / license key events)");
            }
            else {
                for (String ev : s.events) {
                    sb.append("\n    ").append(formatEvent(ev));
                }
            }
        }
        LOG.log(Level.INFO, sb.toString());
    }

    private List<String> bucketFor(boolean success, String type)
    {
        if (success) {
            return currentOkEvents;
        }
        return isCommsType(type) ? currentCommsFailEvents : currentFailEvents;
    }

    private static boolean isCommsType(String type)
    {
        return type != null && type.endsWith(SUFFIX_COMMS);
    }

    /** All current-session event lines merged by timestamp (oldest → newest). */
    private List<String> mergedCurrentEvents()
    {
        List<String> merged = new ArrayList<>(currentOkEvents.size() + currentFailEvents.size() + currentCommsFailEvents.size());
        merged.addAll(currentOkEvents);
        merged.addAll(currentFailEvents);
        merged.addAll(currentCommsFailEvents);
        // If two events share the same millisecond, the sort keeps the order they were added: OK
        // events first, then failures, then comms failures.
        merged.sort((Comparator<String>) (a, b) -> Long.compare(eventMillis(a), eventMillis(b)));
        return merged;
    }

    /** Timestamp (epoch millis) of an event line — the field before the first separator. */
    private long eventMillis(String line)
    {
        int sep = line.indexOf(SEP);
        try {
            return Long.parseLong(sep < 0 ? line : line.substring(0, sep));
        }
        catch (NumberFormatException ex) {
            // Sorting a line it cannot parse last keeps the comparator consistent, so a corrupt
            // stored line cannot make the sort throw.
            return Long.MAX_VALUE; // unparseable sorts last
        }
    }

    /**
     * Groups events by outcome (OK / other FAIL / comms FAIL). The oldest events of a
     * group are dropped so it never stores more than {@link #MAX_EVENTS_PER_SESSION}.
     * The result is ordered chronologically (by timestamp, taken from the event line itself).
     */
    private List<String> cappedByOutcome(List<String> events)
    {
        List<String> ok = new ArrayList<>();
        List<String> fail = new ArrayList<>();
        List<String> commsFail = new ArrayList<>();
        for (String event : events) {
            String[] parts = event.split(SEP, 5);
            List<String> bucket;
            // A line with fewer than four fields has no outcome field and falls through to the
            // failure buckets.
            if (parts.length >= 4 && "OK".equals(parts[3])) {
                bucket = ok;
            }
            else if (parts.length >= 3 && isCommsType(parts[2])) {
                bucket = commsFail;
            }
            else {
                bucket = fail;
            }
            bucket.add(event);
            // Events are trimmed as they are added in stored order, so the group keeps its last
            // MAX_EVENTS_PER_SESSION entries in that order.
            trimOldest(bucket);
        }
        List<String> capped = new ArrayList<>(ok.size() + fail.size() + commsFail.size());
        capped.addAll(ok);
        capped.addAll(fail);
        capped.addAll(commsFail);
        capped.sort((Comparator<String>) (a, b) -> Long.compare(eventMillis(a), eventMillis(b)));
        return capped;
    }

    private void trimOldest(List<String> events)
    {
        while (events.size() > MAX_EVENTS_PER_SESSION) {
            events.remove(0);
        }
    }

    private void writeCurrentSessionEvents(List<String> events)
    {
        // This node is named "session0", the newest session. If no rollover has written it yet,
        // the current time is stored as its start time.
        Preferences node = root().node(NODE_SESSION + 0);
        if (node.get(KEY_TIME, null) == null) {
            node.put(KEY_TIME, Long.toString(System.currentTimeMillis()));
        }
        int oldCount = node.getInt(KEY_EVENT_COUNT, 0);
        // Old keys are removed first so that a shorter event list does not leave stale
        // higher-numbered entries behind.
        for (int e = 0; e < oldCount; e++) {
            node.remove(KEY_EVENT + e);
        }
        node.putInt(KEY_EVENT_COUNT, events.size());
        for (int e = 0; e < events.size(); e++) {
            node.put(KEY_EVENT + e, events.get(e));
        }
        flush(node);
    }

    private List<Session> readSessions()
    {
        List<Session> result = new ArrayList<>();
        Preferences root = root();
        for (int i = 0; i < MAX_SESSIONS; i++) {
            String nodeName = NODE_SESSION + i;
            try {
                // Sessions with a missing node, an unreadable node or no time are skipped, so the
                // list may be shorter than MAX_SESSIONS and later entries move down to fill the
                // gaps.
                if (!root.nodeExists(nodeName)) {
                    continue;
                }
            }
            catch (BackingStoreException ex) {
                continue;
            }
            Preferences node = root.node(nodeName);
            String time = node.get(KEY_TIME, null);
            if (time == null) {
                continue;
            }
            Session s = new Session();
            s.time = time;
            int count = node.getInt(KEY_EVENT_COUNT, 0);
            for (int e = 0; e < count; e++) {
                String ev = node.get(KEY_EVENT + e, null);
                if (ev != null) {
                    s.events.add(ev);
                }
            }
            result.add(s);
        }
        return result;
    }

    private void writeSessions(List<Session> sessions)
    {
        Preferences root = root();
        // Clear any previously stored sessions so rolloverSessions() can cleanly rewrite the window.
        try {
            // Every child of the root is removed, not only the session nodes, before the window is
            // written again.
            for (String child : root.childrenNames()) {
                root.node(child).removeNode();
            }
        }
        catch (BackingStoreException ex) {
            LOG.log(Level.FINE, "Could not clear startup history sessions", ex);
        }
        int limit = Math.min(sessions.size(), MAX_SESSIONS);
        for (int i = 0; i < limit; i++) {
            Session s = sessions.get(i);
            Preferences node = root.node(NODE_SESSION + i);
            node.put(KEY_TIME, s.time);
            List<String> events = cappedByOutcome(s.events);
            // With three groups of at most MAX_EVENTS_PER_SESSION each, at most 15 events can
            // occur here, so this second cap only matters if those constants change.
            int count = Math.min(events.size(), MAX_EVENTS_PER_SESSION_TOTAL);
            node.putInt(KEY_EVENT_COUNT, count);
            for (int e = 0; e < count; e++) {
                node.put(KEY_EVENT + e, events.get(e));
            }
        }
        flush(root);
    }

    private Preferences root()
    {
        return NbPreferences.forModule(StartupHistoryStore.class).node(NODE_ROOT);
    }

    private String sanitize(String message)
    {
        if (message == null) {
            return "";
        }
        // Keep each event on a single line so it can be parsed back reliably.
        String s = message.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
        if (s.length() > MAX_MESSAGE_LENGTH) {
            s = s.substring(0, MAX_MESSAGE_LENGTH) + "...(truncated)";
        }
        return s;
    }

    /** Formats the stored epoch-millis timestamp as a readable UTC time plus the raw ms value. */
    private String formatTime(String millisStr)
    {
        try {
            long millis = Long.parseLong(millisStr);
            return Instant.ofEpochMilli(millis)
                .atZone(ZoneOffset.UTC)
                .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "Z (" + millis + ")";
        }
        catch (NumberFormatException ex) {
            return millisStr;
        }
    }

    /** Readable form of a raw event line ({@code time category type outcome msg} → {@code time category type outcome: msg}). */
    private String formatEvent(String line)
    {
        String[] parts = line.split(SEP, 5);
        // A line with fewer than five fields is printed as it is stored.
        if (parts.length < 5) {
            return line; // unknown format, print as-is
        }
        return formatTime(parts[0]) + "  " + parts[1] + " " + parts[2] + " " + parts[3] + ": " + parts[4];
    }

    private void flush(Preferences prefs)
    {
        try {
            prefs.flush();
        }
        catch (BackingStoreException ex) {
            LOG.log(Level.FINE, "Could not flush startup history preferences", ex);
        }
    }

    /**
     * In-memory representation of one persisted session: the timestamp it was run and
     * the most recent events that occurred in it.
     */
    private static final class Session
    {
        private String time;
        private final List<String> events = new ArrayList<>();
    }
}
