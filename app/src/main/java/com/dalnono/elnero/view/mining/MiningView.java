/*
 * Lays out a mining graph view. Each graph update relays out the view with ElneroLayouter, and
 * four view actions each run one layouter on getView(). Every run builds its own executor and its
 * own layouter, so nothing is kept between runs. The executor's morpher is set only in
 * onGraphUpdated and in the Layout action; the other three actions use the executor as built.
 */
package com.dalnono.elnero.view.mining;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.view2d.DefaultGraph2DViewAdapter;
import com.dalnono.elnero.ui.graph.view2d.layout.ElneroLayouter;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

import dalrarel.A.A.Y;
import dalrarel.A.G.B.H;
import dalrarel.A.G.H.C;
import dalrarel.A.J.DA;

/**
 * Graph view whose automatic relayout and toolbar layout buttons share one default layouter,
 * ElneroLayouter.
 */
public class MiningView extends DefaultGraph2DViewAdapter {

    public MiningView(GraphID graphID) {
        super(graphID);
    }

    @Override
    public void onGraphUpdated(Set<Y> selectedNodes, boolean checkCentralNode) {
        // A new executor is built for each call, with the same byte argument as every executor in
        // this file.
        DA executor = new DA((byte) 7);
        // These two morpher options are set in this order before doLayout runs; the "Layout"
        // button instead turns the smooth view transform on.
        executor.getLayoutMorpher().setKeepZoomFactor(true);
        executor.getLayoutMorpher().setSmoothViewTransform(false);
        // doLayout takes the view and the layouter, so the same executor setup works with any of
        // the layouters used here.
        executor.doLayout(getView(), new ElneroLayouter());
    }
    
    @Override
    protected Action[] getViewActions() {
        // The order of this array is the order in which the view gets its actions: the
        // ElneroLayouter action first, then the Hierarchic, Circular and Organic layouters.
        return new Action[]{ 
            new LayoutAction(),
            new HierarchicLayoutAction(),
            new CircularLayoutAction(),
            new OrganicLayoutAction()
        };
    }

    /**
     * Button labelled Layout that reruns ElneroLayouter on demand.
     */
    private class LayoutAction extends AbstractAction {
        public LayoutAction() {
            super("Layout");
            // ImageUtilities.loadImage takes a classpath resource path, so the icon file must sit
            // in this package's resource folder.
            this.putValue(Action.SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/view/mining/LayoutBlock.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Same layouter as onGraphUpdated, but the smooth view transform is on and keep-zoom is
            // left unset.
            DA executor = new DA((byte) 7);
            executor.getLayoutMorpher().setSmoothViewTransform(true);
            executor.doLayout(getView(), new ElneroLayouter());
        }
    }
    
    private class HierarchicLayoutAction extends AbstractAction {
        public HierarchicLayoutAction() {
            super("Hierarchic");
            this.putValue(Action.SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/view/mining/LayoutHierarchical.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Unlike the Layout action, this action and the two below it set no morpher options
            // before running doLayout.
            DA executor = new DA((byte) 7);
            C layouter = new C();
            executor.doLayout(getView(), layouter);
        }
    }
    
    private class CircularLayoutAction extends AbstractAction {
        public CircularLayoutAction() {
            super("Circular");
            this.putValue(Action.SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/view/mining/LayoutCircular.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            DA executor = new DA((byte) 7);
            // This layouter is written by its full name because its class is not imported.
            dalrarel.A.G.O.F layouter = new dalrarel.A.G.O.F();
            executor.doLayout(getView(), layouter);
        }
    }

    private class OrganicLayoutAction extends AbstractAction {
        public OrganicLayoutAction() {
            super("Organic");
            this.putValue(Action.SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/view/mining/LayoutOrganic.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            H layouter = new H();
            DA executor = new DA((byte) 7);
            executor.doLayout(getView(), layouter);
        }
    }

}
