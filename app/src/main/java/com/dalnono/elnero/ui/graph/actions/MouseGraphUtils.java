/*
 * Static helpers that compute a world-coordinate point in a graph view: the mouse position when
 * the pointer is over the view, otherwise the centre of the view. The no-argument form uses the
 * topmost graph editor and returns null when there is none or when it has no GraphViewCookie. Both
 * forms return null when the view control is not showing or is not of type U.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphViewCookie;

import java.awt.HeadlessException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.openide.windows.TopComponent;

import dalrarel.A.J.U;

public class MouseGraphUtils {
    private MouseGraphUtils() {
    }

    public static Point2D.Double getMouseOrCenterPoint() {
        TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
        if (topmost != null) {
            GraphViewCookie cookie = topmost.getLookup().lookup(GraphViewCookie.class);
            if (cookie != null) {
                return getMouseOrCenterPoint(cookie);
            }
        }
        return null;
    }
    
    public static Point2D.Double getMouseOrCenterPoint(GraphViewCookie cookie) throws HeadlessException {
        Point2D.Double insertPoint = null;
        JComponent viewControl = cookie.getGraphView().getViewControl();
        // Checked first because getLocationOnScreen throws when the component is not showing on
        // screen.
        if(viewControl.isShowing()) {
            if(viewControl instanceof U) {
                U view = (U) viewControl;
                double cursorX = 0.0D;
                double cursorY = 0.0D;
                
                Point cursorPosition = MouseInfo.getPointerInfo().getLocation();
                Point viewPosition = viewControl.getLocationOnScreen();
                // The view's bounds are moved to screen coordinates so they can be compared
                // directly with the pointer location.
                Rectangle viewBounds = new Rectangle(viewControl.getSize());
                viewBounds.translate(viewPosition.x, viewPosition.y);

                if (!viewBounds.contains(cursorPosition)) {
                    // centerPoint starts at the view's screen origin and converts to (0,0) in view
                    // coordinates, so adding half the size gives the centre; an 800x600 view
                    // yields (400,300) before the world mapping.
                    Point centerPoint = new Point(viewPosition);
                    SwingUtilities.convertPointFromScreen(centerPoint, viewControl);
                    cursorX = view.toWorldCoordX(centerPoint.x + viewBounds.width/2);
                    cursorY = view.toWorldCoordY(centerPoint.y + viewBounds.height/2);
                } else {
                    // The pointer lies inside the view, so its screen position is converted to
                    // view coordinates in place and then mapped to world coordinates.
                    SwingUtilities.convertPointFromScreen(cursorPosition, viewControl);
                    cursorX = view.toWorldCoordX(cursorPosition.x);
                    cursorY = view.toWorldCoordY(cursorPosition.y);
                }
                insertPoint = new Point2D.Double(cursorX, cursorY);
            }
        }
        return insertPoint;
    }
}
