/*
 * Runs a transform on a remote server that speaks the V3 protocol and routes every run's results
 * back to the caller's transform callback. runAsync checks the license and then picks how to split
 * the input: one graph run, one run per entity, or one run over all entities. It builds a request
 * and a runner for each split and starts them. Every runner reports into one shared ResultHandler,
 * which serialises their callbacks, merges each response page, reports progress and counts
 * completions. When the completions reach the run count that runAsync set, the handler sends the
 * final message and notifies its monitor.
 */
package com.dalnono.elnero.transform.protocol.v3.api;

import com.elnero.tx3.java.api.execution.Graph;
import com.elnero.tx3.java.api.execution.TransformRunEntityEvent;
import com.elnero.tx3.java.api.execution.TransformRunEvent;
import com.elnero.tx3.java.api.execution.TransformRunLinkEvent;
import com.elnero.tx3.java.api.execution.TransformRunRequest;
import com.elnero.tx3.java.api.execution.TransformRunResponse;
import com.elnero.tx3.java.api.execution.TransformRunStatus;
import com.elnero.tx3.java.api.execution.TransformRunStatusMessageEvent;
import com.elnero.tx3.java.api.execution.UiMessage;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.transform.descriptor.ConditionalInputConstraint;
import com.dalnono.elnero.transform.descriptor.Constraint;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformInputType;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;
import com.dalnono.elnero.transform.protocol.v2api.api.CodedTransformRunException;
import com.dalnono.elnero.transform.protocol.v3.api.proxy.V3HttpProxy;
import com.dalnono.elnero.transform.protocol.v3.api.remote.RemoteTransformTranslator;
import com.dalnono.elnero.transform.runner.api.AbstractTransformAdapter;
import com.dalnono.elnero.transform.runner.api.TransformCallback;
import com.dalnono.elnero.transform.runner.api.TransformDoneMutex;
import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.FastURL;
import com.velnoren.utils.time.HumanTime;

import java.net.MalformedURLException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.openide.util.Cancellable;

public class RemoteTransformAdapterV3 extends AbstractTransformAdapter {

  /**
   * Holds the most recently built runner. In the per-entity branch it is overwritten on each loop
   * pass, and cancel deletes the run it points to.
   */
  private RemoteTransformRunnerV3 runner;
  /**
   * Millisecond timestamp of the last real license check. Because it starts at 0, the first
   * validateLicense call always performs a check.
   */
  private long _lastLicenseCheck = 0;
  private static final int MIN_BETWEEN_CHECKS = 5;
  /**
   * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
   */
  private static final int MS_BETWEEN_CHECKS = MIN_BETWEEN_CHECKS * 60 * 1000;
  /**
   * Entity cap that ResultHandler uses instead of the adapter limit when the license mode is free.
   */
  private static final int MAX_ENTITY_LIMIT_FOR_FREE_USERS = 12;

  /**
   * Builds a new HTTP proxy for each runner from the context's server URL. An absent URL raises
   * IllegalArgumentException rather than the declared TransformRunException.
   */
  private V3HttpProxy getProxy(TransformRunContext ctx) throws TransformRunException {
    String target = ctx.getServerUrl().orElse(null);
    if (target == null) {
      throw new IllegalArgumentException("Target cannot be null");
    } else {
      return new V3HttpProxy(target);
    }
  }

  @Override
  protected boolean applyAdvancedProperties() {
    return true;
  }

  @Override
  protected List<Cancellable> runAsync(TransformRunContext ctx) throws Exception {

    // The license check comes before the argument checks, so a failed check throws even when ctx
    // is null.
    if (!validateLicense()) {
      throw new TransformRunException("Elnero needs to be activated before it can run transforms!");
    }
    Args.notNull(ctx, "ctx");
    List<ElneroEntity> inputEntities = ctx.getInputEntities().values().stream().collect(Collectors.toList());
    Constraint inputConstraint = ctx.getTransform().getInputConstraint();
    List<Cancellable> cancellables = new ArrayList<>();
    // The done mutex is the ResultHandler made by createDoneMutex, and this cast depends on that
    // override. Every runner started below shares this one handler.
    final ResultHandler resultHandler = (ResultHandler) getDoneMutex();
    // We first check to see if the transform we're running is a graph transform.
    // If true, we assume that the entities in the Elnero workspace constitute a graph.
    if (inputConstraint instanceof ConditionalInputConstraint && ((ConditionalInputConstraint) inputConstraint).getInputType().equals(TransformInputType.GRAPH)) {
      Map<ElneroLink, LinkEntityIDs> links = ctx.getInputLinks();
      // The run count must be set before any runner starts, because completed compares the number
      // of completions against it.
      resultHandler.setTransformRunCount(1);  // only run it once.
      runner = runner(inputEntities, links, ctx);
      cancellables.add(runner.run(resultHandler));
    }
    // Next, check to see if the transform runs on each selected entity individually.
    else if (inputConstraint instanceof ConditionalInputConstraint && ((ConditionalInputConstraint) inputConstraint).getInputType().equals(TransformInputType.ENTITY)) {
      // One run per input entity. For example, three selected entities give a run count of 3, so
      // the final completion message waits for all three runners.
      resultHandler.setTransformRunCount(ctx.getInputEntities().size());
      for (ElneroEntity inputEntity : ctx.getInputEntities().values()) {
        // Each run gets only its own entity and an empty link map, which makes runner send a plain
        // entity list instead of a graph.
        runner = runner(Arrays.asList(inputEntity), Collections.EMPTY_MAP, ctx);
        cancellables.add(runner.run(resultHandler));
      }
    } else {
      // Otherwise run the transform once on all input entities, without links.
      resultHandler.setTransformRunCount(1);
      // With an empty link map, the entities are sent without links even if the context has links.
      runner = runner(inputEntities, Collections.EMPTY_MAP, ctx);
      cancellables.add(runner.run(resultHandler));
    }
    // One Cancellable for each started runner.
    return cancellables;
  }

  /**
   * Rate-limits license checks. Within 300000 ms of the last check it returns true without asking
   * LicenseManager; otherwise it records the time and returns the manager's result. The time is
   * stored before the check, so calls in the following five minutes return true whatever that
   * check returned.
   */
  private boolean validateLicense() {
    long time = System.currentTimeMillis();
    long delta = time - _lastLicenseCheck;
    if (delta > MS_BETWEEN_CHECKS) {
      _lastLicenseCheck = time;
      return LicenseManager.getInstance().checkLicense(false, true);
    }
    return true;
  }

  protected RemoteTransformRunnerV3 runner(List<ElneroEntity> elneroEntities, Map<ElneroLink, LinkEntityIDs> links, TransformRunContext ctx) throws TransformRunException {
    Args.notNull(elneroEntities, "elneroEntities");
    Args.notNull(links, "links");
    Args.notNull(ctx, "ctx");

    TransformDefinition transform = ctx.getTransform();
    final String transformId = V3TransformTranslator.getV2Name(transform.getName());
    TransformRunRequest.RequestBuilder builder;
    // A non-empty link map selects a graph request carrying both entities and links; otherwise the
    // request holds a flat entity list.
    if (!links.isEmpty()) {
      Graph graph = V3ProtocolTranslator.translate(elneroEntities, links, ctx.getEntityRegistry());
      builder = TransformRunRequest.builder(graph);
    } else {
      List entities = V3ProtocolTranslator.translate(elneroEntities, ctx.getEntityRegistry());
      builder = TransformRunRequest.builder(entities);
    }
    // Let's add the transform settings to the request
    List transformSettings = RemoteTransformTranslator.translate(transform, ctx.getTransformInputs());
    builder.settings(transformSettings);
    // Limits are taken from the transform inputs through the base class getLimit.
    builder.limits(getLimit(ctx.getTransformInputs()));

    // Each runner gets its own proxy and the server's auth token as looked up by getKey.
    return new RemoteTransformRunnerV3(transformId, getProxy(ctx), builder.build(), getKey(ctx));
  }

  /**
   * Resolves the auth token for the context's server. The URL is validated through FastURL and
   * looked up in the default TransformServerRegistry, then the server's authentication supplies
   * the token. A missing token becomes an empty string, while an unknown server throws
   * TransformRunException.
   */
  private String getKey(TransformRunContext ctx) throws TransformRunException {
    String target = ctx.getServer()
            .orElseThrow(() -> new IllegalArgumentException("Server is null"))
            .getUrl()
            .toString();
    if (target == null) {
      throw new IllegalArgumentException("target cannot be null");
    }
    FastURL targetUrl = new FastURL(target);
    try {
      // Called only to force URL parsing, so a malformed server URL fails here, wrapped in an
      // unchecked exception.
      targetUrl.getURL();
    } catch (MalformedURLException ex) {
      throw new RuntimeException(ex);
    }

    TransformServerInfo server = TransformServerRegistry.getDefault().get(targetUrl);
    if (server == null) {
      throw new TransformRunException("No server found for target " + target);
    }

    String key = server.getAuthentication().getToken(target);
    return (key == null ? "" : key);
  }


  @Override
  protected TransformDoneMutex createDoneMutex(TransformRunContext ctx) {
    Args.notNull(ctx, "ctx");
    // A fresh handler for each run context; runAsync casts getDoneMutex back to this type.
    return new ResultHandler(ctx);
  }

  @Override
  public void cancel() {
    // After the base cancel, the last built runner deletes its run on the server if it already has
    // a run id.
    super.cancel();
    if (runner != null) {
      runner.delete();
    }
  }

  /**
   * Shared sink for all runners of one transform call, called from the runners' worker threads.
   * The callbacks that change state synchronise on the handler, so the counters and the order of
   * callbacks stay consistent.
   */
  private class ResultHandler extends TransformDoneMutex implements CallbackV3 {

    private final TransformRunContext ctx;
    private final Instant transformStartTime;
    /**
     * completeCount and totalAddedEntityCount accumulate across all runners.
     */
    private int completeCount;
    private int transformRunCount;
    private int totalAddedEntityCount;
    /**
     * Fixed at construction from the license mode.
     */
    private final int entityLimit;

    public ResultHandler(TransformRunContext ctx) {
      this.ctx = ctx;
      transformStartTime = Instant.now();
      LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
      if (licenseMode.isFree()) {
        entityLimit = MAX_ENTITY_LIMIT_FOR_FREE_USERS;
      } else {
        entityLimit = RemoteTransformAdapterV3.this.getLimit();
      }
    }

    @Override
    public void resultReceived(TransformRunResponse response, TransformRunResultCache resultCache) throws TypeInstantiationException {
      // Synchronised so that pages from concurrent runners are processed and merged one at a time.
      synchronized (this) {
        TransformRunResultProcessor processor = new TransformRunResultProcessor(ctx);
        if (response.getResult() != null) {
          List<TransformRunEvent> events = response.getResult().getEvents();
          for (TransformRunEvent event : events) {
            // Events without data are skipped. Input types other than entity, link and status
            // message are ignored by the switch.
            if (event.getData() == null) continue;
            switch (event.getData().getInputType()) {
              case ENTITY:
                processor.handle((TransformRunEntityEvent) event.getData());
                break;
              case LINK:
                processor.handle((TransformRunLinkEvent) event.getData());
                break;
              case STATUS_MESSAGE:
                processor.handle((TransformRunStatusMessageEvent) event.getData());
                break;
            }
          }
        }
        // UI messages are reported even when the response carries no result.
        handleUiMessages(response.getStatus());
        // Build entity page out of response results.
        TransformRunResultPage page = processor.done();
        // Build the merger used to store the results.
        TransformRunResultPageMerger merger = new TransformRunResultPageMerger(ctx, resultCache, RemoteTransformAdapterV3.this.getLimit());
        // Pass the results to the merger.
        TransformRunResultPageMergeResults pageMergeResults = merger.mergeAndApply(page);
        // Handle the merged results.
        handlePageMergeResults(pageMergeResults);
      }
    }

    void handlePageMergeResults(TransformRunResultPageMergeResults mergeResults) {
      // The count is the number of entities this page added. For example, with 4 the message reads
      // "Transform X returned with 4 entities.".
      String progressMsg = "Transform " + ctx.getTransform().getDisplayName() + " returned with " + mergeResults.getAddedEntitiesCount() + " entities.";
      // The progress percentage reflects how many runs have finished, not the size of this page.
      final TransformResult result = TransformResult.progress(progressMsg, getProgressPercentage(), mergeResults.getGraphId(), mergeResults.getAddedEntitiesCount(), false, mergeResults.getInputToOutputEntities(), mergeResults.getRemovedEntities(), mergeResults.getRemovedLinks());
      ctx.getCallback().resultReceived(result);
    }

    /**
     * Each UI message is translated together with the response status code, and all of them go to
     * the callback as one messages result.
     */
    protected void handleUiMessages(TransformRunStatus status) {
      List<UiMessage> messages = status.getUiMessages();
      if (messages != null && !messages.isEmpty()) {
        List transformMessages = messages.stream()
                .map(m -> V3ProxyMessageTranslater.translate(m, status.getCode()))
                .collect(Collectors.toList());
        ctx.getCallback().resultReceived(TransformResult.messages(transformMessages));
      }
    }

    @Override
    public void exception(Exception ex, Instant completeTime) {
      synchronized (this) {
        Args.notNull(ex, "ex");
        TransformCallback cb = ctx.getCallback();
        String message = ex.getMessage();
        // A coded exception passes its message and code through unchanged; any other exception
        // gets a message prefixed with the transform name.
        if (ex instanceof CodedTransformRunException) {
          cb.resultReceived(TransformResult.error(message, ((CodedTransformRunException) ex).getCode()));
        } else {
          String errMsg = "Transform " + ctx.getTransform().getDisplayName() + " returned with an error: " + message;
          cb.resultReceived(TransformResult.error(errMsg));
        }
        // The failure counts as a completion with 0 entities, so the final message still fires
        // once all runs have finished.
        this.completed(0, completeTime);
      }
    }

    @Override
    public void completed(int addedEntityCount, Instant completeTime) {
      synchronized (this) {
        // Each runner calls this once it finishes. For example, with a run count of 3 and added
        // counts 2, 0 and 5, the third call sees completeCount 3, sends a message with 7 entities
        // and wakes one thread waiting on this handler's monitor.
        completeCount++;
        totalAddedEntityCount += addedEntityCount;
        if (completeCount >= transformRunCount) {
          String completedMessage = buildCompletedMessage(totalAddedEntityCount, completeTime);
          ctx.getCallback().resultReceived(TransformResult.complete(completedMessage));
          this.notify();
        }
      }
    }

    /**
     * Execution time runs from handler construction to the given complete time. The entity suffix
     * is added only for positive counts: 1 gives "with 1 entity returned", and 0 adds nothing.
     */
    private String buildCompletedMessage(int addedEntityCount, Instant completeTime) {
      Duration executionTime = Duration.between(transformStartTime, completeTime);
      String displayName = ctx.getTransform().getDisplayName();
      String formatedExecutionTime = HumanTime.exactly(executionTime.toMillis());
      String message = "Transform " + displayName + " completed in " + formatedExecutionTime;

      if (addedEntityCount == 1)
        message += " with " + addedEntityCount + " entity returned";
      else if (addedEntityCount > 1)
        message += " with " + addedEntityCount + " entities returned";
      return message;
    }

    /**
     * Integer percentage of finished runs. For example, 1 of 3 gives 100 * 1 / 3 = 33, capped at
     * 100.
     */
    private int getProgressPercentage() {
      // TODO: Does not work if runCount not set yet
      return Math.min(100 * completeCount / transformRunCount, 100);
    }

    @Override
    public boolean limitReached(int addedEntityCount) {
      // Runners pass their own cache's count, so the limit is checked per runner, not against
      // totalAddedEntityCount. In free mode, for example, a runner stops once its cache holds 12
      // entities.
      return addedEntityCount >= entityLimit;
    }

    @Override
    public boolean isCancelled() {
      // Cancellation is read from the caller's callback each time a runner polls.
      return ctx.getCallback().getIsCancelled();
    }

    /**
     * A plain unsynchronised write; runAsync calls it before it posts any runner.
     */
    public void setTransformRunCount(int transformRunCount) {
      this.transformRunCount = transformRunCount;
    }
  }
}
