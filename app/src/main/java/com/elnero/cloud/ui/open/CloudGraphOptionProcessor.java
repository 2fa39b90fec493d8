/*
 * Handles the -c/--cloud command-line option by turning a cloud URL into a CloudGraph and opening
 * it. process takes only the first argument and queues the work on the UI run queue after 200 ms.
 * getCloudGraph validates and parses the URL, and openCloudGraph copies the ID, version and
 * editable flag into the shared OpenFromCloudAction before triggering it. Accepted URLs are the
 * protocol followed by cloud/open/<id> for read-only or cloud/edit/<id> for editable, with an
 * optional versionId query parameter.
 */
package com.elnero.cloud.ui.open;

import com.elnero.cloud.CloudGraph;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.util.Version;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.netbeans.api.sendopts.CommandException;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.SystemAction;

public class CloudGraphOptionProcessor extends OptionProcessor {

    private static final Logger LOG = Logger.getLogger(CloudGraphOptionProcessor.class.getName());
    public static final String ELNERO_PROTOCOL = Version.getCurrent().getAppnameConf() + "://";
    private static final String CLOUD_VIEW_URL_PREFIX = ELNERO_PROTOCOL + "cloud/open/";
    private static final String CLOUD_EDIT_URL_PREFIX = ELNERO_PROTOCOL + "cloud/edit/";
    
    private static final Option CLOUD_GRAPH = Option.requiredArgument('c', "cloud");

    @Override
    protected Set<Option> getOptions() {
        return Collections.singleton(CLOUD_GRAPH);
    }

    @Override
    protected void process(Env env, Map<Option, String[]> maps) throws CommandException {
        final String[] args = maps.get(CLOUD_GRAPH);
        if (args != null && args.length > 0) {
            String url = args[0];
            
            // Open after a short delay through the UI run queue.
            UIRunQueue.instance().queue(200, () -> {
                // Trimmed so surrounding whitespace does not defeat the anchored pattern in
                // getCloudGraph.
                final CloudGraph spec = getCloudGraph(url.trim());
                if (spec != null) {
                    openCloudGraph(spec);
                }
            });
        }
    }
    
    public static CloudGraph getCloudGraph(String url){
        CloudGraph spec = null;
        
        LOG.log(Level.INFO, "Cloud graph URL protocol argument: {0}", url);
        // The prefixes are inserted unescaped, and one or more non-slash characters must end the
        // string. "<protocol>cloud/edit/abc?versionId=7" matches, while ".../cloud/edit/" and
        // ".../cloud/edit/abc/def" do not and yield null.
        if (!url.matches("^(" + CLOUD_VIEW_URL_PREFIX + "|" + CLOUD_EDIT_URL_PREFIX + ")[^/]+$")) {
            RequestProcessor.getDefault().post(() -> SwingUtilities.invokeLater(() -> {
                // Logged asynchronously after 30 ms; a bare protocol is reported separately from
                // other malformed URLs.
                if (ELNERO_PROTOCOL.equalsIgnoreCase(url.trim())) {
                    LOG.log(Level.WARNING, "Empty URL protocol {0}", url.trim());
                } else {
                    LOG.log(Level.WARNING, "Invalid cloud graph open URL: {0}", url);
                }
            }), 30);
        }else{
            String version = null;
            String[] remainder;
            Boolean editable;
            
            // The view prefix is checked first; the edit branch is reached only when the pattern
            // matched the edit prefix.
            if (url.contains(CLOUD_VIEW_URL_PREFIX)) {
                // For "abc?versionId=7" the split gives ["abc", "versionId=7"], and element 0 is
                // the ID.
                remainder = url.replace(CLOUD_VIEW_URL_PREFIX, "").trim().split("\\?");
                editable = Boolean.FALSE;
            } else {
                remainder = url.replace(CLOUD_EDIT_URL_PREFIX, "").trim().split("\\?");
                editable = Boolean.TRUE;
            }
            
            // Extract graph ID
            String cloudGraphId = remainder[0];
            LOG.log(Level.INFO, "Opening cloud graph with ID {0}", cloudGraphId);
            
            try {
                spec = new CloudGraph(GraphID.parse(cloudGraphId), null, editable);
            } catch (Exception ex) {
                LOG.log(Level.WARNING, "Cloud graph ID incorrect format {0}", cloudGraphId);
                // An unparsable ID returns null, so nothing is opened.
                return spec;
            }
            
            // Extract version
            if(remainder.length > 1) {
                try {
                    // The query is re-read through URI rather than from remainder[1];
                    // "x=1&versionId=42" gives the version "42".
                    URI uri = new URI(url);
                    String queryParam = uri.getQuery();
                    Pattern pattern = Pattern.compile("versionId=([^&]+)");
                    Matcher matcher = pattern.matcher(queryParam);

                    if (matcher.find()) {
                        version = matcher.group(1);
                    }else{
                        LOG.log(Level.WARNING, "Invalid URL param for cloud graph with ID {0}: {1}", new Object[]{cloudGraphId, remainder[1]});
                    }
                } catch (URISyntaxException ex) {
                    LOG.log(Level.WARNING, "Invalid URI format for cloud graph with ID {0}: {1}", new Object[]{cloudGraphId, url});
                }
                
                // Reached even when no version was found, in which case the version is set to
                // null.
                spec.setVersion(version);
            }
        }
        return spec;
    }

    private static void openCloudGraph(CloudGraph spec) {

        // SystemAction.get returns the shared instance, so these setters must run immediately
        // before actionPerformed.
        OpenFromCloudAction action = SystemAction.get(OpenFromCloudAction.class);
        action.setCloudGraphId(spec.getCloudGraphId().toString());
        action.setCloudGraphVersion(spec.getVersion());
        action.setEditable(spec.isEditable());
        action.actionPerformed(null);
    }
}
