/*
 * Reacts to an exceeded entity limit by calling cancelAll on the default TransformRunner instance.
 */
package com.dalnono.elnero.transform.runner.limit;

import com.dalnono.elnero.transform.runner.api.TransformRunner;
import com.dalnono.elnero.util.EntityLimitNotifier;

public final class CancelEntityLimitNotifier implements EntityLimitNotifier {
    @Override
    public void notifyLimitExceeded() {
        TransformRunner.getDefault().cancelAll();
    }
}
