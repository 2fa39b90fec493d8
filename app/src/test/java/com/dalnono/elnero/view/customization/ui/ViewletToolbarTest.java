package com.dalnono.elnero.view.customization.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.dalnono.elnero.ui.graph.GraphEditingTest;
import com.dalnono.elnero.view.ball.BallCustomizableView;
import com.dalnono.elnero.view.customization.ui.main.ViewletImpl;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewlet toolbar repaints the buttons it rebuilds when the registry changes the view's
 * viewlets. It needs a display (CI runs the tests under xvfb-run); a run without one skips this.
 */
public class ViewletToolbarTest {

    @BeforeClass
    public static void display() throws Exception {
        if (System.getenv("DISPLAY") != null) {
            System.setProperty("java.awt.headless", "false");
        }
        GraphEditingTest.userDir();
    }

    @Test
    public void buttonsRemovedWhileShowingAreRepaintedAway() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        String viewID = BallCustomizableView.CUSTOMIZABLE_VIEW_ID;
        ViewletImpl first = new ViewletImpl("First");
        first.setInToolbar(true);
        ViewletImpl second = new ViewletImpl("Second");
        second.setInToolbar(true);
        ViewletRegistry.getDefault().setAll(viewID, Set.of(first, second));
        BallCustomizableView view = new BallCustomizableView(GraphEditingTest.newGraph());
        JFrame[] frame = new JFrame[1];
        ViewletToolbar[] toolbar = new ViewletToolbar[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new JFrame();
            toolbar[0] = new ViewletToolbar(view);
            frame[0].add(toolbar[0]);
            frame[0].setSize(400, 100);
            frame[0].setVisible(true);
        });
        for (int round = 0; round < 5; round++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
        List<Rectangle> dirty = Collections.synchronizedList(new ArrayList<>());
        Rectangle[] removed = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            removed[0] = toolbar[0].getComponent(1).getBounds();
            RepaintManager.setCurrentManager(new RepaintManager() {
                @Override
                public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                    if (c == toolbar[0]) {
                        dirty.add(new Rectangle(x, y, w, h));
                    }
                    super.addDirtyRegion(c, x, y, w, h);
                }
            });
            ViewletRegistry.getDefault().setAll(viewID, Collections.emptySet());
        });
        for (int round = 0; round < 5; round++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
        SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        assertTrue("the place of a removed button was not repainted: " + dirty,
                dirty.stream().anyMatch(r -> r.contains(removed[0])));
    }
}
