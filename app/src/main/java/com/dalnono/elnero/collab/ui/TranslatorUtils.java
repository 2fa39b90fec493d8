/*
 * Converts between comma-separated text and ID lists. fromGuids joins each id's string form with
 * commas. toLinkIDs and toEntityIDs split on commas and parse each piece in order.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TranslatorUtils {
    private TranslatorUtils() {}

    /**
     * An empty collection yields an empty string; ids are appended through their toString.
     */
    public static String fromGuids(Collection<? extends Guid> ids) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for(Guid id : ids) {
            if(isFirst) {
                isFirst = false;
            }
            else {
                sb.append(",");
            }
            sb.append(id);
        }
        return sb.toString();
    }

    public static List<LinkID> toLinkIDs(String text) {
        // split drops trailing empty pieces, so "a,b," gives two pieces. An empty text gives one
        // empty piece that still reaches parse. Pieces are not trimmed, so spaces after commas are
        // passed on.
        String[] split = text.split(",");
        List<LinkID> ids = new ArrayList<>(split.length);
        for (String id : split) {
            ids.add(LinkID.parse(id));
        }
        return ids;
    }
    /**
     * Same splitting rules as toLinkIDs, parsing into EntityID instead.
     */
    public static List<EntityID> toEntityIDs(String text) {
        String[] split = text.split(",");
        List<EntityID> ids = new ArrayList<>(split.length);
        for (String id : split) {
            ids.add(EntityID.parse(id));
        }
        return ids;
    }
}
