package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.Collections;
import java.util.List;

import org.openide.util.Cancellable;

/**
 * Base of adapters that start their work asynchronously (runAsync) and wait on a done mutex until
 * the work notifies it, or until cancel. The result limit is the slider value in the inputs.
 */
public abstract class AbstractTransformAdapter extends MatchingRuleUpdater implements TransformAdapter {
    private static final PropertyDescriptor SLIDER = new PropertyDescriptor(Integer.class, "elnero.global.slider");
    private volatile boolean _cancelled = false;
    private volatile TransformDoneMutex _doneMutex;
    private List<Cancellable> _cancellables = Collections.emptyList();
    /**
     * Replaced at the start of each run by the slider value from that run's inputs.
     */
    private int _limit = LicenseFeatures.DEFAULT_RESULTS_PER_TRANSFORM;

    /**
     * Starts the work and returns what cancels it; the work notifies the done mutex when done.
     */
    protected abstract List<Cancellable> runAsync(TransformRunContext ctx) throws Exception;

    /**
     * Whether the notes#, bookmark# and link# properties of returned entities are applied.
     */
    protected abstract boolean applyAdvancedProperties();

    protected TransformDoneMutex createDoneMutex(TransformRunContext ctx) {
        return new TransformDoneMutex();
    }

    @Override
    public void run(TransformRunContext ctx) throws TransformRunRestrictedException {
        _limit = getLimit(ctx.getTransformInputs());
        TransformDoneMutex mutex = createDoneMutex(ctx);
        _doneMutex = mutex;
        try {
            // The work is started while holding the mutex, so a notify cannot come before the wait.
            synchronized (mutex) {
                _cancellables = runAsync(ctx);
                // No cancellables means nothing will notify, so there is no wait. A cancel that
                // came first also skips it.
                if (!_cancellables.isEmpty() && !_cancelled) {
                    mutex.wait();
                }
            }
        } catch (TransformRunRestrictedException ex) {
            // Rethrown so the caller sees the restriction. Every other failure goes to the
            // callback as an error.
            throw ex;
        } catch (InterruptedException ex) {
            // An interrupted wait cancels the run instead of reporting an error.
            cancel();
        } catch (Exception ex) {
            ctx.getCallback().resultReceived(TransformResult.error(ex));
        }
    }

    @Override
    public void cancel() {
        _cancelled = true;
        for (Cancellable cancellable : _cancellables) {
            cancellable.cancel();
        }
        // Read once into a local, because run may replace the field from another thread.
        TransformDoneMutex mutex = _doneMutex;
        if (mutex != null) {
            mutex.cancel();
        }
    }

    public boolean isCancelled() {
        return _cancelled;
    }

    protected TransformDoneMutex getDoneMutex() {
        return _doneMutex;
    }

    /**
     * The result limit of the current run.
     */
    protected int getLimit() {
        return _limit;
    }

    protected int getLimit(DataSource inputs) {
        Object value = inputs == null ? null : inputs.getValue(SLIDER);
        // A missing slider value, or one that is not an Integer, gives the default limit.
        return value instanceof Integer ? (Integer) value : LicenseFeatures.DEFAULT_RESULTS_PER_TRANSFORM;
    }
}
