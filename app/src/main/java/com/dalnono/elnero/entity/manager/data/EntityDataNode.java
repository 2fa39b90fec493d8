/*
 * Palette node for one entity, backed by the spec carried in its data object's EntitySpecCookie.
 * It builds display text, names and icons from that spec, with fallbacks when the spec is absent,
 * and it blocks cut, copy, delete and rename for favourites children.
 */
package com.dalnono.elnero.entity.manager.data;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.manager.palette.FavouriteEntities;
import com.dalnono.elnero.util.ColorUtilities;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.beans.BeanInfo;
import java.util.List;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.nodes.Children;
import org.openide.util.Lookup;
import org.openide.util.datatransfer.PasteType;

public class EntityDataNode extends DataNode {

    public EntityDataNode(DataObject obj, Lookup lookup) {
        super(obj, Children.LEAF, lookup);
    }

    @Override
    public String getDisplayName() {
        // The palette's remove action shows the display name in a plain-text confirmation
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        // Frame 6 is the caller a fixed depth above this method. The length check keeps that index
        // in bounds. When the palette's remove action is the caller, it gets the bare name instead
        // of HTML.
        if (stes != null && stes.length >= 7) {
            StackTraceElement ste = stes[6];
            if (ste.getClassName().equals("org.netbeans.modules.palette.Utils$RemoveItemAction") && ste.getMethodName().equals("actionPerformed")) {
                return getHtmlDisplayName();
            }
        }

        // Colours come from look-and-feel keys and are encoded for use in HTML. The font size is a
        // fresh JLabel's default, minus 2.5, so 13 becomes 10.5px.
        UIDefaults laf = UIManager.getLookAndFeelDefaults();
        String nameFg = ColorUtilities.encode(laf.getColor("palette-item-name-fg"));
        String descriptionFg = ColorUtilities.encode(laf.getColor("palette-item-description-fg"));
        JLabel l = new JLabel();
        int size = l.getFont().getSize();
        String label = "<html>"
                + "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">"
                + "<tr>"
                + "<td style=\"font-size:" + (size - 2.5) + "px;\">&nbsp;<font color=\"" + nameFg + "\"><b>" + getHtmlDisplayName() + "</b></font></td>"
                + "</tr>"
                + "<tr>"
                + "<td style=\"font-size:" + (size - 2.5) + "px; color:" + descriptionFg + "\">&nbsp;" + getShortDescription() + "</font></td>"
                + "</tr>"
                + "</table>"
                + "</html>";

        return label;
    }

    /**
     * Despite the name, this returns the spec's plain display name, or "Missing Entity" when the
     * spec is absent.
     */
    public String getHtmlDisplayName() {
        return getEntitySpec().map(spec -> spec.getDisplayName()).orElse("Missing Entity");
    }

    public String getShortDescription() {
        return getEntitySpec().map(spec -> spec.getDescription()).orElse("");
    }

    @Override
    public String getName() {
        // The node name is the spec's type name, so the favourites check below reads super.getName
        // instead of this override.
        return getEntitySpec().map((spec) -> spec.getTypeName()).orElse("entity.missing");
    }

    @Override
    public Image getIcon(int type) {
        // Both 16x16 icon kinds request 16 pixels and both 32x32 kinds request 32; every other
        // type requests 48. If the spec is missing or gives no icon, the DataNode icon is used.
        int size = 48;
        if(type == BeanInfo.ICON_COLOR_16x16 || type == BeanInfo.ICON_MONO_16x16){
            size = 16;
        }
        else if(type == BeanInfo.ICON_COLOR_32x32 || type == BeanInfo.ICON_MONO_32x32){
            size = 32;
        }
        final int finalSize = size;
        final Image icon =  getEntitySpec().map(spec -> spec.getIcon(finalSize)).orElse(null);
        return icon != null ? icon : super.getIcon(type);
    }

    @Override
    protected void createPasteTypes(Transferable t, List<PasteType> s) {
        super.createPasteTypes(t, s);
    }

    @Override
    public PasteType getDropType(Transferable t, int action, int index) {
        return super.getDropType(t, action, index);
    }

    @Override
    public boolean canCut() {
        // Favourites children refuse this action; other nodes defer to DataNode.
        return isFavouritesEntityNode() ? false : super.canCut();
    }

    @Override
    public boolean canCopy() {
        return isFavouritesEntityNode() ? false : super.canCopy();
    }

    @Override
    public boolean canDestroy() {
        return isFavouritesEntityNode() ? false : super.canDestroy();
    }

    @Override
    public boolean canRename() {
        return isFavouritesEntityNode() ? false : super.canRename();
    }

    private boolean isFavouritesEntityNode() {
        boolean res = false;
        // Uses the DataNode name, not the type name returned by getName above.
        final String name = super.getName();
        if(FavouriteEntities.isFavChild(name)){
            res = true;
        }
        return res;
    }

    /**
     * A null spec from the cookie becomes an empty Optional, which triggers the fallbacks above.
     */
    private Optional<ElneroEntitySpec> getEntitySpec() {
        return Optional.ofNullable(getDataObject().getCookie(EntitySpecCookie.class).getEntitySpec());
    }

}
