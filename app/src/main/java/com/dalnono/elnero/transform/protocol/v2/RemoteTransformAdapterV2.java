/*
 * Exposes remote V2 transforms through the same-named adapter in the v2api package: the
 * constructor creates one delegate per instance, run checks the context with Args.notNull and then
 * forwards it, and cancel forwards straight to that delegate.
 */
package com.dalnono.elnero.transform.protocol.v2;

import com.dalnono.elnero.transform.runner.api.TransformAdapter;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunRestrictedException;
import com.dalnono.elnero.util.Args;

public class RemoteTransformAdapterV2 implements TransformAdapter {
    private final TransformAdapter _delegate;

    public RemoteTransformAdapterV2() {
        _delegate = new com.dalnono.elnero.transform.protocol.v2api.RemoteTransformAdapterV2();
    }

    @Override
    public void run(TransformRunContext context) throws TransformRunRestrictedException {
        Args.notNull(context, "context");
        _delegate.run(context);
    }

    @Override
    public void cancel() {
        _delegate.cancel();
    }
}
