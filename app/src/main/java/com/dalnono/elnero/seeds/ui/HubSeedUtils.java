/*
 * Static helpers for hub seed panels. They turn a seed's statistics and modification date into
 * display text, find the badge whose location matches a given string, and resolve badge colors.
 * Missing seeds, statistics, dates or badges lead to an empty string or null instead of an
 * exception. Fonts and colors come from one set of look-and-feel defaults, which is read once when
 * the class loads.
 */
package com.dalnono.elnero.seeds.ui;

import com.dalnono.elnero.seeds.api.HubSeedBadge;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedStatistics;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.UIDefaults;

public class HubSeedUtils {
    /**
     * Formats a day, the full month name and a four-digit year.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMMMM yyyy");
    /**
     * Dates on or before this cutoff produce no modified text at all.
     */
    private static final Date MIN_DATE = new GregorianCalendar(2000, 0, 1).getTime();
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    
    /**
     * Joins the non-empty counts with " | ". For example, 12 transforms and 5 entities give "12
     * Transforms | 5 Entities", 12 transforms and 0 entities give "12 Transforms", and no
     * statistics give "".
     */
    public static String getTxEntityCounts(HubSeedDescriptor seed) {
        String text = "";
        if(seed != null) {
            HubSeedStatistics stats = seed.getStatistics();
            if(stats != null) {
                Integer txCount = stats.getTransformCount();
                Integer entityCount = stats.getEntityCount();
                
                Stream.Builder builder = Stream.builder();
                if(txCount != null && txCount > 0) {
                    builder.add(txCount + " Transforms");
                }
                
                if(entityCount != null && entityCount > 0) {
                    builder.add(entityCount + " Entities");
                }
                
                text = (String) builder.build().collect(Collectors.joining(" | "));
            }
        }
        return text;
    }

    /**
     * Returns "Last modified: " followed by the formatted date, or an empty string when the seed
     * or its date is missing or the date is not after MIN_DATE.
     */
    public static String getDateModifiedText(HubSeedDescriptor seed) {
        String text = "";
        if(seed != null) {
            Date modified = seed.getModified();
            if(modified != null && modified.after(MIN_DATE)) {
                text = "Last modified: " + DATE_FORMAT.format(modified);
            }
        }
        return text;
    }

    /**
     * Returns the first badge whose location equals the given location, ignoring case. It returns
     * null if the seed is null, it has no badges, or none match; a null location never matches.
     */
    public static com.dalnono.elnero.seeds.api.HubSeedBadge getLocationBadge(HubSeedDescriptor seed, String location) {
        HubSeedBadge locationBadge = null;
        if(seed != null) {
            List<HubSeedBadge> badges = seed.getBadges();
            if(badges != null && !badges.isEmpty()) {
                for (HubSeedBadge badge : badges) {
                    if(badgeMatchesLocation(badge, location)) {
                        locationBadge = badge;
                        break;
                    }
                }
            }
        }
        return locationBadge;
    }

    /**
     * Returns whatever Font the look-and-feel defaults hold for the key; UIDefaults gives null
     * when the key is missing or holds something other than a Font.
     */
    public static Font getFontScaled(String key) {
        return LAF.getFont(key);
    }
    
    public static Color getBadgeFgColor(JComponent component, HubSeedBadge badge) {
        // If the badge's foreground code cannot be decoded, the component's own foreground is used
        // instead.
        return getBadgeColor(badge.getFgColor(), () -> component.getForeground());
    }
    
    public static Color getBadgeBgColor(JComponent component, HubSeedBadge badge) {
        // If the background code cannot be decoded, the parent's background is used so the badge
        // blends into its container; a component with no parent uses its own background.
        return getBadgeColor(badge.getBgColor(), () -> component.getParent() != null ? component.getParent().getBackground() : component.getBackground());
    }

    /**
     * First tries Color.decode, which throws for a null or malformed code. If it throws and the
     * code has 9 characters, characters 1 to 6 are read as RGB and 7 to 8 as hexadecimal alpha.
     * For example, "#FF000080" overflows an int in Color.decode, then becomes red with alpha 128.
     * If both attempts fail, the fallback supplier provides the color.
     */
    private static Color getBadgeColor(String code, Supplier<Color> fallback) {
        Color color = null;
        try {
            color = Color.decode(code);
        } catch (Exception ex) {
            // Try "#RRGGBBAA" with an alpha component
            if(code != null && code.length() == 9) {
                try {
                    Color opaque = Color.decode("0x" + code.substring(1, 7));
                    color = new Color(opaque.getRed(), opaque.getGreen(), opaque.getBlue(), Integer.parseInt(code.substring(7, 9), 16));
                } catch (Exception e) {
                }
            }
        }
        
        return Optional.ofNullable(color).orElseGet(fallback);
    }
    
    private static boolean badgeMatchesLocation(HubSeedBadge badge, String location) {
        // A badge with a null location never matches.
        return badge.getLocation() != null && badge.getLocation().equalsIgnoreCase(location);
    }
}
