/*
 * Crawls discovery servers in parallel on a pool of five threads: each seed server is queried, its
 * applications are collected, and every server it lists is queued in turn under the same seed. A
 * Phaser counts the caller plus each queued request, so doDiscovery blocks until all requests,
 * nested ones included, finish or an hour passes. Errors from all threads go into one shared
 * synchronized list, and progress messages reach listeners on the worker threads.
 */
package com.dalnono.elnero.transform.protocol.api;

import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.util.NamedThreadFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Phaser;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoveryStrategy {
    private static final Logger LOG = Logger.getLogger(DiscoveryStrategy.class.getName());
    private final List<ProgressListener> _listeners
            = Collections.synchronizedList(new LinkedList<ProgressListener>());
    private final ExecutorService _executor;
    // One party for the caller plus one for each queued request still running.
    private final Phaser _pending = new Phaser(1);

    public DiscoveryStrategy() {
        _executor = Executors.newFixedThreadPool(5, new NamedThreadFactory("List Transforms"));
    }

    /**
     * Results are kept in one list per seed, in the order the servers are given, so the merged
     * list is grouped by seed whichever requests finish first.
     */
    public DiscoveryResult doDiscovery(TransformSourceFactory sourceFactory, Collection<DiscoveryServer> servers) {
        List<List<TransformApplicationDescriptor>> resultsByServer =
                new ArrayList<List<TransformApplicationDescriptor>>();
        final List<Exception> errors = Collections.synchronizedList(new ArrayList<Exception>());

        /// Start all requests
        for (DiscoveryServer server : servers) {
            String seedUrl = server.getUrl().toString();
            TransformSource source = sourceFactory.get(seedUrl, errors);

            // Synchronized because the worker threads for this seed, and for every server found
            // through it, append to it concurrently.
            List<TransformApplicationDescriptor> serverResults = Collections.synchronizedList(new ArrayList<TransformApplicationDescriptor>());
            resultsByServer.add(serverResults);

            findServers(seedUrl, source, server, serverResults, errors);
        }

        /// Gather results
        try {
            // arrive() returns the current phase, and that phase only advances once every
            // registered request has deregistered too; a child registers before its parent
            // deregisters, so the count cannot reach zero while work remains.
            _pending.awaitAdvanceInterruptibly(_pending.arrive(), 1, TimeUnit.HOURS);
        } catch (TimeoutException ex) {
            LOG.warning("Discovery timed out; results may be incomplete.");
            errors.add(ex);
        } catch (InterruptedException ex) {
            LOG.warning("Discovery interrupted; results may be incomplete.");
            errors.add(ex);
            Thread.currentThread().interrupt();
        } finally {
            // Lets running tasks finish but rejects new submissions, so each instance serves a
            // single doDiscovery call.
            _executor.shutdown();
        }

        // After a timeout, workers may still be appending; the copy takes whatever each list held
        // at that moment.
        List<TransformApplicationDescriptor> results = new ArrayList<TransformApplicationDescriptor>();
        for (List<TransformApplicationDescriptor> serverResults : resultsByServer) {
            results.addAll(serverResults);
        }

        return new DiscoveryResult(results, errors);
    }

    public void addProgressListener(ProgressListener pcl) {
        _listeners.add(pcl);
    }

    public void removeProgressListener(ProgressListener pcl) {
        _listeners.remove(pcl);
    }

    private void fireProgress(String message) {
        // Copies the listeners first, so a listener may add or remove listeners while being
        // notified without disturbing this loop.
        ProgressListener[] pcls = _listeners.toArray(new ProgressListener[0]);
        for (ProgressListener pcl : pcls) {
            pcl.handleProgress(new ProgressEvent(this, message));
        }
    }

    private void findServers(final String seedUrl, final TransformSource source, final DiscoveryServer startServer, final List<TransformApplicationDescriptor> foundApps, final List<Exception> errors) {
        // Registering before execute keeps the phase from advancing between submission and start;
        // the matching arriveAndDeregister in finally runs whether the request succeeds or fails.
        _pending.register();
        _executor.execute(new Runnable() {
            public void run() {
                try {

                    fireProgress("Trying... " + startServer);

                    String serverUrl = startServer.getUrl().toString();
                    // The third argument is false only when querying the seed itself, and true for
                    // every server reached through a returned list.
                    final boolean isRootUrl = seedUrl.equals(serverUrl);
                    DiscoveryInfo info = source.getDiscoveryInfo(seedUrl, serverUrl, !isRootUrl, TransformDiscoverySettings.getDiscoveryTimeout());
                    foundApps.addAll(info.getApplications());
                    int appsFound = info.getApplications().size();
                    fireProgress("Found " + appsFound + " applications.");
                    for (DiscoveryServer s : info.getServers()) {
                        try {
                            findServers(seedUrl, source, s, foundApps, errors);
                        } catch (Exception ex) {
                            errors.add(ex);
                        }
                    }
                } catch (CertificateNeedValidationException ex) {
                    errors.add(ex);
                } catch (Exception ex) {
                    errors.add(ex);
                    LOG.log(Level.WARNING, "Error during discovery: {0}", ex.getMessage());
                } finally {
                    _pending.arriveAndDeregister();
                }
            }

        });
    }
}
