/*
 * Picks and starts the runner for a tabular transform. A global search runs a search runner over
 * every source in the repository. A search transform tied to one source runs a search runner over
 * that source alone. Any other transform is matched by name to the source that defines it and run
 * by the plain transform runner. The runner starts asynchronously with the adapter's done mutex,
 * and cancel goes through that same mutex.
 */
package com.dalnono.elnero.tabular.transforms.run;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.gen.TransformSource;
import com.dalnono.elnero.transform.gen.TransformSourceRegistry;
import com.dalnono.elnero.transform.runner.api.AbstractTransformAdapter;
import com.dalnono.elnero.transform.runner.api.AsyncTransformRunner;
import com.dalnono.elnero.transform.runner.api.TransformDoneMutex;
import com.dalnono.elnero.transform.runner.api.TransformRunContext;
import com.dalnono.elnero.transforms.tabular.TabularTransformSourceRepository;
import com.dalnono.elnero.transforms.tabular.TabularTransformType;
import com.dalnono.elnero.transforms.tabular.data.TabularTransform;
import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.Args;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.openide.util.Cancellable;

public class TabularTransformAdapter extends AbstractTransformAdapter {
        
    @Override
    protected List<Cancellable> runAsync(TransformRunContext context) throws Exception {
        Args.notNull(context, "context");
        
        TransformDefinition transform = context.getTransform();
        
        AbstractTabularTransformRunner runner;
        if(TabularTransformType.isGlobalSearch(transform)) {
            List<TabularTransformSource> sources = TabularTransformSourceRepository.getInstance().getAll();
            runner = new TabularTransformSearchRunner(context, this, sources);
        } else {
            Optional<TabularTransformSource> searchTransformSource = TabularTransformType.getSearchTransformSource(transform);
            if(searchTransformSource.isPresent()) {
                List<TabularTransformSource> sources = Collections.singletonList(searchTransformSource.get());
                runner = new TabularTransformSearchRunner(context, this, sources);
            } else {
                SourceAndTransform sourceAndTransform = getSourceAndTransform(transform);
                TabularTransformSource source = sourceAndTransform.getSource();
                TabularTransform tabularTransform = sourceAndTransform.getTransform();
                
                runner = new TabularTransformRunner(context, this, source, tabularTransform);
            }
        }
        
        // The cast requires the runner to implement AsyncTransformRunner, and the Cancellable
        // returned by its run is the only element of the list.
        return Collections.singletonList(((AsyncTransformRunner) runner).run(getDoneMutex()));
    }
    
    @Override
    public void cancel() {
        // A null mutex makes cancel do nothing.
        TransformDoneMutex mutex = getDoneMutex();
        if(mutex != null) {
            mutex.cancel();
        }
    }
    
    private SourceAndTransform getSourceAndTransform(TransformDefinition transform) {
        Args.notNull(transform, "transform");
        
        String transformName = transform.getName();
        // Returns the first registered source, in registry order, that defines a tabular transform
        // with this name. Every registered source is cast to TabularTransformSource, so a source
        // of any other kind throws ClassCastException.
        for(TransformSource ds : TransformSourceRegistry.getInstance().getAll()) {
            TabularTransformSource tds = (TabularTransformSource) ds;
            Optional<TabularTransform> tabularTx = tds.getTabularTransform(transformName);
            if(tabularTx.isPresent()) {
                return new SourceAndTransform(tds, tabularTx.get());
            }
        }
        
        // Reached when no source defines the name; the message shows the display name, not the
        // name that was searched for.
        throw new IllegalArgumentException("Tabular source and transform not found: " + transform.getDisplayName());
    }

    @Override
    protected boolean applyAdvancedProperties() {
        return true;
    }
    
    /**
     * Immutable pair returned by getSourceAndTransform; its constructor rejects null for either
     * part.
     */
    private static class SourceAndTransform {
        private final TabularTransformSource source;
        private final TabularTransform transform;

        public SourceAndTransform(TabularTransformSource source, TabularTransform transform) {
            Args.notNull(source, "source");
            Args.notNull(transform, "transform");
            
            this.source = source;
            this.transform = transform;
        }

        public TabularTransformSource getSource() {
            return source;
        }

        public TabularTransform getTransform() {
            return transform;
        }        
    }
}
