/*
 * Shows a tour step dialog placed against the selected component of the "editor" window mode. It
 * has a title, an animated image, wrapped text and step navigation, and its outline pointer is on
 * the left edge. The position offset shrinks when that editor component is under 500 pixels wide
 * or tall. The Presenter highlights the same component with createEntityPainter, which draws a
 * picture inside it plus the white outline, and returns the graph-navigation help link.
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
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class NavigationDialog extends TourDialog {

    private TopComponent editorTC;
    private TourStep tourStep = TourStep.DEFAULT;
    private StepNavigationPanel navigationPanel;
    private TitlePanel titlePanel;

    public NavigationDialog(Frame frame) {
        super(frame);
        setMinimumSize(new Dimension(370, 0));
        initComponents();
        setEditorTC();
        adjustLocation();
        adjustShape();
        getContentPane().setBackground(TutorialDefaults.COLOR_STEP_BACKGROUND);
    }

    /**
     * Reads editorTC, which is null until setEditorTC runs in the constructor. Examples: a 450×600
     * editor gives (240,90), and an 800×400 editor gives (450,20). The 500-pixel thresholds match
     * those in GuidedTourUtil's picture painters, which shift by 180 and 70.
     */
    @Override
    protected Point getRelativeLocation() {
        int x = 450;
        int y = 90;
        if (editorTC.getWidth() < 500) {
            x -= 210;
        }
        if (editorTC.getHeight() < 500) {
            y -= 70;
        }
        return new Point(x, y);
    }

    @Override
    public void setTourStep(TourStep tourStep) {
        this.tourStep = tourStep;
        titlePanel.setTourStep(tourStep);
        navigationPanel.setTourStep(tourStep);
    }

    private void setEditorTC() {
        Mode editorMode = WindowManager.getDefault().findMode("editor");
        // Stored for getRelativeLocation; the Presenter looks the selection up again on each call.
        editorTC = editorMode.getSelectedTopComponent();
        setLocationOnComponent(editorTC);
    }

    private void adjustShape() {
        // The left 10-pixel strip is filled only by the triangle (0,60), (10,50), (10,70), a
        // pointer whose tip sits 60 pixels down the left edge.
        Area rectangle = new Area(new Rectangle(10, 0, this.getWidth() - 10, this.getHeight()));
        Area triangle = new Area(new Polygon(new int[]{0, 10, 10}, new int[]{60, 50, 70}, 3));
        rectangle.add(triangle);
        setShape(rectangle);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        titlePanel = new TitlePanel();
        JLabel animationLabel = new JLabel();
        JTextArea contentTextArea = new JTextArea();
        navigationPanel = new StepNavigationPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        titlePanel.setTitle(org.openide.util.NbBundle.getMessage(NavigationDialog.class, "NavigationDialog.titlePanel.title")); // NOI18N

        animationLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/elnero/guided/tour/ui/anim_navigation.gif"))); // NOI18N

        contentTextArea.setEditable(false);
        contentTextArea.setColumns(20);
        contentTextArea.setFont(contentTextArea.getFont().deriveFont(contentTextArea.getFont().getSize() + 3f));
        contentTextArea.setLineWrap(true);
        // Three rows of text, the same as GraphAreaDialog; the animation above adds the extra
        // height.
        contentTextArea.setRows(3);
        contentTextArea.setText(org.openide.util.NbBundle.getMessage(NavigationDialog.class, "NavigationDialog.contentTextArea.text")); // NOI18N
        contentTextArea.setWrapStyleWord(true);
        contentTextArea.setBorder(null);
        contentTextArea.setDisabledTextColor(TutorialDefaults.COLOR_TEXT);
        contentTextArea.setEnabled(false);
        contentTextArea.setOpaque(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // There is a 25-pixel left gap, leaving room for the pointer strip, and a right gap of at
        // least 15 pixels. The inner group is non-resizable, and the animation and title may
        // stretch across the column.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(animationLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(titlePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(contentTextArea)
                    .addComponent(navigationPanel, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap(15, Short.MAX_VALUE))
        );
        // Top to bottom: title, animation, text, a fixed 32-pixel gap, then navigation.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addComponent(titlePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(animationLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(contentTextArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(32, 32, 32)
                .addComponent(navigationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(15, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>                        

    public static class Presenter extends TourDialogPresenter<NavigationDialog> {

        @Override
        protected NavigationDialog createTourDialog(Frame frame) {
            return new NavigationDialog(frame);
        }

        @Override
        public Supplier<Rectangle> getFocusArea() {
            Mode editorMode = WindowManager.getDefault().findMode("editor");
            TopComponent selectedTopComponent = editorMode.getSelectedTopComponent();
            return GuidedTourUtil.createTopComponentFocusArea(selectedTopComponent);
        }

        @Override
        public Consumer<Graphics2D> getPainter() {
            Mode editorMode = WindowManager.getDefault().findMode("editor");
            TopComponent selectedTopComponent = editorMode.getSelectedTopComponent();
            // createEntityPainter rather than the plain focus painter, so the editor is outlined
            // and a picture is drawn inside it.
            return GuidedTourUtil.createEntityPainter(selectedTopComponent);
        }

        @Override
        public String learnMoreLink() {
            return ElneroUrl.getCurrent().getGotoOnboardingGraphNavigation();
        }
    }

}
