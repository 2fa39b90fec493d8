/*
 * Assembles the copy factory returned as m._E. A base (a plain y, or a TemplateCopyFactory when a
 * template is given) is wrapped in DefaultElneroGraphCopyFactory and then in UserDataAttacher.
 * Every overload ends in the four-argument create, passing null for the templates or callback it
 * leaves out. After a copy, UserDataAttacher gives the copied graph's per-node and per-edge
 * objects their entity and link from the copy's GraphWrapper, then fires the optional callback.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.graph.DefaultElneroGraphCopyFactory;
import com.dalnono.elnero.graph.GraphWrapper;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.view2d.LinkEdgeRealizer;

import java.util.Collection;
import java.util.Map;

import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.D;
import dalrarel.A.D.m;
import dalrarel.A.J.BA;
import dalrarel.A.J.GA;
import dalrarel.A.J.HA;
import dalrarel.A.J.SA;
import dalrarel.A.J.gB;
import dalrarel.A.J.q;
import dalrarel.A.J.y;

public class CopyFactories {

    private CopyFactories() {
    }

    public static m._E create(boolean invokeDataFactories) {
        return create(invokeDataFactories, null);
    }

    public static m._E create(boolean invokeDataFactories, CopyCompletedCallback callback) {
        return create(null, null, invokeDataFactories, callback);
    }

    public static m._E create(BA template, boolean invokeDataFactories) {
        return create(template, null, invokeDataFactories);
    }

    public static m._E create(q template, boolean invokeDataFactories) {
        return create(null, template, invokeDataFactories);
    }

    public static m._E create(BA nodeTemplate, q edgeTemplate, boolean invokeDataFactories) {
        return create(nodeTemplate, edgeTemplate, invokeDataFactories, null);
    }

    /**
     * Without templates a plain y is used. Otherwise templates replace the copied realizers, and
     * labels are not copied (false). The wrapping order is y, then DefaultElneroGraphCopyFactory,
     * then UserDataAttacher.
     */
    public static m._E create(BA nodeTemplate, q edgeTemplate, boolean invokeDataFactories, CopyCompletedCallback callback) {
        y copy;
        if (nodeTemplate == null && edgeTemplate == null) {
            copy = new y();
        } else {
            copy = new TemplateCopyFactory(nodeTemplate, edgeTemplate, false);
        }
        return new UserDataAttacher(callback, new DefaultElneroGraphCopyFactory(copy, invokeDataFactories));
    }

    /**
     * Hands the actual copying to the wrapped factory through m._B and adds work only after the
     * data is copied.
     */
    private static class UserDataAttacher extends m._B {
        private CopyCompletedCallback _callback;
        
        public UserDataAttacher(CopyCompletedCallback callback, m._E baseFactory) {
            super(baseFactory);
            _callback = callback;
        }

        @Override
        protected void postCopyData(D original, D copy, Map node2Node, Map edge2Edge) {
            // The base post-copy step runs first, so the wrapped factories finish before user data
            // is attached.
            super.postCopyData(original, copy, node2Node, edge2Edge);
            if (copy instanceof SA) {
                SA gpCopy = (SA) copy;
                // The wrapper comes from the copy, so the entities and links set below belong to
                // the copied graph.
                GraphWrapper copyWrapper = ElneroGraphManager.getWrapper(copy);
                for (Y node : (Collection<Y>) node2Node.values()) {
                    // Despite the variable name, this value is read from the copied graph, so the
                    // node keys in node2Node's values are used as nodes of the copy.
                    BA originalNodeRealizer = gpCopy.f(node);
                    // Only HA node realizers receive the entity. Other realizer types are left
                    // unchanged.
                    if (originalNodeRealizer instanceof HA) {
                        HA copiedNodeRealizer = (HA) originalNodeRealizer;
                        copiedNodeRealizer.setUserData(copyWrapper.entity(node));
                    }
                }
                for (H edge : (Collection<H>) edge2Edge.values()) {
                    q originalEdgeRealizer = gpCopy.X(edge);
                    // Only LinkEdgeRealizer values receive a link. Edges with other types are left
                    // alone.
                    if (originalEdgeRealizer instanceof LinkEdgeRealizer) {
                        LinkEdgeRealizer realizer = (LinkEdgeRealizer) originalEdgeRealizer;
                        realizer.setUserData(copyWrapper.link(edge));
                    }
                }
            }
            
            // The callback runs even when the copy is not a SA, and always last.
            if(_callback != null)
                _callback.copyComplete(copy);
        }
    }

    /**
     * Gives each copied node or edge a fresh createCopy of a stored template in place of a copy of
     * the original. It keeps only the original's centre (for nodes) or ports (for edges), plus
     * labels when _copyLabels is set.
     */
    private final static class TemplateCopyFactory extends y {

        private BA _nodeTemplate;
        private q _edgeTemplate;
        private boolean _copyLabels;

        public TemplateCopyFactory(BA nodeTemplate, q edgeTemplate, boolean copyLabels) {
            // Templates are stored as createCopy results, and each element then gets its own
            // createCopy of that stored one.
            setNodeTemplateImpl(nodeTemplate);
            setEdgeTemplateImpl(edgeTemplate);
            _copyLabels = copyLabels;
        }

        protected BA copyRealizer(BA nr) {
            BA copy;
            if (_nodeTemplate != null) {
                copy = _nodeTemplate.createCopy();
                copy.setCenter(nr.getCenterX(), nr.getCenterY());                
                if (_copyLabels) {
                    int labelCount = nr.labelCount();
                    if (labelCount > 0) {
                        // The first clone replaces the template's own label through setLabel, and
                        // the rest are added. Three labels give setLabel(0), then addLabel(1) and
                        // addLabel(2).
                        copy.setLabel((gB) nr.getLabel().clone());
                        for (int i = 1; i < labelCount; i++) {
                            copy.addLabel((gB) nr.getLabel(i).clone());
                        }
                    }
                }
            } else {
                copy = nr.createCopy();
            }            
            return copy;
        }

        @Override
        public void postCopyGraphData(D orig, D copy, Map node2Node, Map edge2Edge) {
            // The base post-copy step runs before the templates are handed to the copied graph.
            super.postCopyGraphData(orig, copy, node2Node, edge2Edge);
            
            // Requires the copy to be an SA; any other graph type fails this cast.
            SA gpCopy = (SA) copy;
            if (_nodeTemplate != null) {
                gpCopy.B(_nodeTemplate);
            }
            
            if (_edgeTemplate != null) {
                gpCopy.A(_edgeTemplate);
            }
        }

        protected q copyRealizer(q er) {
            q copy;
            if (_edgeTemplate != null) {
                copy = _edgeTemplate.createCopy();
                copy.setSourcePort(er.getSourcePort());
                copy.setTargetPort(er.getTargetPort());
                if (_copyLabels) {
                    int labelCount = er.labelCount();
                    if (labelCount > 0) {
                        // Unlike the node case, the first edge label is carried over as text only.
                        // Labels from index 1 on are cloned.
                        copy.setLabelText(er.getLabelText());
                        for (int i = 1; i < labelCount; i++) {
                            copy.addLabel((GA) er.getLabel(i).clone());
                        }
                    }
                }
            } else {
                copy = er.createCopy();
            }           
            return copy;
        }                
        
        public BA getNodeTemplate() {
            return _nodeTemplate;
        }

        public q getEdgeTemplate() {
            return _edgeTemplate;
        }

        public void setNodeTemplate(BA template) {
            setNodeTemplateImpl(template);
        }

        public void setEdgeTemplate(q template) {
            setEdgeTemplateImpl(template);
        }        

        private void setNodeTemplateImpl(BA template) {
            _nodeTemplate = template == null ? null : template.createCopy();
        }

        private void setEdgeTemplateImpl(q template) {
            _edgeTemplate = template == null ? null : template.createCopy();
        }
    }    
    
    /**
     * Called with the copied graph after user data has been attached.
     */
    public interface CopyCompletedCallback {
        void copyComplete(D copy);
    }
}
