/*
 * Runs one remote transform on a shared background request processor, then polls the server in
 * pages of events until the run reaches a terminal state. Each response is turned into a
 * TransformRunState by determineRunState and then passed to the callback by
 * handleRunResponseAndIncrementEventPointer, which also moves the event offset forward. The result
 * cache is created anew for each run and is shared with the callback and with the entity-limit
 * check. Once a run id is known, the server-side run is deleted in a finally block, whether the
 * run completed, failed, was cancelled or threw.
 */
package com.dalnono.elnero.transform.protocol.v3.api;

import com.elnero.tx3.java.api.execution.RunState;
import com.elnero.tx3.java.api.execution.TransformRunRequest;
import com.elnero.tx3.java.api.execution.TransformRunResponse;
import com.elnero.tx3.java.api.execution.TransformRunResult;
import com.elnero.tx3.java.api.execution.TransformRunStatus;
import com.dalnono.elnero.transform.protocol.api.ProxyException;
import com.dalnono.elnero.transform.protocol.v3.api.proxy.V3HttpProxy;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Cancellable;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

public class RemoteTransformRunnerV3 {

    private final static Logger LOG = Logger.getLogger(RemoteTransformRunnerV3.class.getName());
     /**
      * Up to 10 runs execute concurrently; the third argument makes cancelling a posted task
      * interrupt its thread, which ends the poll sleep below.
      */
     private static final RequestProcessor PROCESSOR = new RequestProcessor("V3 Transform Server", 10, true);
    /**
     * Pause between polls, used only while the run is still going and no new events are waiting.
     */
    private static final long RESULT_CHECK_INTERMISSION_DURATION_MS = 1000;
    /**
     * Page size for event fetches; determineRunState also treats a completed run whose page holds
     * fewer events than this as the last page.
     */
    private static final int EVENT_FETCH_SIZE = 50;
    private final String transformId;
    private final V3HttpProxy proxy;
    private final TransformRunRequest runRequest;
    private final String elneroApiKey;
    /**
     * Replaced at the start of each run, so runs of the same instance do not share added-entity
     * counts.
     */
    private TransformRunResultCache resultCache;

    public RemoteTransformRunnerV3(String transformId, V3HttpProxy proxy, TransformRunRequest runRequest, String elneroApiKey) {
        this.transformId = transformId;
        this.proxy = proxy;
        this.runRequest = runRequest;
        this.elneroApiKey = elneroApiKey;
    }

    public Cancellable run(CallbackV3 cb) {
        Runnable runnable = () -> {
            // Number of events already consumed, used as the offset of the next fetch; it stays
            // local to one run.
            int currentEventPointer = 0;
            String runId = null;
            // Created before the first determineRunState call, because the entity-limit check
            // reads its added count.
            resultCache = new TransformRunResultCache();
            try {
                LOG.log(Level.FINE, "Sending run request for: {0}", transformId);
                TransformRunResponse runResponse = proxy.doTransform(transformId, runRequest, elneroApiKey);
                TransformRunState runState = determineRunState(runResponse, cb, currentEventPointer);
                // EMPTY_RESULTS means the response had no result, so there is no run id to read
                // and nothing to poll.
                if (runState != TransformRunState.EMPTY_RESULTS) {
                    TransformRunResult runResult = runResponse.getResult();
                    runId = runResult.getRunId();
                    LOG.log(Level.INFO, "Transform run started for: {0} with runId: {1} [{2}]", new Object[]{transformId, runId, runState.name()});
                    // The start response can already carry events, so it is handled before polling
                    // begins.
                    currentEventPointer = handleRunResponseAndIncrementEventPointer(runResponse, cb, runState, runId, currentEventPointer);
                    boolean cancelledByUser = cb.isCancelled();
                    while (!runState.isComplete() && !cancelledByUser) {
                        LOG.log(Level.FINE, "Fetching results for: {0} with runId: {1} [{2}]", new Object[]{transformId, runId, runState.name()});
                        // Asks for at most EVENT_FETCH_SIZE events starting at the current offset.
                        runResponse = proxy.getTransformResults(currentEventPointer, EVENT_FETCH_SIZE, transformId, runId, elneroApiKey);
                        runState = determineRunState(runResponse, cb, currentEventPointer);
                        LOG.log(Level.FINE, "Results fetched for: {0} with runId: {1} [{2}]", new Object[]{transformId, runId, runState.name()});
                        currentEventPointer = handleRunResponseAndIncrementEventPointer(runResponse, cb, runState, runId, currentEventPointer);
                        // When events are waiting, the next fetch happens at once; the loop only
                        // sleeps while the server has produced nothing new.
                        if (runState == TransformRunState.RUNNING_WAITING_FOR_RESULTS) {
                            try {
                                Thread.sleep(RESULT_CHECK_INTERMISSION_DURATION_MS);
                            }
                            catch (InterruptedException ex) {
                                // An interrupt comes from cancelling the returned task; the
                                // finally block still deletes the run.
                                return;
                            }
                        }
                        cancelledByUser = cb.isCancelled();
                    }
                }
                else {
                    // With no result, runId is still null, so the callback gets the response and
                    // completion while delete only logs a warning.
                    handleRunResponseAndIncrementEventPointer(runResponse, cb, runState, runId, currentEventPointer);
                }
            } catch (Exception ex) {
                // Any failure, including proxy and translation errors, is reported to the callback
                // with the time it happened.
                cb.exception(ex, Instant.now());
                Exceptions.printStackTrace(ex);
            } finally {
                 delete(runId);
            }
        };
        return PROCESSOR.post(runnable);
    }

    private void delete(String runId) {
        if (runId != null) {
            try {
                LOG.log(Level.FINE, "Delete request sent for: {0} with runId: {1}", new Object[]{transformId, runId});
                proxy.deleteTransformRun(transformId, runId, elneroApiKey);
                LOG.log(Level.INFO, "Delete request success for: {0} with runId: {1}", new Object[]{transformId, runId});
            } catch (TransformRunException | ProxyException ex) {
                Exceptions.printStackTrace(ex);
            }
        } else {
             LOG.log(Level.WARNING, "An attempt was made to delete: {0} with no runId set", transformId);
        }
    }

    /**
     * Returns the new offset; only states with results available advance it, by the number of
     * events in this page, e.g. offset 50 plus a 50-event page gives 100. Terminal states also
     * report completion with the cache's added-entity count.
     */
    private int handleRunResponseAndIncrementEventPointer(TransformRunResponse response, CallbackV3 cb, TransformRunState runState, String runId, int currentEventPointer) throws TransformRunException, TypeInstantiationException {
        Instant responseTime = Instant.now();
        TransformRunResult result = response.getResult();
        switch (runState) {
            case COMPLETED_WITH_RESULTS_AVAILABLE:
            case RUNNING_WITH_RESULTS_AVAILABLE:
                currentEventPointer += result.getEvents().size();
                cb.resultReceived(response, resultCache, transformId, runId);
                break;
            case RUNNING_WAITING_FOR_RESULTS:
                cb.resultReceived(response, resultCache, transformId, runId);
                break;
            case CANCELLED:
            case FAILED:
            case COMPLETED:
            case ENTITY_LIMIT_REACHED:
            case EMPTY_RESULTS:
                cb.resultReceived(response, resultCache, transformId, runId);
                cb.completed(resultCache.getAddedEntityCount(), responseTime);
                break;
        }
        return currentEventPointer;
    }

    /**
     * Checks are ordered, so the entity limit wins over failure and failure wins over completion.
     * Example: completed run, eventCount 120, offset 100, page of 20 events gives resultsAvailable
     * true and 20 < 50, so COMPLETED; a full 50-event page with eventCount 200 gives
     * COMPLETED_WITH_RESULTS_AVAILABLE and polling goes on.
     */
    private TransformRunState determineRunState(TransformRunResponse response, CallbackV3 cb, int currentEventPointer) {
        TransformRunResult result = response.getResult();
        if (result == null) {
            return TransformRunState.EMPTY_RESULTS;
        }
        TransformRunStatus status = response.getStatus();
        final boolean resultsAvailable = checkResultsAvailable(result, currentEventPointer);
        if (entityLimitReached(cb)) {
            return TransformRunState.ENTITY_LIMIT_REACHED;
        } else if (isFailed(result) || statusContainsErrorCode(status)) {
            return TransformRunState.FAILED;
        } else if (isCompleted(result) && (!resultsAvailable || result.getEvents().size() < EVENT_FETCH_SIZE)) {
            return TransformRunState.COMPLETED;
        } else if (isCompleted(result) && resultsAvailable) {
            return TransformRunState.COMPLETED_WITH_RESULTS_AVAILABLE;
        } else if (isRunning(result) && resultsAvailable) {
            return TransformRunState.RUNNING_WITH_RESULTS_AVAILABLE;
        } else if (isRunning(result) && !resultsAvailable) {
            return TransformRunState.RUNNING_WAITING_FOR_RESULTS;
        } else if (isCancelled(result)) {
            return TransformRunState.CANCELLED;
        } else {
            // Should never get here
            if(response.getResult() != null) {
                LOG.log(Level.WARNING, "Transform {0} with run id {1} reached a indeterminate state, this should never happen.", new Object[]{transformId, response.getResult().getRunId()});
            }
            // Falls back to a non-terminal state with results, so the loop fetches again without
            // sleeping.
            return TransformRunState.RUNNING_WITH_RESULTS_AVAILABLE;
        }
    }

    private static boolean statusContainsErrorCode(TransformRunStatus status) {
        int statusCode = status.getCode();
        // Only codes 200 to 209 inclusive count as success; for example 404 or 500 makes the run
        // FAILED.
        return statusCode < 200 || statusCode > 209;
    }

    private static boolean isFailed(TransformRunResult result) {
        if (result == null) {
            return true;
        } else {
            return result.getState().equals(RunState.FAILED);
        }
    }

    private static boolean isRunning(TransformRunResult result) {
        return result.getState().equals(RunState.INITIALIZED) || result.getState().equals(RunState.RUNNING);
    }

    private static boolean isCompleted(TransformRunResult result) {
        return result.getState().equals(RunState.COMPLETED);
    }

    private static boolean isCancelled(TransformRunResult result) {
        return result.getState().equals(RunState.CANCELED);
    }

    /**
     * Events remain to be read while the consumed offset is below the server's total event count.
     */
    private static boolean checkResultsAvailable(TransformRunResult result, long eventPointer) {
        return eventPointer < result.getEventCount();
    }

    /**
     * The callback decides the limit, given how many entities the cache has added so far.
     */
    private boolean entityLimitReached(CallbackV3 cb) {
        return cb.limitReached(resultCache.getAddedEntityCount());
    }

    enum TransformRunState {
        EMPTY_RESULTS,
        RUNNING_WITH_RESULTS_AVAILABLE,
        RUNNING_WAITING_FOR_RESULTS,
        COMPLETED_WITH_RESULTS_AVAILABLE,
        FAILED,
        COMPLETED,
        CANCELLED,
        WAITING_FOR_PROMPT_RESPONSE,
        ENTITY_LIMIT_REACHED;

        /**
         * Terminal states that end the polling loop and, via
         * handleRunResponseAndIncrementEventPointer, trigger the completion callback.
         */
        public boolean isComplete() {
            return this == COMPLETED || this == CANCELLED || this == FAILED || this == EMPTY_RESULTS || this == ENTITY_LIMIT_REACHED;
        }
    }
}
