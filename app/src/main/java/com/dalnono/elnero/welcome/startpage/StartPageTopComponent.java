/*
 * Shows a remote start page inside an embedded HTML panel, with a spinner while it loads and a
 * message if it fails. componentOpened builds the page URL from the licence mode, OS, capability
 * and API key or cloud-auth subject, then loads it through a fresh StartPageRenderContext that
 * reports back to this component as its listener. onSuccess and onError swap the spinner in the
 * shared center panel for either the HTML panel or a status label. On success, small pixel sizes
 * in the loaded source may be enlarged and the page re-rendered. That step reads _renderContext,
 * so it depends on componentOpened having run first.
 */
package com.dalnono.elnero.welcome.startpage;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.licensing.ApiKeyProvider;
import com.dalnono.elnero.licensing.Capability;
import com.dalnono.elnero.licensing.CapabilityValidity;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.Version;
import com.dalnono.elnero.util.ui.BusySpinnerPanel;
import com.dalnono.elnero.util.ui.fonts.FontUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.keycloak.representations.AccessToken;
import org.lobobrowser.html.gui.HtmlPanel;
import org.lobobrowser.html.test.SimpleUserAgentContext;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

public final class StartPageTopComponent extends TopComponent implements HtmlRenderListener {
    private static final Logger LOG = Logger.getLogger(StartPageTopComponent.class.getName());
    private static final Logger _cobraLogger = Logger.getLogger("org.lobobrowser");
    private final HtmlPanel _htmlPanel;
    /**
     * Stays null until the first componentOpened and is replaced on every later call, so it always
     * refers to the most recent load.
     */
    private StartPageRenderContext _renderContext;
    private final JLabel _statusLabel;
    private final JPanel _centerPanel;
    /**
     * Created once and reused as the loading placeholder on every reload.
     */
    private final BusySpinnerPanel _busyPanel = new BusySpinnerPanel();

    public StartPageTopComponent() {
        this.initComponents();
        this.setName(NbBundle.getMessage(StartPageTopComponent.class, "CTL_StartPageTopComponent"));
        this.setToolTipText(NbBundle.getMessage(StartPageTopComponent.class, "HINT_StartPageTopComponent"));
        // Sets the level on the shared "org.lobobrowser" logger for the whole JVM, which quiets
        // the HTML renderer's own messages below WARNING.
        _cobraLogger.setLevel(Level.WARNING);

        // UIDefaults.getColor returns null when the key is missing, and a null background makes a
        // Swing component inherit its parent's colour.
        Color bg = UIManager.getLookAndFeelDefaults().getColor("home-main-bg");
        setBackground(bg);
        _centerPanel = new JPanel(new BorderLayout());
        _centerPanel.setBackground(bg);
        _htmlPanel = new HtmlPanel();
        _htmlPanel.setBackground(bg);
        _statusLabel = new JLabel();
        _statusLabel.setForeground(UIManager.getLookAndFeelDefaults().getColor("7-description-foreground"));
        _statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        _statusLabel.setVerticalAlignment(SwingConstants.CENTER);
        // Only the center panel is added directly; the spinner, HTML panel and status label are
        // swapped into it later.
        add(_centerPanel);
    }

    private void initComponents() {
        this.setLayout(new BorderLayout());
    }

    /**
     * Each call builds a fresh render context; the old one is unregistered first so its late
     * callbacks cannot swap the panel contents.
     */
    public void componentOpened() {
        // The URL is built outside the try, so an exception thrown while building it propagates
        // out of componentOpened instead of showing the error label.
        String url = this.getStartPageURL();
        // keep the API key out of the log
        LOG.log(Level.FINE, "Start Page URL: {0}", url.replaceAll("apiKey=[^&]*", "apiKey=***"));

        try {
            _centerPanel.removeAll();
            // The spinner shows until onSuccess or onError replaces it.
            _centerPanel.add(_busyPanel);
            if (_renderContext != null) {
                _renderContext.removeListener(this);
            }
            SimpleUserAgentContext context = new AllowDalnonoScriptsUserAgentContext();
            _renderContext = new StartPageRenderContext(_htmlPanel, context);
            _renderContext.addListener(this);
            _renderContext.showURL(url);
        } catch (MalformedURLException ex) {
            // A bad URL gets the same "could not connect" label as a failed load, and its stack
            // trace is also reported.
            this.onError(ex);
            Exceptions.printStackTrace(ex);
        }

    }

    /**
     * Only a fixed version marker is written; no page or licence state is persisted.
     */
    void writeProperties(Properties properties) {
        properties.setProperty("version", "1.0");
    }

    /**
     * Ignores the stored properties, so nothing is restored from them.
     */
    void readProperties(Properties properties) {
    }

    @Override
    public void onError(Exception ex) {
        // Runs after a failed synchronous load in the render context, or directly from
        // componentOpened when the URL is malformed.
        _statusLabel.setText("<html><center>Could not connect to the Elnero site.<br>Please check your network and proxy settings.</center></html>");
        _centerPanel.removeAll();
        _centerPanel.add(_statusLabel);
        revalidate();
        repaint();
    }

    @Override
    public void onSuccess() {
        // The HTML panel goes in before the font adjustment, so any re-render happens in the panel
        // that is already shown.
        _centerPanel.removeAll();
        _centerPanel.add(_htmlPanel);
        increaseFontSizeIfNeeded();
        revalidate();
        repaint();
    }

    /**
     * Adds FontUtils.getSizeDiff() to every pixel value below 40 and re-renders; e.g. with a diff
     * of 2, "14px" becomes "16px". Values of 40px and above are left alone as layout sizes.
     */
    private void increaseFontSizeIfNeeded() {
        String html = _renderContext.getSourceCode();
        int sizeDiff = FontUtils.getSizeDiff();
        // Without a source, or with a size difference of zero or less, the page is left exactly as
        // loaded.
        if (html != null && sizeDiff > 0) {
            boolean fontSizeFound = false;
            String pixels = "px";
            Pattern pattern = Pattern.compile("\\d+" + pixels);
            Matcher matcher = pattern.matcher(html);
            StringBuffer result = new StringBuffer();

            while (matcher.find()) {
                try {
                    String group = matcher.group();
                    // A digit run too long for an int makes parseInt throw; the catch skips that
                    // match, and its text is still copied unchanged by the next appendReplacement
                    // or by appendTail.
                    Integer size = Integer.parseInt(group.replace(pixels, ""));
                    if (size < 40) {
                        fontSizeFound = true;
                        // appendReplacement rewrites exactly the match just found.
                        matcher.appendReplacement(result, (size + sizeDiff) + pixels);
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            }
            // Copies everything after the last replaced match, including values of 40px and above
            // that were never rewritten.
            matcher.appendTail(result);
            html = result.toString();

            if (fontSizeFound) {
                // Re-renders only when at least one value changed, using a freshly built
                // start-page URL as the base.
                _htmlPanel.setHtml(html, getStartPageURL(), _renderContext);
            }
        }
    }

    /**
     * Builds the news-splash URL with client details as query parameters; every value is
     * URL-encoded, and empty strings are sent when no capability, key or subject is known.
     */
    private String getStartPageURL() {
        LicenseManager licMan = LicenseManager.getDefault();
        LicenseMode licMode = licMan.getLicenseMode(false);
        
        CapabilityValidity capabilityValidity = licMode.getCapabilityValidity();
        // In Elnero ID mode the capability comes from the Elnero ID licence instead.
        if(licMode.isElneroIdMode()) {
            capabilityValidity = licMode.getElneroIdCapabilityValidity();
        }
        
        String branding = licMan.getBranding(licMode);

        String osName = System.getProperty("os.name");
        String osVersion = System.getProperty("os.version");
        String capabilityStr = "";
        String subscriptionPlan = "";
        // Resolved in every mode, but only sent in the branch that is neither free-online nor
        // Elnero ID.
        String apiKey = (String) ApiKeyProvider.get(licMode).orElse("");
        // With no capability, both capability and subscriptionPlan are sent as empty parameters.
        if(capabilityValidity != null) {
            Capability capability = capabilityValidity.getCapability();
            capabilityStr = Integer.toString(capability.getTypeCode());
            subscriptionPlan = capability.getSubscriptionPlan();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ElneroUrl.getCurrent().getNewsSplash());

        if(licMode.isElneroIdMode()) {
            String pricingPlan = ElneroIdProductRestrictions.getProductPlanPricingPlan(licMode);
            String productPlanId = ElneroIdProductRestrictions.getProductPlanTextId(licMode);
            Version.getCurrent().appendToUrl(sb, pricingPlan, pricingPlan, productPlanId);      //when logged in with Elnero ID, put pricingPlan into branding and plan
            subscriptionPlan = pricingPlan; // to be used also in URL param
        } else {
            Version.getCurrent().appendToUrl(sb, branding);
        }
        
        // Spaces become plus signs under URLEncoder, so an OS name of "Windows 10" is sent as
        // "osName=Windows+10".
        sb.append("&osName=").append(encode(osName));
        sb.append("&osVersion=").append(encode(osVersion));
        sb.append("&capability=").append(encode(capabilityStr));
        sb.append("&subscriptionPlan=").append(encode(subscriptionPlan));

        // Either apiKey or subject is sent, never both; subject stays empty when cloud auth is not
        // authorized or has no token.
        if(!licMode.isFreeOnlineMode() && !licMode.isElneroIdMode()) {
            sb.append("&apiKey=").append(encode(apiKey));
        } else {
            String subject = "";
            if(!CloudAuth.getDefault().isAuthorized()) {
                //ok to have no subject
            } else {
                AccessToken accessToken = CloudAuth.getDefault().getAccessToken();
                if(accessToken != null) {
                    // The subject is the token's subject claim, which identifies the signed-in
                    // user in place of an API key.
                    subject = accessToken.getSubject();
                }
            }
            sb.append("&subject=").append(encode(subject));
        }
        
        String url = sb.toString();
        
        return url;
    }

    /**
     * UTF-8 is always supported, so the unencoded fallback should not occur.
     */
    private String encode(String queryParamValue) {
        try {
            // Encodes the value for use as a query-parameter value; for example "a&b" becomes
            // "a%26b", so it cannot start a new parameter.
            return URLEncoder.encode(queryParamValue, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException ex) {
            Exceptions.printStackTrace(ex);
            return queryParamValue;
        }
    }

    /**
     * The user-agent context for each start-page load; it overrides the proxy lookup and the lists
     * of allowed script sources, functions and events.
     */
    private static class AllowDalnonoScriptsUserAgentContext extends SimpleUserAgentContext {
        private AllowDalnonoScriptsUserAgentContext() {
        }

        /**
         * Returns null from the renderer's proxy lookup in place of any proxy the default context
         * would supply.
         */
        protected Proxy getProxy() {
            return null;
        }

        /**
         * Scripts are allowed only from this URI prefix.
         */
        public String[] getAllowedScriptURIs() {
            return new String[]{"http://www.startpage.example/"};
        }

        /**
         * This and the next two overrides return null in place of arrays of allowed script
         * functions, events and event function calls.
         */
        public String[] getAllowedScriptFunctions() {
            return null;
        }

        public String[] getAllowedScriptEvents() {
            return null;
        }

        public String[] getAllowedScriptEventFuntionCalls() {
            return null;
        }
    }
}
