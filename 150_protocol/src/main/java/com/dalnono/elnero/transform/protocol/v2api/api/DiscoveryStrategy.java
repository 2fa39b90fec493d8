/*
 * Crawls discovery servers starting from the given ones and follows each server's referrals
 * recursively. It collects the applications they list into a set and gathers fetch failures
 * instead of throwing them. One call to doDiscovery shares a pending list, the app set and the
 * error list across the whole recursion. The pending list keeps each server from being fetched
 * twice and stops cycles. Registered listeners get text progress messages before and after each
 * server is queried.
 */
package com.dalnono.elnero.transform.protocol.v2api.api;

import com.dalnono.elnero.util.ProductRestrictions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DiscoveryStrategy {
    /**
     * Synchronized, so listeners can be added or removed from other threads while a discovery is
     * firing events.
     */
    private List<ProgressListener> _listeners;

    public DiscoveryStrategy() {
        _listeners = Collections.synchronizedList(new LinkedList<ProgressListener>());
    }

    /**
     * Fresh collections for each call, so a strategy object can run repeated discoveries without
     * leaking results between them; duplicate apps across servers collapse because the set
     * compares descriptors by URL.
     */
    public DiscoveryResult doDiscovery(TransformSource source, Collection<DiscoveryServer> sources) {
        Set<TransformApplicationDescriptor> apps = new HashSet<TransformApplicationDescriptor>();
        ArrayList<DiscoveryServer> pending = new ArrayList<DiscoveryServer>();
        ArrayList<Exception> errors = new ArrayList<Exception>();


        for (DiscoveryServer discoveryServer : sources) {
            findServers(source, discoveryServer, pending, apps, errors);
        }
        return new DiscoveryResult(apps, errors);
    }

    public void addProgressListener(ProgressListener l) {
        _listeners.add(l);
    }

    public void removeProgressListener(ProgressListener l) {
        _listeners.remove(l);
    }

    private void fireProgress(String text) {
        // Copies the listeners to an array first, so a listener that removes itself inside
        // handleProgress does not disturb this loop.
        Object[] listeners = _listeners.toArray(new ProgressListener[0]);
        for (int i = 0; i < listeners.length; i++) {
            ProgressListener listener = (ProgressListener) listeners[i];
            listener.handleProgress(new ProgressEvent(this, text));
        }
    }

    private void findServers(TransformSource source, DiscoveryServer discoveryServer, ArrayList<DiscoveryServer> pending, Set<TransformApplicationDescriptor> apps, ArrayList<Exception> errors) {
        // Servers are matched by URL only, so a server already visited under another name is
        // skipped.
        if (!pending.contains(discoveryServer)) {
            //servers whose url is not allowed by the product restrictions are simply ignored.
            if (ProductRestrictions.urlAllowed(discoveryServer.getUrl())) {
                // Marked before fetching, so a loop such as A listing B and B listing A stops when
                // A comes up again; a server that failed also stays marked and is not retried.
                pending.add(discoveryServer);
                try {
                    fireProgress("Trying... " + discoveryServer);
                    DiscoveryInfo discovery = source.getDiscoveryInfo(discoveryServer.getUrl().toString());
                    int added = 0;
                    for (TransformApplicationDescriptor transformApplicationDescriptor : discovery.getApplications()) {
                        if (ProductRestrictions.urlAllowed(transformApplicationDescriptor.getUrl())) {
                            apps.add(transformApplicationDescriptor);
                            added++;
                        }
                    }
                    fireProgress("Found " + added + " applications.");

                    // Depth-first recursion: for example, if A lists apps x and y with only x
                    // allowed, and refers to B, progress reads "Found 1 applications." for A
                    // before B is tried.
                    for (DiscoveryServer newDiscoveryServer : discovery.getServers()) {
                        findServers(source, newDiscoveryServer, pending, apps, errors);
                    }
                } catch (TransformFindException ex) {
                    // A failure drops only this server and the referrals it would have given; the
                    // other servers and apps found so far are kept.
                    errors.add(ex);
                }
            }
        }
    }
}
