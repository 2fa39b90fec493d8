/*
 * Paints each cell of an image strip. An Attachment is drawn as the image the default ImageFactory
 * returns for it, passing the stored callback; if no image comes back yet, a placeholder is drawn
 * instead. LineBorder items and the empty strip get a plain outline, and the empty strip also
 * shows a centred hint. setCallback should be called before painting, or a null callback is passed
 * with every image request.
 */
package com.dalnono.elnero.ui.graph.edit;

import com.bulenkov.iconloader.util.GraphicsUtil;
import com.dalnono.elnero.imgfactoryapi.ImageFactory;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ui.image.ImageStripRenderer;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.UIManager;
import javax.swing.border.LineBorder;

public class SummaryImageStripRenderer implements ImageStripRenderer {
    /**
     * Passed to every image request made in paint; null until setCallback is called.
     */
    private ImageCallback _callback;

    @Override
    public void paint(Graphics g, Object imageObj, int width, int height) {
        if(imageObj instanceof Attachment){
            Attachment att = (Attachment) imageObj;
            Image image = ImageFactory.getDefault().getImage(att, -1, 200, _callback);
            // A null image gets a placeholder: the cell is filled, then three 3x3 dots are drawn
            // at 37.5%, 50% and 62.5% of the width on the middle row. For example, width 80 puts
            // the dots at x 30, 40 and 50.
            if (image != null) {
                g.drawImage(image, 0, 0, width, height, null);
            } else {
                g.setColor(UIManager.getLookAndFeelDefaults().getColor("darculaMod.iconColor"));
                g.fillRect(0, 0, width, height);
                g.setColor(UIManager.getLookAndFeelDefaults().getColor("7-white"));

                
                int heightDiv2 = height / 2;
                g.fillRect((int) (width * 0.375f), heightDiv2, 3, 3);
                g.fillRect((int) (width * 0.500f), heightDiv2, 3, 3);
                g.fillRect((int) (width * 0.625f), heightDiv2, 3, 3);

            }
        }else if(imageObj instanceof LineBorder){
            paintBox(g, width, height);
        }
    }

    @Override
    public void paintHighlight(Graphics g, Object image, int width, int height) {
        g.setColor(UIManager.getLookAndFeelDefaults().getColor("7-focus-color"));
        g.fillRoundRect(0, 0, width , height, 0, 0);
    }

    @Override
    public void paintEmpty(Graphics g, int width, int height) {
        paintBox(g, width, height);
        GraphicsUtil.setupTextAntialiasing(g, null);
        // The text is centred horizontally with its baseline at half height plus the descent. For
        // example, width 300 and a string width of 200 give x = 50.
        String text = "Use the + button to add images\n";
        FontMetrics fontMetrics = g.getFontMetrics();
        int stringWidth = fontMetrics.stringWidth(text);
        int descent = fontMetrics.getDescent();
        g.setColor(UIManager.getLookAndFeelDefaults().getColor("summary-view-text-fg"));      
        g.drawString(text, (width - stringWidth) / 2, (int) ((height / 2.0f) + descent));
    }


    public void paintBox(Graphics g, int width, int height) {
        g.setColor(UIManager.getLookAndFeelDefaults().getColor("darculaMod.borderColor"));
        // Width and height are reduced by one so the right and bottom edges land inside the cell,
        // and an arc of 0 gives square corners.
        g.drawRoundRect(0, 0, width - 1, height - 1, 0, 0);
    }

    /**
     * Only affects image requests made by later paint calls.
     */
    public void setCallback(ImageCallback callback) {
        this._callback = callback;
    }

}
