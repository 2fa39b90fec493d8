/*
 * Multiplies a showing U view's zoom by a factor while keeping the mouse point, or the center
 * point, fixed on screen; cookie must be non-null.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphViewCookie;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import dalrarel.A.J.U;

public class ZoomUtils {
  private ZoomUtils() {
  }

  public static void zoom(GraphViewCookie cookie, double zoom) {
    JComponent viewControl = cookie.getGraphView().getViewControl();
    if ((viewControl.isShowing()) && ((viewControl instanceof U))) {
      U view = (U) viewControl;

      Point2D.Double point = MouseGraphUtils.getMouseOrCenterPoint(cookie);
      Rectangle2D rectBefore = view.getVisibleRect2D();

      // For example, point.x 100, a left edge at 0 and a factor of 2 give newX = 100 - 100/2 = 50.
      double newX = point.x - (point.x - rectBefore.getX()) / zoom;
      double newY = point.y - (point.y - rectBefore.getY()) / zoom;

      view.setZoom(view.getZoom() * zoom);

      view.setViewPoint2D(newX, newY);

      view.getGraph2D().ć();
    }
  }
}
