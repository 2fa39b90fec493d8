package com.dalnono.elnero.transform.protocol.v3.api;

import com.elnero.tx3.java.api.execution.TransformRunResponse;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;

import java.time.Instant;

/**
 * Callback from a runner to its owner; one instance may serve several concurrent runs, each of
 * which ends by calling completed once, either directly or through exception.
 */
public interface CallbackV3 {

    /**
     * Returns true if the user cancelled the transform run.
     *
     * @return true if the user cancelled the transform run, false otherwise
     */
    public boolean isCancelled();

    /**
     * Called when a response for the transform has been received.
     *
     * @param response   the response returned from the transform
     * @param resultCache the {@link TransformRunResultCache} used to store results data
     * @throws TypeInstantiationException potentially thrown during result processing
     */
    public void resultReceived(TransformRunResponse response, TransformRunResultCache resultCache) throws TypeInstantiationException;

    /**
     * Called when the transform returns an error.
     *
     * @param ex   the exception
     * @param completeTime complete time
     */
    void exception(Exception ex, Instant completeTime);

    /**
     * Notifies that the transform has finished, regardless of any error occurring or not.
     *
     * @param addedEntityCount number of entities of all results
     * @param completeTime complete time
     */
    void completed(int addedEntityCount, Instant completeTime);

    /**
     * Users can set a limit to the number of returned entities. The transform will stop being run if
     * sufficient entities have been added.
     *
     * @param addedEntityCount number of entities of all results
     * @return true if the max number of entities to be added by the transform has been reached,
     *         false otherwise
     */
    boolean limitReached(int addedEntityCount);

}
