/*
 * Plays the "txresult" sound after the default graph-update handling whenever the result brought
 * in at least one entity. Plays are throttled so that results arriving within 100 ms of the
 * previous sound stay silent.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.sound.SoundPlayer;
import com.dalnono.elnero.transform.runner.api.TransformResult;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.impl.DefaultTransformResultHandler;
import com.dalnono.elnero.util.Args;

import java.util.concurrent.atomic.AtomicLong;

public class SoundTransformResultHandler extends DefaultTransformResultHandler {
    /**
     * Epoch milliseconds of the last play; starting at 0 lets the first result play.
     */
    private final AtomicLong lastPlayTime = new AtomicLong();

    @Override
    protected void handleGraphUpdate(TransformRunContext ctx, TransformResult result) {
        Args.notNull(ctx, "ctx");
        Args.notNull(result, "result");

        super.handleGraphUpdate(ctx, result);
        if (result.getEntityCount() > 0) {
            // Example: a sound played at t=1000 ms mutes results until t passes 1100 ms.
            if (System.currentTimeMillis() - lastPlayTime.get() > 100) {
                SoundPlayer.instance().play("txresult");
                lastPlayTime.set(System.currentTimeMillis());
            }
        }
    }
}
