/*
 * Encodes per-view layout settings as a compact text list and decodes it back. Each
 * LayoutModeSettings becomes a comma-separated triple of view name, short mode code and a 1/0
 * layout-all flag, wrapped in an ls payload by PayloadHelper. read splits the text per ls payload,
 * unwraps each one and parses the triple. shorten and lengthen map between full mode names and the
 * three-letter codes.
 */
package com.dalnono.elnero.collab.graph.serialization;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.session.PayloadHelper;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LayoutModeSerializer
{
    /**
     * These three-letter codes are written in place of the full LayoutMode names, so shorten and
     * lengthen must stay inverse for a round trip to work.
     */
    private static final String SHORT_BLOCK = "blk";
    private static final String SHORT_HIERARCHICAL = "hrl";
    private static final String SHORT_CIRCULAR = "cir";
    private static final String SHORT_ORGANIC = "org";
    private static final String SHORT_INTERACTIVE_ORGANIC = "ior";
    private static final String SHORT_LAYOUT_SETTINGS = "ls";
    
    public LayoutModeSerializer()
    {
    }
    
    public String toString(Collection<LayoutModeSettings> lms)
    {
        StringBuilder sb = new StringBuilder();
        for (LayoutModeSettings lm : lms)
        {
            // Payloads are concatenated with no separator between them, because read splits on the
            // ls element.
            sb.append(PayloadHelper.createPayload(SHORT_LAYOUT_SETTINGS, toString(lm), true));
        }
        return sb.toString();
    }
    
    private String toString(LayoutModeSettings lms)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(lms.getViewName());
        sb.append(",");
        sb.append(shorten(lms.getSettings().getMode().getName()));
        sb.append(",");
        // For example, view Main with hierarchical mode laying out everything yields Main,hrl,1.
        sb.append(lms.getSettings().isLayoutAll() ? "1" : "0");
        return sb.toString();
    }

    public Collection<LayoutModeSettings> read(String text) throws CollaborationException
    {
        List<LayoutModeSettings> lms = new ArrayList<LayoutModeSettings>();
        Collection<String> tokens = PayloadHelper.splitXml(SHORT_LAYOUT_SETTINGS, text);
        for (String token : tokens)
        {
            lms.add(readOne(PayloadHelper.parsePayload(SHORT_LAYOUT_SETTINGS, token, true)));
        }
        return lms;
    }
    
    private LayoutModeSettings readOne(String text) throws CollaborationException
    {
        // String.split drops trailing empty strings, so Main,blk, gives two tokens and is
        // rejected. A view name containing a comma yields more than three tokens and is rejected
        // too.
        String[] tokens = text.split(",");
        LayoutModeSettings lms = null;
        if(tokens.length == 3)
        {
            String viewName = tokens[0];
            LayoutMode mode = LayoutMode.getMode(lengthen(tokens[1]));
            if(mode != null)
            {
                // Any value other than exactly 0 counts as true, so Main,hrl,yes reads as
                // layout-all.
                boolean layoutAll = !"0".equals(tokens[2]);
                lms = new LayoutModeSettings(viewName, new LayoutSettings(layoutAll, mode));
            }
        }
        if(lms == null)
        {
            throw new CollaborationException("Invalid layout mode settings: " + text, true);
        }
        return lms;
    }

    public String shorten(String layoutMode)
    {
        if(LayoutMode.BLOCK.getName().equals(layoutMode))
            return SHORT_BLOCK;
        else if(LayoutMode.HIERARCHICAL.getName().equals(layoutMode))
            return SHORT_HIERARCHICAL;
        else if(LayoutMode.CIRCULAR.getName().equals(layoutMode))
            return SHORT_CIRCULAR;
        else if(LayoutMode.ORGANIC.getName().equals(layoutMode))
            return SHORT_ORGANIC;
        else if(LayoutMode.INTERACTIVE_ORGANIC.getName().equals(layoutMode))
            return SHORT_INTERACTIVE_ORGANIC;
        // Names without a code are written unchanged.
        return layoutMode;
    }
    
    public String lengthen(String layoutMode)
    {
        if(SHORT_BLOCK.equals(layoutMode))
            return LayoutMode.BLOCK.getName();
        else if(SHORT_HIERARCHICAL.equals(layoutMode))
            return LayoutMode.HIERARCHICAL.getName();
        else if(SHORT_CIRCULAR.equals(layoutMode))
            return LayoutMode.CIRCULAR.getName();
        else if(SHORT_ORGANIC.equals(layoutMode))
            return LayoutMode.ORGANIC.getName();
        else if(SHORT_INTERACTIVE_ORGANIC.equals(layoutMode))
            return LayoutMode.INTERACTIVE_ORGANIC.getName();
        // Unknown codes pass through as they are, and readOne rejects the entry when
        // LayoutMode.getMode returns null for them.
        return layoutMode;
    }
}
