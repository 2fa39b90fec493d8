/*
 * Shows a graph link as an edge on the 2D view. It keeps the GraphLink as user data and applies
 * the link's skeleton to set label text, colour and line type. Before a paint pass, onPaintStart
 * can fetch the skeletons of the link realizers in one batch. After that, each realizer's
 * beforePaint looks up its own skeleton and applies it through update. Both steps skip links that
 * the graph wrapper reports as collection-node links. Label text depends on whether the link's
 * spec is the manual spec, on the link's show-label value and on the global ShowLabels settings.
 * The inner LinkLabel writes edited text back into the link's value property.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.bulenkov.iconloader.util.GraphicsUtil;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.GraphLink;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.graph.UserDataHolder;
import com.dalnono.elnero.graph.cache.skeletons.LinkSkeletonProvider;
import com.dalnono.elnero.graph.cache.skeletons.SkeletonProviders;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.ui.graph.actions.ShowLabels;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.fonts.FontFallbackStringPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.openide.util.Exceptions;

import dalrarel.A.I.M;
import dalrarel.A.J.E;
import dalrarel.A.J.GA;
import dalrarel.A.J.fA;
import dalrarel.A.J.q;
import dalrarel.A.J.s;

/**
 * Edge realizer for links.
 */
public class LinkEdgeRealizer extends s implements UserDataHolder {
    public static final Color DEFAULT_MANUAL_LINK_COLOR = ElneroLinkSpec.getDefaultManualLinkColor();
    public static final fA DEFAULT_LINE_TYPE = fA.I;
    private static final boolean DEBUG = false;
    /**
     * Reset to zero by onPaintStart and increased by one in each paintSloppy call.
     */
    private static int _painted = 0;
    private final int _paintHash = PaintPruner.generatePaintHash();
    private GraphLink _link;
    /**
     * Once true, beforePaint does nothing more for this realizer.
     */
    private boolean _isUpToDate = false;
    /**
     * Static, so while any realizer is inside update, calls to update on every instance return
     * without effect.
     */
    private static boolean _updating = false;

    public LinkEdgeRealizer() {
        init();
    }

    public LinkEdgeRealizer(q er) {
        super(er);
        init();
    }    

    /**
     * Resets the paint counter for the new pass and fetches link skeletons in bulk only when asked
     * to.
     */
    public static void onPaintStart(Collection<q> edgeRealizersToPaint, boolean cacheSkeletons) throws GraphStoreException {
        _painted = 0;
        if(cacheSkeletons) {
            cacheLinksInBulk(edgeRealizersToPaint);
        }
    }

    /**
     * The graph ID and wrapper are taken from the first realizer holding a GraphLink and are used
     * for the whole collection, so callers pass realizers from one graph. Other realizers, other
     * user data and collection-node links are left out. If no link is found, the graph ID stays
     * null and nothing is fetched. The returned skeletons are not used here.
     */
    private static void cacheLinksInBulk(Collection<q> edgeRealizersToPaint) throws GraphStoreException {
        if(!edgeRealizersToPaint.isEmpty()) {
            GraphID graphID = null;
            GraphWrapper wrapper = null;
            List<LinkID> ids = new LinkedList<LinkID>();
            for (q realizer : edgeRealizersToPaint) {
                if(realizer instanceof LinkEdgeRealizer) {
                    LinkEdgeRealizer linkEdgeRealizer = (LinkEdgeRealizer) realizer;
                    Object obj = linkEdgeRealizer.getUserData();
                    if(obj instanceof GraphLink) {
                        GraphLink graphLink = (GraphLink) obj;
                        if(wrapper == null){
                            graphID = graphLink.getGraphID();
                            wrapper = ElneroGraphManager.getWrapper(graphID);
                        }

                        LinkID id = graphLink.getID();
                        if(!wrapper.isCollectionNodeLink(id)) {
                            ids.add(graphLink.getID());
                        }
                    }
                }
            }
            if(graphID != null) {
                LinkSkeletonProvider skeletonProvider = SkeletonProviders.linksForGraph(graphID);
                skeletonProvider.getLinkSkeletons(ids);
            }
        }
    }
    
    public int getPaintHash() {
        return _paintHash;
    }
    
    /**
     * Both constructors call this. In the copy constructor it runs after super(er), so the arrows,
     * colour and line type it sets replace those of the source.
     */
    private void init(){
        setSourceArrow(E.X);
        setSmoothedBends(true);
        setTargetArrow(E.f);
        setLineColor(DEFAULT_MANUAL_LINK_COLOR);
        setLineType(DEFAULT_LINE_TYPE);
    }
    
    private void removeLabels() {
        for (int i = labelCount() - 1; i >= 0; i--) {
            removeLabel(i);
        }
    }
    
    public q createCopy() {
        return createCopy(this);
    }
    
    public q createCopy(q nr) {
        return new LinkEdgeRealizer(nr);
    }
    
    public Object getUserData() {
        return _link;
    }
    
    /**
     * Anything that is not a GraphLink, including null, clears the link, the labels, the bends and
     * the points.
     */
    public void setUserData(Object data) {
        if (data instanceof GraphLink) {
            _link = (GraphLink) data;
        } else {
            _link = null;
            removeLabels();
            clearBends();
            clearPoints();
        }
    }
    
    /**
     * Looks up the link through GraphStoreHelper on every call and returns null when no GraphLink
     * is held.
     */
    private ElneroLink getElneroLink() {
        ElneroLink link = null;
        if (_link != null) {
            link = GraphStoreHelper.getLink(_link);
        }
        return link;
    }

    /**
     * Runs the text step before the colour step, so a newly created label also gets the link
     * colour from updateColor.
     */
    public void update(ElneroLink link) {
        if (!_updating) {
            try {
                _updating = true;
                updateText(link);
                updateColor(link);
                updateLineType(link);
            } finally {
                _updating = false;
            }
        }
    }

    /**
     * A null link changes nothing. A LinkLabel is created only when there is no label or the first
     * label is of another kind, and in that case all existing labels are replaced. Empty or null
     * text removes every label.
     */
    private void updateText(ElneroLink link) {
        if (link != null){
            String labelStr = getLabelText(link);
            if (!StringUtilities.isNullOrEmpty(labelStr)){
                if (labelCount() == 0 || !(getLabel() instanceof LinkLabel)){
                    removeLabels();
                    LinkLabel label = new LinkLabel();
                    label.setModel((byte) 6);
                    addLabel(label);
                }
                ((LinkLabel) getLabel()).setTextInternal(labelStr);
                getLabel().setTextColor(LinkPresenter.getDefault().getColor(link));
            } else {
                removeLabels();
            }
        }
    }

    /**
     * Returns null when the show-label value is 2 or when the link's type has no registered spec.
     */
    private String getLabelText(ElneroLink link) {
        String ret = null;
        if (link.getShowLabel() != 2){
            ElneroLinkSpec spec = LinkRegistry.getDefault().get(link.getTypeName());
            if (spec != null){
                boolean isManualLink = spec.equals(ElneroLinkSpec.getManualSpec());
                if (isManualLink){
                    ret = getManualLinkLabel(link);
                } else {
                    ret = getTransformLinkLabel(link);
                }
            }
        }
        return ret;
    }
    
    /**
     * A show-label value of 1 forces the label on; otherwise the global setting for manual links
     * decides.
     */
    private String getManualLinkLabel(ElneroLink link){
        String ret = null;
        if (link.getShowLabel() == 1 || 
                ShowLabels.instance().isShowLabelsForManualLinks()){
            ret = InheritanceHelper.getDisplayString((SpecRegistry) LinkRegistry.getDefault(), link);
        }
        return ret;
    }
    
    /**
     * With a show-label value of 1, the custom label wins when it is non-empty, otherwise the
     * transform display name is used. For any other value, the custom label is used when the
     * manual-links setting is on and it is non-empty, otherwise the transform name when the
     * transform setting is on. For example, value 0, manual setting on, empty custom label and
     * transform setting off gives null.
     */
    private String getTransformLinkLabel(ElneroLink link){
        String ret = null;
        ShowLabels showLabels = ShowLabels.instance();
        
        String customLabel = getStringValue(link, "elnero.link.label");
        String transformLabel = getStringValue(link, "elnero.link.transform.display-name");
        if (link.getShowLabel() == 1){
            if (!StringUtilities.isNullOrEmpty(customLabel))
                ret = customLabel;
            else
                ret = transformLabel;
        } else {
            if (showLabels.isShowLabelsForManualLinks() && !StringUtilities.isNullOrEmpty(customLabel))
                ret = customLabel;
            else if (showLabels.isShowLabelsForTransformLinks())
                ret = transformLabel;
        }
        
        return ret;
    }
    
    /**
     * Returns null when the link has no such property; a value that exists is cast to String.
     */
    private String getStringValue(ElneroLink link, String property){
        String ret = null;
        PropertyDescriptor labelPd = link.getProperties().get(property);
        if (labelPd != null){
            ret = (String) link.getValue(labelPd);
        }
        return ret;
    }
    
    /**
     * The label is recoloured as well, so the text keeps the same colour as the line.
     */
    private void updateColor(ElneroLink link) {
        if (link != null){
            Color color = LinkPresenter.getDefault().getColor(link);
            setLineColor(color);
            if (labelCount() > 0){
                getLabel().setTextColor(color);
            }
        }
    }

    private void updateLineType(ElneroLink link) {
        if (link != null){
            // Thickness and style both come from LinkPresenter and are combined into a single line
            // type.
            setLineType(fA.B(LinkPresenter.getDefault().getThickness(link), (byte) LinkPresenter.getDefault().getStyle(link)));
        }
    }
    
    /**
     * Collection-node links never set the flag, so the check runs again on every paint. On a store
     * error the flag stays false, so the next paint tries again.
     */
    public void beforePaint() {
        if(!_isUpToDate) {
            GraphID graphID = _link.getGraphID();
            GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
            LinkID linkID = _link.getID();
            if(!wrapper.isCollectionNodeLink(linkID)) {
                LinkSkeletonProvider skeletonProvider = SkeletonProviders.linksForGraph(graphID);
                try {
                    ElneroLink linkSkeleton = skeletonProvider.getLinkSkeleton(linkID);
                    update(linkSkeleton);
                    _isUpToDate = true;
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }
    @Override
    public void paintSloppy(Graphics2D g2D) {
        // Each sloppy paint is counted in the shared counter before the superclass draws.
        _painted++;
        super.paintSloppy(g2D);
    }
    
    @Override
    protected void paintLabels(Graphics2D g2D) {
        // Text antialiasing is set up before the superclass draws the labels.
        GraphicsUtil.setupTextAntialiasing(g2D, null);
        super.paintLabels(g2D);
    }
    
    
    /**
     * Left empty, so no bends are drawn.
     */
    protected void paintBends(Graphics2D g2D) {
    }

    @Override
    protected byte calculatePath(Point2D pd, Point2D pd1) {
        return super.calculatePath(pd, pd1);
    }

    protected void paintHighlightedBends(Graphics2D g2D) {
        //we don't paint bends at all
    }

    /**
     * Left empty, so no ports are drawn.
     */
    protected void paintPorts(Graphics2D g2D) {
    }
    
    /**
     * isInitilized stays false until the first setTextInternal call, and any setText call made
     * before that is ignored.
     */
    private class LinkLabel extends GA implements PopupAwareEditMode.EditableLabel {
        boolean isInitilized;
        
        public LinkLabel(){
            isInitilized = false;
            setFont(NodeRealizerSettings.getDefault().getValueLinkFont());
        }
        
        /**
         * A label with no link is editable. Otherwise it is editable only when the link has a
         * value property that is not read-only.
         */
        @Override
        public boolean isEditable(){
            boolean ret;
            if (_link == null)
                ret = true;
            else {
                PropertyDescriptor pd = getValueProperty();
                ret = pd != null && !pd.isReadonly();
            }
            return ret;
        }
        
        /**
         * Used for user edits. The text is shown, converted to the value property's type by
         * Converter and written to the link.
         */
        @Override
        public void setText(String text) {
            if (isInitilized){
                setTextInternal(text);
                ElneroLink link = getElneroLink();
                if (link != null){
                    PropertyDescriptor pd = getValueProperty();
                    if (pd != null){
                        Object value = Converter.convertFrom(text, pd.getType());
                        link.setValue(pd, value);
                    }
                }
            }
        }
        
        private PropertyDescriptor getValueProperty(){
            return InheritanceHelper.getValueProperty((SpecRegistry) LinkRegistry.getDefault(), getElneroLink(), true);
        }
        
        void setTextInternal(String text){
            super.setText(text);
            if (!isInitilized)
                isInitilized = true;
        }

        @Override
        public void setTextColor(Color color) {
            Color oldColor = getTextColor();
            if(!oldColor.equals(color)) {
                super.setTextColor(color);
                repaint();
            }
        }

        /**
         * The painted y value is textLocation.D plus the font size; for example, 10 and a 12-point
         * font give 22. The text is drawn through the font-fallback painter.
         */
        protected void paintContent(Graphics2D gd, double x, double y, double width, double height) {
            String text = getText();
            M textLocation = getTextLocation();
            Font font = getFont();
            float textX = (float) textLocation.A;
            float textY = (float) (textLocation.D + font.getSize2D());
            Color color = getTextColor();
            FontFallbackStringPainter.paint(gd, text, font, color, textX, textY, true);
        }
        
        /**
         * Measures with the same font-fallback rules that paintContent uses, so the content size
         * matches the drawn text.
         */
        public void calculateSize(FontRenderContext frc) {
            Rectangle2D size = NodeLabelUtils.calculateFontFallbackSize(this, frc);
            setContentSize(size.getWidth(), size.getHeight());
        }
        
    }
}
