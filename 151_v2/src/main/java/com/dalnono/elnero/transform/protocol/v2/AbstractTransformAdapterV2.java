/*
 * Runs a transform over every entity in a graph that meets the transform's input constraint, then
 * blocks until all results are in. Each seed goes to a TransformRunner that the subclass supplies.
 * The runner reports back through the inner ResultHandler, which merges returned entities, adds
 * them to the input graph linked to their seed, and forwards messages and progress to the
 * TransformCallback. The handler wakes run() when its count of pending seeds reaches zero or when
 * an exception arrives. cancel() can come from another thread: it sets a flag that stops new runs
 * from starting and cancels every Cancellable collected so far.
 */
package com.dalnono.elnero.transform.protocol.v2;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.descriptor.MatchingRule;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.adapter.TransformAdapter;
import com.dalnono.elnero.transform.descriptor.adapter.TransformCallback;
import com.dalnono.elnero.transform.descriptor.adapter.TransformResult;
import com.dalnono.elnero.typing.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.openide.util.Cancellable;

public abstract class AbstractTransformAdapterV2 implements TransformAdapter {
    private boolean _cancelled = false;
    private ResultHandler _handler;

    @Override
    public void run(ElneroGraph input, TransformDescriptor transform, String settings, DataSource seedValues, TransformCallback cb) {
        LinkedList<ElneroEntity> todo = getEntities(input, transform);
        TransformRunner runner = runner(transform, settings, seedValues, EntityFactory.getDefault());
        // The handler is created before any run starts so that cancel() can reach it. Its count
        // equals the number of seeds, so with no seeds it starts out done and the wait below
        // returns at once.
        _handler = new ResultHandler(transform, input, todo.size(), cb);

        for (ElneroEntity seed : todo) {
            if(_cancelled) {
                break;
            }
            else {
                // This message repeats once per seed and always reports the total number of seeds,
                // not the position of the current one.
                cb.resultReceived(TransformResult.info("Running transform " + transform.getDisplayName() + " on " + todo.size() + " entities."));

                // run() hands back a Cancellable while results arrive later on the handler,
                // possibly from other threads, which is why run() must wait below.
                Cancellable cancellable = runner.run(seed, _handler);
                _handler.add(cancellable);
            }
        }

        // The wait uses the handler's monitor, and success() and exception() set _done and call
        // notify() while holding that same monitor; the loop re-checks _done after each wakeup.
        // After a cancel the method returns without waiting.
        if(!_cancelled) {
            synchronized (_handler) {
                try {
                    while (!_handler._done) {
                        _handler.wait();
                    }
                } catch (InterruptedException ex) {
                    if (!_cancelled) {
                        cb.resultReceived(TransformResult.error(ex));
                    }
                }
            }
        }
    }

    /**
     * The subclass factory for the runner that executes each seed, given the transform, its
     * settings string, the seed values and the default EntityFactory.
     */
    abstract TransformRunner runner(TransformDescriptor transform, String settings, DataSource seedValues, EntityFactory entityFactory);

    @Override
    public void cancel() {
        _cancelled = true;
        if (_handler != null) {
            _handler.cancel();
        }
    }

    /**
     * Each entity is tested on its own by wrapping it in a singleton set, and the list keeps the
     * order in which the graph yields entities.
     */
    private LinkedList<ElneroEntity> getEntities(ElneroGraph input, TransformDescriptor transform) {
        LinkedList<ElneroEntity> todo = new LinkedList<ElneroEntity>();
        for (ElneroEntity e : input.entities()) {
            if (transform.getInputConstraint().isSatisfiedByAny(Collections.singleton(e))) {
                todo.add(e);
            }
        }
        return todo;
    }

    private class ResultHandler implements TransformRunner.Callback {
        private final TransformCallback _cb;
        private int _progress = 0;
        private ElneroGraph _input;
        private final int _increment;
        private int _count;
        private boolean _done;
        private final TransformDescriptor _transform;
        private final List<Cancellable> _cancellables = new ArrayList<Cancellable>();

        public ResultHandler(TransformDescriptor transform, ElneroGraph input, int count, TransformCallback cb) {
            _transform = transform;
            _cb = cb;
            _input = input;
            _count = count;
            // The progress step is integer division of 100 by the seed count. With 3 seeds each
            // step is 33, so progress ends at 99; with more than 100 seeds the step is 0.
            _increment = _count > 0 ? 100 / _count : 0;
            _done = _count == 0;
        }

        @Override
        public void exception(Exception ex) {
            synchronized (this) {
                _cb.resultReceived(TransformResult.error(ex));
                _done = true;
                notify();
            }
        }

        @Override
        public void success(TransformRunner.RunResult runResult) {
            synchronized (this) {
                MatchingRule matchingRule = null;
                // The matching rule is stored on the descriptor, so it is created and updated
                // under the descriptor's lock to keep concurrent results from each installing
                // their own. The cast that follows requires any rule already present to be a
                // V2MatchingRule.
                synchronized (_transform) {
                    matchingRule = _transform.getMatchingRule();
                    if (matchingRule == null) {
                        matchingRule = new V2MatchingRule();
                        _transform.setMatchingRule(matchingRule);
                    }

                    ((V2MatchingRule) matchingRule).update(runResult.getV2Entities());
                }

                if (runResult.getMessages().size() > 0) {
                    _cb.resultReceived(TransformResult.messages(runResult.getMessages()));
                }
                // The cap of 12 applies after merging, so entities folded into an earlier match do
                // not count toward it.
                int x = 0;
                // at most 12 entities are added to the graph per result
                for (ElneroEntity me : getMerged(runResult.getEntities(), matchingRule)) {

                    // Each kept entity is added to the input graph and connected from the seed
                    // entity that produced this result.
                    _input.add(me);
                    _input.connect(runResult.getInput(), me);
                    x++;

                    if (x == 12) {
                        break;
                    }
                }
                // The count in this message is the raw size before merging and capping. The
                // progress value reported is the one from before this result's increment is added.
                _cb.resultReceived(TransformResult.info("Transform " + _transform.getDisplayName() + " returned with " + runResult.getEntities().size() + " entities.", _progress));
                _cb.resultReceived(TransformResult.progress("Transform " + _transform.getDisplayName() + " done", _progress, _input));

                _progress += _increment;
                _count--;
                // Only the result that brings the pending count to zero sets _done and wakes the
                // waiter in run().
                if (_count == 0) {
                    _done = true;
                    notify();
                }
            }
        }

        /**
         * Collapses entities that match under the rule. The first entity of each matching group is
         * kept in order of first appearance, and each later match is passed to
         * V2EntityMerger.merge together with the kept one. For example, A, B, A2 where A2 matches
         * A gives [A, B].
         */
        private Iterable<ElneroEntity> getMerged(Iterable<ElneroEntity> newEntities, MatchingRule matchingRule) {
            ArrayList<ElneroEntity> mergedList = new ArrayList<ElneroEntity>();

            for (ElneroEntity newEntity : newEntities) {
                ElneroEntity otherEntity = find(mergedList, newEntity, matchingRule);

                if (otherEntity == null) {
                    mergedList.add(newEntity);
                } else {
                    V2EntityMerger.merge(newEntity, otherEntity);
                }
            }

            return mergedList;
        }

        /**
         * Returns the first candidate whose match result is exactly 1, and falls back to
         * MatchingRule.Default when no rule is given.
         */
        private ElneroEntity find(Iterable<ElneroEntity> entities, ElneroEntity entity, MatchingRule matchingRule) {
            for (ElneroEntity c : entities) {
                if (matchingRule == null) {
                    matchingRule = MatchingRule.Default;
                }
                if (matchingRule.match(c, entity) == 1) {
                    return c;
                }
            }
            return null;
        }

        /**
         * The list is locked because cancel() may iterate it from another thread while run() is
         * still adding to it.
         */
        public void add(Cancellable cancellable) {
            synchronized (_cancellables) {
                _cancellables.add(cancellable);
            }
        }

        /**
         * Holds both the handler monitor and the list lock, then cancels every run started so far.
         */
        public synchronized void cancel() {
            synchronized (_cancellables) {
                for (Cancellable cancellable : _cancellables) {
                    cancellable.cancel();
                }
            }
        }
    }
}
