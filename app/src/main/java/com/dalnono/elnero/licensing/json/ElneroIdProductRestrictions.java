package com.dalnono.elnero.licensing.json;

import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseProductPlanAttributes;
import com.dalnono.elnero.licensing.mode.LicenseMode;

import java.util.List;

/**
 * The limits and permissions of an Elnero ID licence, read from the attributes of its product
 * plan. Permissions need a valid licence and an attribute that grants them; a missing limit falls
 * back to the free limit.
 */
public class ElneroIdProductRestrictions {

    private static JsonLicenseProductPlanAttributes getAttributes(LicenseMode mode) {
        // The plan is read only in Elnero ID mode. Null means there are no plan attributes: use
        // the free defaults.
        if (!mode.isElneroIdMode() || mode.getElneroIdLicense().getProductPlan() == null) {
            return null;
        }
        return mode.getElneroIdLicense().getProductPlan().getAttributes();
    }

    private static boolean isGranted(LicenseMode mode, Boolean attribute) {
        // A null attribute is not granted, and neither is any attribute of an invalid (for example
        // expired) licence.
        return mode.isElneroIdValid() && Boolean.TRUE.equals(attribute);
    }

    public static boolean isTransformRunAllowed(LicenseMode mode) {
        JsonLicenseProductPlanAttributes attributes = getAttributes(mode);
        return attributes != null && isGranted(mode, attributes.getTransformRunAllowed());
    }

    public static boolean showHubAllowed(LicenseMode mode) {
        // Needs only a valid licence, no plan attribute.
        return mode.isElneroIdValid();
    }

    public static boolean localTransformAllowed(LicenseMode mode) {
        JsonLicenseProductPlanAttributes attributes = getAttributes(mode);
        return attributes != null && isGranted(mode, attributes.getLocalTransformAllowed());
    }

    public static boolean allowInternalHubItem(LicenseMode mode) {
        JsonLicenseProductPlanAttributes attributes = getAttributes(mode);
        return attributes != null && isGranted(mode, attributes.getAllowInternalHubItem());
    }

    /**
     * An internal (custom) hub item's URL: any where the plan allows internal items, else only the
     * URLs a free mode may reach.
     */
    public static boolean internalUrlAllowed(LicenseMode mode, String url) {
        // Otherwise falls back to the free-mode URL rules, offline, at the same snapshot time as
        // the given mode.
        return allowInternalHubItem(mode)
                || LicenseFeatures.isUrlAllowed(LicenseMode.ofFreeOnline(mode.getSnapshotTimeMillis(), false), url);
    }

    public static boolean allowPrivateOtherCollaboration(LicenseMode mode) {
        JsonLicenseProductPlanAttributes attributes = getAttributes(mode);
        return attributes != null && isGranted(mode, attributes.getAllowCollaboration());
    }

    public static boolean allowCommercial(LicenseMode mode) {
        JsonLicenseProductPlanAttributes attributes = getAttributes(mode);
        return attributes != null && isGranted(mode, attributes.getAllowCommercial());
    }

    public static int getGraphSizeLimit(LicenseMode mode) {
        JsonLicenseProductPlanAttributes attributes = getAttributes(mode);
        // A plan's limit applies even when the licence is not valid; only a missing plan gives the
        // free limit.
        return attributes != null ? attributes.getEntitiesOnGraphLimit() : LicenseFeatures.FREE_GRAPH_SIZE_LIMIT;
    }

    /**
     * A large graph plan sets no entities-on-graph limit, like the XL and One licences; a plan
     * with any limit is not one.
     */
    public static boolean isLargeGraph(LicenseMode mode) {
        JsonLicenseProductPlanAttributes attributes = getAttributes(mode);
        // Integer.MAX_VALUE is the plan's "no limit" value; any smaller limit is not large.
        return attributes != null && mode.isElneroIdValid() && attributes.getEntitiesOnGraphLimit() == Integer.MAX_VALUE;
    }

    /**
     * A plan whose graph size limit is no larger than the free one is probably a free plan.
     */
    public static boolean isProbablyFree(LicenseMode mode) {
        // Modes without a plan get the free limit, so they are always probably free; a limit equal
        // to the free one counts too.
        return getGraphSizeLimit(mode) <= LicenseFeatures.FREE_GRAPH_SIZE_LIMIT;
    }

    public static int getPasteLimit(LicenseMode mode) {
        JsonLicenseProductPlanAttributes attributes = getAttributes(mode);
        return attributes != null ? attributes.getPasteLimit() : LicenseFeatures.FREE_PASTE_LIMIT;
    }

    public static int getSelectedEntitiesToRun(LicenseMode mode) {
        JsonLicenseProductPlanAttributes attributes = getAttributes(mode);
        return attributes != null ? attributes.getSelectedEntitiesToRun() : LicenseFeatures.FREE_ENTITIES_TO_RUN;
    }

    public static int[] getTransformSliderValues(LicenseMode mode) {
        JsonLicenseProductPlanAttributes attributes = getAttributes(mode);
        List<Integer> values = attributes != null ? attributes.getTransformSliderValues() : null;
        // A missing or empty plan list gives the free values.
        if (values == null || values.isEmpty()) {
            return LicenseFeatures.FREE_SLIDER_VALUES;
        }
        // A new array on each call.
        return values.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * The largest value the plan's slider offers.
     */
    public static int getPlanMaxResultsPerTransformLimit(LicenseMode mode) {
        int[] values = getTransformSliderValues(mode);
        // The last entry is taken as the largest, so slider values are expected in ascending
        // order.
        return values[values.length - 1];
    }

    public static int getDefaultSliderIndex(LicenseMode mode) {
        JsonLicenseProductPlanAttributes attributes = getAttributes(mode);
        Integer index = attributes != null ? attributes.getDefaultSliderIndex() : null;
        // A missing index gives the default.
        return index != null ? index : LicenseFeatures.DEFAULT_SLIDER_INDEX;
    }

    public static boolean isTransformSliderEnabled(LicenseMode mode) {
        JsonLicenseProductPlanAttributes attributes = getAttributes(mode);
        // Unlike the permissions, this needs no valid licence, only the attribute.
        return attributes != null && Boolean.TRUE.equals(attributes.getTransformSliderEnabled());
    }

    public static String getTitleBarColor(LicenseMode mode) {
        JsonLicenseProductPlanAttributes attributes = getAttributes(mode);
        // Null without Elnero ID plan attributes.
        return attributes != null ? attributes.getTitleBarColor() : null;
    }

    public static String getProductPlanPricingPlan(LicenseMode mode) {
        // Null outside Elnero ID mode or when the licence has no plan.
        return mode.isElneroIdMode() && mode.getElneroIdLicense().getProductPlan() != null
                ? mode.getElneroIdLicense().getProductPlan().getPricingPlan() : null;
    }

    public static String getProductPlanTextId(LicenseMode mode) {
        return mode.isElneroIdMode() && mode.getElneroIdLicense().getProductPlan() != null
                ? mode.getElneroIdLicense().getProductPlan().getTextId() : null;
    }
}
