package com.dalnono.elnero.view.mining;

import com.dalnono.elnero.ui.graph.view2d.DefaultGraph2DViewAdapter;
import com.dalnono.elnero.ui.graph.view2d.layout.ElneroLayouter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

import dalrarel.A.G.A.F;
import dalrarel.A.G.G.C;
import dalrarel.A.I.v;

/**
 * Graph view whose automatic relayout and toolbar layout buttons share one default layouter,
 * ElneroLayouter.
 */
public class MiningView extends DefaultGraph2DViewAdapter {

    /**
     * Runs after each graph update; it differs from the "Layout" button only in the two option
     * calls below.
     */
    @Override
    public void onGraphUpdated() {
        // A new executor is built on every call, so settings never carry over between runs.
        v executor = new v((byte) 7);
        // These two options are set in this order on B() before A() runs; the "Layout" button
        // instead passes true to E.
        executor.B().D(true);
        executor.B().E(false);
        executor.A(getView(), new ElneroLayouter());
    }
    
    @Override
    protected Action[] getViewActions() {
        // Each call returns fresh action instances, listed in this order.
        return new Action[]{ 
            new LayoutAction(),
            new HierarchicLayoutAction(),
            new CircularLayoutAction(),
            new OrganicLayoutAction()
        };
    }

    private class LayoutAction extends AbstractAction {
        public LayoutAction() {
            super("Layout");
            // Icon paths are classpath resources in this package; renaming a file here breaks the
            // icon.
            this.putValue(Action.SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/view/mining/LayoutBlock.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Same layouter as onGraphUpdated, but E is set to true and D is left unset.
            v executor = new v((byte) 7);
            executor.B().E(true);
            executor.A(getView(), new ElneroLayouter());
        }
    }
    
    private class HierarchicLayoutAction extends AbstractAction {
        public HierarchicLayoutAction() {
            super("Hierarchic");
            this.putValue(Action.SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/view/mining/LayoutHierarchical.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            v executor = new v((byte) 7);
            C layouter = new C();
            executor.A(getView(), layouter);
        }
    }
    
    private class CircularLayoutAction extends AbstractAction {
        public CircularLayoutAction() {
            super("Circular");
            this.putValue(Action.SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/view/mining/LayoutCircular.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            v executor = new v((byte) 7);
            dalrarel.A.G.J.F layouter = new dalrarel.A.G.J.F();
            executor.A(getView(), layouter);
        }
    }

    private class OrganicLayoutAction extends AbstractAction {
        public OrganicLayoutAction() {
            super("Organic");
            this.putValue(Action.SMALL_ICON, new ImageIcon(ImageUtilities.loadImage("com/dalnono/elnero/view/mining/LayoutOrganic.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            F layouter = new F();
            v executor = new v((byte) 7);
            executor.A(getView(), layouter);
        }
    }

}
