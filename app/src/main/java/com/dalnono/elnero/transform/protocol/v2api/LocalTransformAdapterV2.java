/*
 * Builds the runner for transforms that launch a local command. Once the license check passes, it
 * reads the command, parameters, working directory and debug flag from the context's transform
 * inputs. It then combines them with the context's target graph, transform definition, entity
 * factory and registry to configure a LocalTransformRunner.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.transform.runner.api.TransformRunRestrictedException;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.Args;

import java.io.File;

public class LocalTransformAdapterV2 extends AbstractTransformAdapterV2 {
    /**
     * These descriptors are the keys looked up in the context's transform inputs; the first three
     * hold String values and the debug key holds a primitive boolean.
     */
    private static final PropertyDescriptor COMMAND = new PropertyDescriptor(String.class, "transform.local.command");
    private static final PropertyDescriptor PARAMS = new PropertyDescriptor(String.class, "transform.local.parameters");
    private static final PropertyDescriptor WORKING_DIR = new PropertyDescriptor(String.class, "transform.local.working-directory");
    private static final PropertyDescriptor DEBUG = new PropertyDescriptor(Boolean.TYPE, "transform.local.debug");
    
    @Override
    protected TransformRunnerV2 runner(TransformRunContext ctx) throws TransformRunException, TransformRunRestrictedException {
        // Checked before the context argument, so a restricted run fails even with a null context.
        if (!LicenseFeatures.isLocalTransformAllowed()) {
            throw TransformRunRestrictedException.forLocal();
        }
        Args.notNull(ctx, "ctx");
        DataSource transformInputs = ctx.getTransformInputs();
        // Each value is cast straight to String, so an input must be absent or hold a String.
        String command = (String) transformInputs.getValue(COMMAND);
        String params = (String) transformInputs.getValue(PARAMS);
        String workingDir = (String) transformInputs.getValue(WORKING_DIR);
        Object debugO = transformInputs.getValue(DEBUG);
        boolean debug = false;
        // A missing debug input defaults to false.
        if(debugO != null) {
            // Unboxing is only reached when a value is present, which keeps a missing input from
            // causing a NullPointerException.
            debug = (Boolean)debugO;
        }
        
        GraphID graphID = ctx.getTargetGraphID();
        TransformDefinition transform = ctx.getTransform();
        EntityFactory factory = ctx.getEntityFactory();
        EntityRegistry registry = ctx.getEntityRegistry();
        // Only the command goes through the constructor; the remaining settings are applied by
        // setters before the runner is returned.
        LocalTransformRunner runner = new LocalTransformRunner(graphID, transform, factory, registry, command);
        runner.setParameters(params);
        // The working directory input must be present; a null path makes the File constructor
        // throw.
        runner.setWorkingDir(new File(workingDir));
        runner.setDebug(debug);
        
        return runner;
    }

    @Override
    protected boolean applyAdvancedProperties() {
        // Local transforms always apply notes#, bookmark# and link# properties.
        return true;
    }
    
}
