/*
 * Runs a tabular transform for one input entity on a shared background request processor, leaving
 * the production of output entities to subclasses. doRunTransform wraps the subclass's
 * runTransform with a progress handle, starting it before the call and finishing it afterwards
 * whether or not the call fails. It then copies the returned entities into a RunResultV2. getFiles
 * turns a source's listed files into File objects for the graph builders in subclasses.
 */
package com.dalnono.elnero.tabular.transforms.run.v2;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.protocol.v2api.TransformRunnerV2;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

public abstract class AbstractTabularTransformRunnerV2 extends TransformRunnerV2 {

    /**
     * One processor is shared by every runner instance of every subclass; it runs up to ten tasks
     * at once and its threads can be interrupted.
     */
    private static final RequestProcessor processor = new RequestProcessor("Tabular Transform Runner", 10, true);

    private final TransformDescriptor transform;

    public AbstractTabularTransformRunnerV2(GraphID graphID, EntityFactory factory, EntityRegistry registry, TransformDescriptor transform) {
        super(graphID, factory, registry);

        Args.notNull(graphID, "graphID");
        Args.notNull(factory, "factory");
        Args.notNull(registry, "registry");
        Args.notNull(transform, "transform");

        this.transform = transform;
    }

    protected abstract Set<ElneroEntity> runTransform(ElneroEntity inputEntity, ProgressHandle handle) throws Exception;

    public TransformDescriptor getTransform() {
        return transform;
    }

    @Override
    protected RequestProcessor processor() {
        return processor;
    }

    protected RunResultV2 doRunTransform(ElneroEntity inputEntity) throws Exception {
        Args.notNull(inputEntity, "inputEntity");
        RunResultV2 runResult = new RunResultV2(inputEntity);

        ProgressHandle handle = null;
        try {
            handle = ProgressHandleFactory.createHandle("Please wait...");
            handle.start();
            Set<ElneroEntity> entities = runTransform(inputEntity, handle);
            runResult.getEntities().addAll(entities);

        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            // The handle stays null if createHandle throws, hence the check before finish.
            if (handle != null) {
                handle.finish();
            }
        }

        return runResult;
    }

    /**
     * Maps each source-file entry to a File, keeping the order in which the source lists them.
     */
    protected List<File> getFiles(TabularTransformSource transformSource) {
        Args.notNull(transformSource, "transformSource");
        return transformSource.getSourceFiles().stream().map(file -> new File(file)).collect(Collectors.toList());
    }

}
