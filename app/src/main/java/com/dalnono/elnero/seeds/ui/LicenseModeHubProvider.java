/*
 * Builds the hub's seed catalogue from one of two sources chosen by licence mode. One source is an
 * XML document fetched with the licence API key and parsed by HubSeedReader. The other is two JSON
 * documents, items and then tag/badge filters, fetched with a cloud access token and merged by
 * translate. Test switches can replace each fetch with local content, and every path ends in
 * hubSeedsValid. Failures are logged and, like a missing key or login, yield null instead of an
 * exception, so callers must handle a null HubSeeds.
 */
package com.dalnono.elnero.seeds.ui;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.licensing.ApiKeyProvider;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.rest.LicenseRestClient;
import com.dalnono.elnero.seeds.api.HubSeedBadge;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedHelp;
import com.dalnono.elnero.seeds.api.HubSeedIcon;
import com.dalnono.elnero.seeds.api.HubSeedPricing;
import com.dalnono.elnero.seeds.api.HubSeedProvider;
import com.dalnono.elnero.seeds.api.HubSeedRegistration;
import com.dalnono.elnero.seeds.api.HubSeedTag;
import com.dalnono.elnero.seeds.api.HubSeedTagType;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.json.JsonHubBadge;
import com.dalnono.elnero.seeds.api.json.JsonHubFiltersResponse;
import com.dalnono.elnero.seeds.api.json.JsonHubInput;
import com.dalnono.elnero.seeds.api.json.JsonHubItem;
import com.dalnono.elnero.seeds.api.json.JsonHubResponse;
import com.dalnono.elnero.seeds.api.json.JsonHubTag;
import com.dalnono.elnero.seeds.api.json.JsonHubUrl;
import com.dalnono.elnero.seeds.api.registry.HubProvider;
import com.dalnono.elnero.seeds.api.serialize.HubSeedReader;
import com.dalnono.elnero.seeds.api.test.TestHubJson;
import com.dalnono.elnero.seeds.api.test.TestHubXml;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformListInputDescriptor;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.Version;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the Data Hub seed list, either as XML fetched with the licence API key or as JSON from two
 * cloud endpoints (items and filters) fetched with a Elnero ID access token.
 */
public class LicenseModeHubProvider extends HubProvider {
    private static final Logger LOG = Logger.getLogger(LicenseModeHubProvider.class.getName());

    /**
     * One Jackson mapper is reused for every JSON read made by this instance, on the test and
     * network paths alike.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Applied to both the connect timeout and the read timeout of each request built in
     * createHttpAgent, so a stalled connect or a stalled read each fails after 20 000 ms.
     */
    private final int timeoutMillis = 20 * 1000; // 20 seconds

    /**
     * Returns null, not an empty catalogue, when the mode needs the cloud login and the user is
     * not authorized; no fetch is attempted in that case.
     */
    @Override
    public HubSeeds getHubSeeds() {
        LOG.info("Loading Elnero Data Hub");
        CloudAuth cloudAuth = CloudAuth.getDefault();

        // The mode decides the source: when it is neither free online nor Elnero ID, the hub comes
        // from XML; otherwise it comes from JSON, and only after a cloud login.
        LicenseMode mode = LicenseManager.getInstance().getLicenseMode(false);

        if (!mode.isFreeOnlineMode() && !mode.isElneroIdMode()) {
            return getHubFromXml();
        } else {
            if (cloudAuth.isAuthorized()) {
                return getHubFromJson(cloudAuth);
            }
            return null;
        }
    }

    /**
     * Runs only when an API key is present; with none, the Optional is empty and null is returned
     * without anything being logged. The test switch replaces only the fetch, so test XML is
     * parsed and validated exactly like fetched XML.
     */
    private HubSeeds getHubFromXml() {
        return ApiKeyProvider.get()
                .map(apiKey -> {
                    HubSeeds hubSeeds = null;
                    try {
                        String xml;
                        if (TestHubXml.isEnabled()) {
                            xml = TestHubXml.loadXml();
                        } else {
                            xml = LicenseRestClient.fetchHubResponse(apiKey);
                        }
                        // The raw XML is logged only on dev builds, and only at FINE level.
                        if(Version.getCurrent().isDevBuild()) { LOG.fine(xml); }

                        HubSeedReader reader = new HubSeedReader();
                        hubSeeds = reader.read(xml);

                        hubSeedsValid(hubSeeds);
                    } catch (Exception ex) {
                        // Any failure in fetch, parse or validation is logged and turned into null
                        // rather than passed up to getHubSeeds.
                        NormalException.logStackTrace(ex);
                        hubSeeds = null;
                    }

                    return hubSeeds;
                })
                .orElse(null);
    }

    /**
     * Checks the seeds in order and throws on the first one that breaks a rule: a null name, or no
     * granted URL together with no restriction reason. A seed with zero URLs is accepted only when
     * it carries a restriction reason. Every caller catches the IOException and drops the whole
     * catalogue, so one bad seed hides all seeds.
     */
    private void hubSeedsValid(HubSeeds hubSeeds) throws IOException {
        for (HubSeedDescriptor descriptor : hubSeeds.getSeeds()) {
            if (descriptor.getName() == null) {
                throw new IOException("Seed must have a unique name. Display name: " + descriptor.getDisplayName());
            }
            if (descriptor.getGrantedHubSeedUrls().isEmpty() && descriptor.getRestrictionReason() == null) {
                throw new IOException("Seed must have either a URL or a restriction reason. Display name: " + descriptor.getDisplayName());
            }
        }
    }


    /**
     * A result needs both documents: items first, then filters. If either request returns a code
     * other than 200, a warning is logged and null is returned. The items are held until the
     * filters arrive because translate resolves tag and badge ids against the filters document.
     */
    private HubSeeds getHubFromJson(CloudAuth cloudAuth) {

        boolean isDevBuild = Version.getCurrent().isDevBuild();

        HubSeeds ret = null;

        // Test mode reads both documents locally and never asks cloudAuth for an access token.
        if (TestHubJson.isEnabled()) {
            try {
                String hubJson = TestHubJson.loadHubJson();
                if(isDevBuild) { LOG.fine(hubJson); }
                JsonHubResponse hubResponse = mapper.readValue(hubJson, JsonHubResponse.class);
                // A missing item, tag or badge list is treated as empty, so translate never
                // receives a null list.
                List<JsonHubItem> hubItems = Optional.ofNullable(hubResponse.geHubItems()).orElse(Collections.emptyList());

                String hubFiltersJson = TestHubJson.loadHubFiltersJson();
                JsonHubFiltersResponse hubFiltersResponse = mapper.readValue(hubFiltersJson, JsonHubFiltersResponse.class);
                List<JsonHubTag> tagsResponse = Optional.ofNullable(hubFiltersResponse.getTags()).orElse(Collections.emptyList());
                List<JsonHubBadge> badgesResponse = Optional.ofNullable(hubFiltersResponse.getBadges()).orElse(Collections.emptyList());
                ret = translate(hubItems, tagsResponse, badgesResponse);

                hubSeedsValid(ret);

            } catch (Exception ex) {
                NormalException.logStackTrace(ex);
                ret = null;
            }

        } else {
            try {

                // Asks for restricted items too, limited to desktop-client visibility and sorted
                // ascending by the sort field. A single page of up to 1,000,000 items is
                // requested, so no paging follows.
                HttpAgent httpAgent = createHttpAgent(cloudAuth, ElneroUrl.getCurrent().getLicenseHubJson() + "?includeRestricted=true&platformVisibility=DESKTOP_CLIENT&sort=sort%2Casc&page=0&size=1000000");
                httpAgent.doGet();
                int responseCode = httpAgent.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String hubJson = httpAgent.getContentAsString();
                    if(isDevBuild) { LOG.fine(hubJson); }
                    JsonHubResponse hubResponse = mapper.readValue(hubJson, JsonHubResponse.class);
                    List<JsonHubItem> hubItems = Optional.ofNullable(hubResponse.geHubItems()).orElse(Collections.emptyList());
                    // The filter stage has its own catch, so a failure there, including a
                    // validation failure after translate, resets ret to null. The outer catch
                    // covers the item request and its parsing.
                    try {
                        // Requests tags ordered by tag type and badges ordered by value; translate
                        // keeps tag types in the order the tags arrive.
                        httpAgent = createHttpAgent(cloudAuth, ElneroUrl.getCurrent().getLicenseHubFilterJson() + "?orderTagsBy=tagType&orderBadgesBy=value");
                        httpAgent.doGet();
                        responseCode = httpAgent.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            hubJson = httpAgent.getContentAsString();
                            if(isDevBuild) { LOG.fine(hubJson); }
                            JsonHubFiltersResponse hubFiltersResponse = mapper.readValue(hubJson, JsonHubFiltersResponse.class);
                            List<JsonHubTag> tagsResponse = Optional.ofNullable(hubFiltersResponse.getTags()).orElse(Collections.emptyList());
                            List<JsonHubBadge> badgesResponse = Optional.ofNullable(hubFiltersResponse.getBadges()).orElse(Collections.emptyList());
                            ret = translate(hubItems, tagsResponse, badgesResponse);

                            hubSeedsValid(ret);

                        } else {
                            LOG.log(Level.WARNING, "Hub filter request returned response code {0}", responseCode);
                        }
                    } catch (Exception ex) {
                        NormalException.logStackTrace(ex);
                        ret = null;
                    }
                } else {
                    LOG.log(Level.WARNING, "Hub request returned response code {0}", responseCode);
                }

            } catch (Exception ex) {
                NormalException.logStackTrace(ex);
            }
        }

        return ret;
    }

    /**
     * Static and package-visible, so it can run on already-parsed lists with no network access.
     * Each item becomes one descriptor. Tag and badge ids are looked up by scanning the filter
     * lists, so an id with no match is dropped silently and an id matching two entries yields two.
     * Descriptors are then sorted by their natural order. Tag types come from the tags list, not
     * the items, so a type appears even if no item uses it.
     */
    static HubSeeds translate(List<JsonHubItem> jsonHubItems, List<JsonHubTag> tagsResponse, List<JsonHubBadge> badgesResponse) {
        List<HubSeedDescriptor> hubSeedDescriptors = new ArrayList<>();
        for (JsonHubItem jsonHubItem : jsonHubItems) {
            HubSeedDescriptor descriptor = new HubSeedDescriptor();
            descriptor.setDescription(jsonHubItem.getDescription());
            descriptor.setDetails(jsonHubItem.getDetails());
            descriptor.setDisplayName(jsonHubItem.getDisplay());
            descriptor.setPreInstall(jsonHubItem.getPreInstall());
            descriptor.setId(jsonHubItem.getId());
            descriptor.setName(jsonHubItem.getName());
            descriptor.setPos(jsonHubItem.getSort());
            descriptor.setRestrictionReason(jsonHubItem.getRestrictedInformation());
            String timestamp = jsonHubItem.getUpdatedAt();
            // A missing updatedAt gives 0. Only whole seconds are kept: epoch second 1,700,000,000
            // plus 0.9 s becomes 1,700,000,000,000 ms. Instant.parse throws on unparseable text,
            // which aborts the whole translation.
            long epochMillis = 0;
            if (timestamp != null) {
                Instant instant = Instant.parse(timestamp);
                if (instant != null) {
                    long epochSec = instant.getEpochSecond();
                    epochMillis = 1000 * epochSec;
                }
            }
            descriptor.setModified(epochMillis);

            List<HubSeedUrl> urlList = new ArrayList<>();

            for (String url : jsonHubItem.getGrantedSeedUrls()) {
                HubSeedUrl hubSeedUrl = new HubSeedUrl(url);
                urlList.add(hubSeedUrl);
            }
            descriptor.setGrantedHubSeedUrls(urlList);

            // One help object is set on every descriptor even when no help URL is found, so the
            // help is non-null but its URLs may be null.
            HubSeedHelp hubSeedHelp = new HubSeedHelp();
            for (JsonHubUrl jsonHubUrl : jsonHubItem.getUrls()) {
                // URL types are matched exactly and case-sensitively, and unknown types are
                // ignored. A later entry of the same type overwrites an earlier one; for example,
                // two IMAGE_ICON entries leave the second icon.
                String urlType = jsonHubUrl.getUrlType();
                if (urlType.equals("IMAGE_ICON")) {
                    HubSeedIcon hubSeedIcon = new HubSeedIcon();
                    hubSeedIcon.setUrl(jsonHubUrl.getUrl());
                    descriptor.setIcon(hubSeedIcon);
                } else if (urlType.equals("IMAGE_PREVIEW")) {
                    descriptor.setPreviewImageUrl(jsonHubUrl.getUrl());
                } else if (urlType.equals("HELP_MACHINE")) {
                    hubSeedHelp.setMachineUrl(jsonHubUrl.getUrl());
                } else if (urlType.equals("HELP_TRANSFORM")) {
                    hubSeedHelp.setTransformUrl(jsonHubUrl.getUrl());
                } else if (urlType.equals("PRICING")) {
                    HubSeedPricing hubSeedPricing = new HubSeedPricing();
                    hubSeedPricing.setWebsite(jsonHubUrl.getUrl());
                    descriptor.setPricing(hubSeedPricing);
                } else if (urlType.equals("REGISTRATION")) {
                    HubSeedRegistration hubSeedRegistration = new HubSeedRegistration();
                    hubSeedRegistration.setWebsite(jsonHubUrl.getUrl());
                    descriptor.setRegistration(hubSeedRegistration);
                }
            }
            descriptor.setHelp(hubSeedHelp);

            List<HubSeedTag> tagList = new ArrayList<>();
            for (String tagId : jsonHubItem.getTagIds()) {
                for (JsonHubTag hubTag : tagsResponse) {
                    if (tagId.equals(hubTag.getId())) {
                        // A tag without a type is filed under "Default", the same fallback used
                        // when the tag type list is built below, so tags and types stay in step.
                        String hubTagType = Optional.ofNullable(hubTag.getTagType()).orElse("Default");
                        HubSeedTag hubSeedTag = new HubSeedTag(hubTagType, hubTag.getValue());
                        tagList.add(hubSeedTag);
                    }
                }
            }
            descriptor.setTags(tagList);

            List<HubSeedBadge> badgeList = new ArrayList<>();
            for (String badgeId : jsonHubItem.getBadgeIds()) {
                HubSeedBadge hubSeedBadge = new HubSeedBadge();
                // The badge takes its colours, location and value from the filter entry whose id
                // matches.
                for (JsonHubBadge hubBadge : badgesResponse) {
                    if (badgeId.equals(hubBadge.getId())) {
                        hubSeedBadge.setBgColor(hubBadge.getBgColor());
                        hubSeedBadge.setFgColor(hubBadge.getFgColor());
                        hubSeedBadge.setLocation(hubBadge.getLocation());
                        hubSeedBadge.setValue(hubBadge.getValue());
                        badgeList.add(hubSeedBadge);
                    }
                }
            }
            descriptor.setBadges(badgeList);

            // Provider details are copied only when the item has a provider; otherwise the
            // descriptor's provider is left unset.
            if (jsonHubItem.getProvider() != null) {
                HubSeedProvider hubSeedProvider = new HubSeedProvider();
                hubSeedProvider.setName(jsonHubItem.getProvider().getName());
                hubSeedProvider.setWebsite(jsonHubItem.getProvider().getWebsite());
                hubSeedProvider.setEmail(jsonHubItem.getProvider().getEmail());
                hubSeedProvider.setPhone(jsonHubItem.getProvider().getPhone());
                descriptor.setProvider(hubSeedProvider);
            }

            // Each input is mapped field for field to a transform input descriptor, keeping the
            // input order.
            List<TransformListInputDescriptor> hubInputs = new ArrayList<>();
            for (JsonHubInput input : jsonHubItem.getInputs()) {
                TransformListInputDescriptor hubInput = new TransformListInputDescriptor();
                hubInput.setAuth(input.isAuth());
                hubInput.setDisplayName(input.getDisplayName());
                hubInput.setName(input.getName());
                hubInput.setOptional(input.isOptional());
                hubInput.setTypeName(input.getType());
                hubInputs.add(hubInput);
            }
            descriptor.setTransformInputs(hubInputs);

            hubSeedDescriptors.add(descriptor);
        }
        Collections.sort(hubSeedDescriptors);

        // The LinkedHashMap keeps each tag type in order of first appearance and ignores repeats.
        // For tags typed A, null, A the result is A then Default, each with a display name equal
        // to its type.
        Map<String, HubSeedTagType> tagTypeMap = new LinkedHashMap<>();
        for (JsonHubTag hubTag : tagsResponse) {
            String tagType = Optional.ofNullable(hubTag.getTagType()).orElse("Default");
            if (tagTypeMap.get(tagType) == null) {
                HubSeedTagType seedTagType = new HubSeedTagType(tagType, tagType);
                tagTypeMap.put(tagType, seedTagType);
            }
        }
        // Dev builds only: each granted URL is compared lower-cased across all descriptors. Every
        // clash is logged with the display name of the item that first held the URL, and the
        // exception is thrown only after all clashes are logged. Callers catch it and return null.
        if(Version.getCurrent().isDevBuild()) {
            boolean duplicateUrls = false;
            Map<String, String> urlNameMap = new HashMap<>();
            for(HubSeedDescriptor desc : hubSeedDescriptors) {
                for(HubSeedUrl url : desc.getGrantedHubSeedUrls()) {
                    String lowerCaseUrl = url.getUrl().toLowerCase();
                    String displayName = urlNameMap.get(lowerCaseUrl);
                    if(displayName == null) {
                        urlNameMap.put(lowerCaseUrl, desc.getDisplayName());
                    } else {
                        LOG.log(Level.WARNING, "URL {0} already in hub item {1}", new Object[]{lowerCaseUrl, displayName});
                        duplicateUrls = true;
                    }
                }
            }
            if(duplicateUrls) {
                throw new IllegalStateException("Multiple hub items contain the same URL");
            }
        }

        return new HubSeeds(hubSeedDescriptors, new ArrayList<>(tagTypeMap.values()));
    }

    /**
     * Throws IOException before any connection is made when the login has no access token, so both
     * JSON requests need a live token. The token is read again for each agent, so the items
     * request and the filters request each use the token current at that moment.
     */
    private HttpAgent createHttpAgent(CloudAuth cloudAuth, String url) throws Exception {
        String accessToken = cloudAuth.getAccessTokenString();
        if (accessToken == null) {
            throw new IOException("Access token missing for Elnero ID login");
        }

        URL urlObj = new URL(url);
        HttpAgent httpAgent = new HttpAgent(urlObj);
        httpAgent.setConnectTimeout(timeoutMillis);
        httpAgent.setReadTimeout(timeoutMillis);
        httpAgent.setAccessToken(accessToken);
        return httpAgent;
    }
}
