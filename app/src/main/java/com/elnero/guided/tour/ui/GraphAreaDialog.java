/*
 * Shows a tour step dialog placed against the selected component of the "editor" window mode, with
 * a title, wrapped text, step navigation and a window outline whose pointer is on the right edge.
 * Unlike EntityPaletteDialog and NavigationDialog, its Next button is replaced. The new action
 * runs the first "Actions/Graph" action whose class simple name is "ShowPaletteAction". It then
 * advances the tour half a second later on the Swing event thread. The Presenter highlights the
 * same selected editor component with the plain white focus outline and returns a help link.
 */
package com.elnero.guided.tour.ui;

import com.elnero.guided.tour.TourStep;
import com.dalnono.elnero.util.ElneroUrl;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.openide.util.RequestProcessor;
import org.openide.util.Utilities;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class GraphAreaDialog extends TourDialog {

    private TopComponent editorTC;
    /**
     * The Next action reads this field when its delayed task runs, not when the lambda is created,
     * so it advances whichever step setTourStep stored last.
     */
    private TourStep tourStep = TourStep.DEFAULT;
    private StepNavigationPanel navigationPanel;
    private TitlePanel titlePanel;

    public GraphAreaDialog(Frame frame) {
        super(frame);
        setMinimumSize(new Dimension(370, 0));
        initComponents();
        setEditorTC();
        adjustLocation();
        adjustShape();
        getContentPane().setBackground(TutorialDefaults.COLOR_STEP_BACKGROUND);

        // Next first opens the palette and only then advances. The action is matched by its
        // class's simple name, so renaming that class stops this step from working. If no match is
        // found, the handler throws IllegalStateException and the tour stays on this step.
        navigationPanel.setCustomNextAction(() -> {
            List<? extends Action> actionsForPath = Utilities.actionsForPath("Actions/Graph");
            Optional<? extends Action> showPaletteAction = actionsForPath.stream().filter((action) -> {
                String name = action.getClass().getSimpleName();
                return name.equals("ShowPaletteAction");
            }).findFirst();
            showPaletteAction
                    .orElseThrow(() -> new IllegalStateException("Entity Palette needs to be opened to go on with the guided tour"))
                    .actionPerformed(null);
            // The task waits 500 ms on a RequestProcessor thread, with 10 as its priority, and
            // then hops back to the Swing thread with invokeLater. This gives the palette time to
            // open without blocking the UI, and runs tourStep.next on the event thread.
            RequestProcessor.getDefault().post(() -> SwingUtilities.invokeLater(() -> tourStep.next()), 500, 10);
        });

    }

    @Override
    protected Point getRelativeLocation() {
        // A negative x places the dialog 150 pixels to the left of the point its base class
        // measures from, consistent with the pointer on the right edge.
        return new Point(-150, 90);
    }

    @Override
    public void setTourStep(TourStep tourStep) {
        this.tourStep = tourStep;
        titlePanel.setTourStep(tourStep);
        navigationPanel.setTourStep(tourStep);
    }

    private void setEditorTC() {
        Mode editorMode = WindowManager.getDefault().findMode("editor");
        // The dialog keeps the component selected at construction, while the Presenter looks the
        // selection up again on each call.
        editorTC = editorMode.getSelectedTopComponent();
        setLocationOnComponent(editorTC);
    }

    private void adjustShape() {
        // The body spans the full height but stops 10 pixels short of the right edge. The triangle
        // fills that strip with its tip at the right edge's vertical middle. For a 370×200 window:
        // body width 360, triangle (360,90), (370,100), (360,110).
        Area rectangle = new Area(new Rectangle(0, 0, this.getWidth() - 10, this.getHeight()));
        Area triangle = new Area(new Polygon(
                new int[]{this.getWidth() - 10, this.getWidth(), this.getWidth() - 10},
                new int[]{this.getHeight()/2 - 10, this.getHeight()/2, this.getHeight()/2 + 10},
                3));
        rectangle.add(triangle);
        setShape(rectangle);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        titlePanel = new TitlePanel();
        JTextArea contentTextArea = new JTextArea();
        navigationPanel = new StepNavigationPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        titlePanel.setTitle(org.openide.util.NbBundle.getMessage(GraphAreaDialog.class, "GraphAreaDialog.titlePanel.title")); // NOI18N

        contentTextArea.setEditable(false);
        contentTextArea.setColumns(20);
        contentTextArea.setFont(contentTextArea.getFont().deriveFont(contentTextArea.getFont().getSize() + 3f));
        contentTextArea.setLineWrap(true);
        // Three visible rows, where the palette dialog uses nine, because there is no image above
        // the text here.
        contentTextArea.setRows(3);
        contentTextArea.setText(org.openide.util.NbBundle.getMessage(GraphAreaDialog.class, "GraphAreaDialog.contentTextArea.text")); // NOI18N
        contentTextArea.setWrapStyleWord(true);
        contentTextArea.setBorder(null);
        contentTextArea.setDisabledTextColor(TutorialDefaults.COLOR_TEXT);
        contentTextArea.setEnabled(false);
        contentTextArea.setOpaque(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // There is a fixed 15-pixel left gap and a fixed 25-pixel right gap; the right gap is the
        // wider one, so content clears the pointer strip.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(titlePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(contentTextArea)
                    .addComponent(navigationPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(25, 25, 25))
        );
        // A fixed 32-pixel gap separates the text from the navigation panel.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addComponent(titlePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(contentTextArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(32, 32, 32)
                .addComponent(navigationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(15, Short.MAX_VALUE))
        );

        // Sizes the window, so adjustShape can then compute the pointer position from the real
        // height.
        pack();
    }// </editor-fold>

    public static class Presenter extends TourDialogPresenter<GraphAreaDialog> {

        @Override
        protected GraphAreaDialog createTourDialog(Frame frame) {
            return new GraphAreaDialog(frame);
        }

        @Override
        public Supplier<Rectangle> getFocusArea() {
            Mode editorMode = WindowManager.getDefault().findMode("editor");
            TopComponent selectedTopComponent = editorMode.getSelectedTopComponent();
            return GuidedTourUtil.createTopComponentFocusArea(selectedTopComponent);
        }

        @Override
        public Consumer<Graphics2D> getPainter() {
            // Uses the plain outline painter, with no picture drawn inside the editor.
            Mode editorMode = WindowManager.getDefault().findMode("editor");
            TopComponent selectedTopComponent = editorMode.getSelectedTopComponent();
            return GuidedTourUtil.createTopComponentFocusAreaPainter(selectedTopComponent);
        }

        @Override
        public String learnMoreLink() {
            return ElneroUrl.getCurrent().getGotoOnboardingFirstGraph();
        }
    }
}
