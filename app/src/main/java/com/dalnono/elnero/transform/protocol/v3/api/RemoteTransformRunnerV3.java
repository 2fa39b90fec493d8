package com.dalnono.elnero.transform.protocol.v3.api;

import com.elnero.tx3.java.api.execution.RunState;
import com.elnero.tx3.java.api.execution.TransformRunRequest;
import com.elnero.tx3.java.api.execution.TransformRunResponse;
import com.elnero.tx3.java.api.execution.TransformRunResult;
import com.elnero.tx3.java.api.execution.TransformRunStatus;
import com.dalnono.elnero.transform.protocol.v2.proxy.ProxyException;
import com.dalnono.elnero.transform.protocol.v3.api.proxy.V3HttpProxy;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.time.Instant;

import org.openide.util.Cancellable;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

public class RemoteTransformRunnerV3 {

  /**
   * Shared across all runners: at most 10 runs are executed at once, and posted tasks can be
   * interrupted.
   */
  private static final RequestProcessor PROCESSOR = new RequestProcessor("V3 Transform Server", 10, true);
  private static final long RESULT_CHECK_INTERMISSION_DURATION_MS = 1000;
  /**
   * Page size for result polling; a completed page shorter than this means no more events remain.
   */
  private static final int EVENT_FETCH_SIZE = 50;
  private final String transformId;
  private final V3HttpProxy proxy;
  private final TransformRunRequest runRequest;
  private final String elneroApiKey;
  private String runId;

  // The event pointer determines which event to retrieve from the events list in
  // TransformRunResult. We start at 0.
  private int currentEventPointer = 0;

  public RemoteTransformRunnerV3(String transformId, V3HttpProxy proxy, TransformRunRequest runRequest, String elneroApiKey) {
    this.transformId = transformId;
    this.proxy = proxy;
    this.runRequest = runRequest;
    this.elneroApiKey = elneroApiKey;
  }

  /**
   * Starts the run and polls for events on the shared processor; the returned task can cancel it.
   */
  public Cancellable run(CallbackV3 cb) {
    final Runnable runnable = () -> {
      // Reset the event pointer
      currentEventPointer = 0;
      TransformRunResultCache resultCache = new TransformRunResultCache();
      try {
        TransformRunResponse runResponse = proxy.doTransform(transformId, runRequest, elneroApiKey);
        Instant responseTime = Instant.now();
        if (runResponse.getResult() != null) {
          TransformRunResult runResult = runResponse.getResult();
          runId = runResult.getRunId();
          boolean resultsAvailable = checkResultsAvailable(runResult, currentEventPointer);
          boolean transformDone = handleResponseAndCheckIfDone(runResponse, resultsAvailable, resultCache, cb, responseTime);
          // Polling stops when the server reports done, the entity limit is hit, or the user
          // cancels.
          while (!transformDone && !cb.limitReached(resultCache.getAddedEntityCount()) && !cb.isCancelled()) {
            // Calling the intermediate endpoint with a currentEventPointer
            runResponse = proxy.getTransformResults(currentEventPointer, EVENT_FETCH_SIZE, transformId, runId, elneroApiKey);
            responseTime = Instant.now();
            if (runResponse.getResult() != null) {
              runResult = runResponse.getResult();
              resultsAvailable = checkResultsAvailable(runResult, currentEventPointer);
            }
            transformDone = handleResponseAndCheckIfDone(runResponse, resultsAvailable, resultCache, cb, responseTime);
            // Sleeps only when nothing new was available, so pending events are fetched without
            // delay.
            if (!transformDone && !resultsAvailable) {
              try {
                Thread.sleep(RESULT_CHECK_INTERMISSION_DURATION_MS);
              } catch (InterruptedException ex) {
                // On interrupt the loop ends without calling completed, unless the entity limit
                // was already reached.
                break;
              }
            }
          }
          // Reaching the limit ends the run locally, so completion is reported here and the server
          // run is deleted.
          if (!transformDone && cb.limitReached(resultCache.getAddedEntityCount())) {
            cb.completed(resultCache.getAddedEntityCount(), responseTime);
            delete();
          } else if (transformDone) {
            delete();
          }
        } else {
          // No result in the response: let the response handler report it and complete
          handleResponseAndCheckIfDone(runResponse, false, resultCache, cb, responseTime);
        }
      } catch (Exception ex) {
        // Deleted before reporting, so the server run is dropped even if the callback throws.
        delete();
        cb.exception(ex, Instant.now());
        Exceptions.printStackTrace(ex);
      }
    };
    return PROCESSOR.post(runnable);
  }

  public void delete() {
    // Delete run on the server
    if (runId != null) {
      try {
        proxy.deleteTransformRun(transformId, runId, elneroApiKey);
      } catch (TransformRunException | ProxyException ex) {
        Exceptions.printStackTrace(ex);
      }
    }
  }

  /**
   * Handles response passing to correct callback and checks if transform is done
   * @param response Response from the proxy API
   * @param resultsAvailable If results are available
   * @param resultCache Cache to store results
   * @param cb A transform callback
   * @param responseTime Time the response was received
   * @return If the transform is done.
   */
  public boolean handleResponseAndCheckIfDone(
          TransformRunResponse response,
          boolean resultsAvailable,
          TransformRunResultCache resultCache,
          CallbackV3 cb,
          Instant responseTime
  ) throws TransformRunException, TypeInstantiationException {
    TransformRunResult result = response.getResult();
    TransformRunStatus status = response.getStatus();
    // A null result counts as failed, so the state checks below never see a null result.
    if (RemoteTransformRunnerV3.isFailed(result) || RemoteTransformRunnerV3.statusContainsErrorCode(status)) {
      cb.resultReceived(response, resultCache);
      cb.completed(resultCache.getAddedEntityCount(), responseTime);
      return true;
    } else if (RemoteTransformRunnerV3.isCompleted(result) && (!resultsAvailable || result.getEvents().size() < EVENT_FETCH_SIZE)) {
      // Increase the current event pointer to the amount of events we processed
      currentEventPointer += result.getEvents().size();
      // If the transform is completed and there is something to process, process it
      cb.resultReceived(response, resultCache);
      cb.completed(resultCache.getAddedEntityCount(), responseTime);
      return true;
    } else if (RemoteTransformRunnerV3.isCompleted(result) && resultsAvailable) {
      // Increase the current event pointer to the amount of events we processed
      currentEventPointer += result.getEvents().size();
      // The transform is completed, but more events remain to be fetched.
      cb.resultReceived(response, resultCache);
      return false;
    } else if (RemoteTransformRunnerV3.isRunning(result) && resultsAvailable) {
      // Increase the current event pointer to the amount of events we processed
      currentEventPointer += result.getEvents().size();
      // If the transform is still running, but has emitted some events, handle them.
      cb.resultReceived(response, resultCache);
      return false;
    } else if (RemoteTransformRunnerV3.isRunning(result) && !resultsAvailable) {
      cb.resultReceived(response, resultCache);
      return false;
    } else if (RemoteTransformRunnerV3.isCancelled(result)) {
      cb.completed(resultCache.getAddedEntityCount(), responseTime);
      return true;
    } else {
      // Any other state: keep polling until the transform completes or emits results.
      return false;
    }
  }

  private static boolean statusContainsErrorCode(TransformRunStatus status) {
    int statusCode = status.getCode();
    // Only codes 200 through 209 count as success; anything else ends the run as failed.
    return (statusCode < 200 || statusCode > 209);
  }

  private static boolean isFailed(TransformRunResult result) {
    if (result == null) return true;
    return result.getState().equals(RunState.FAILED);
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

  private static boolean checkResultsAvailable(TransformRunResult result, long eventPointer) {
    // Results are pending while the pointer is below the server's event count, e.g. pointer 50
    // with 120 events.
    return eventPointer < result.getEventCount();
  }
}
