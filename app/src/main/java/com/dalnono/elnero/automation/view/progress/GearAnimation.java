/*
 * Animates two gear images turning in opposite directions while a Swing timer runs, and paints a
 * single static machine image while the timer is stopped. Each timer tick advances the angle by a
 * fixed increment, rotates both images and repaints. start, stop and pause only drive the timer,
 * and pause does the same as stop.
 */
package com.dalnono.elnero.automation.view.progress;

import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ui.image.RotatableImage;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

import org.openide.util.ImageUtilities;

public class GearAnimation extends JPanel {
    private RotatableImage _topImage;
    private RotatableImage _bottomImage;
    private final Image _staticImage;
    private final int _iconSizeSmall24 = IconSize.SMALL.getSize();
    private final Timer _timer;

    private int _degrees;
    private int _degreesIncrement;
    
    public GearAnimation(int delay, int degreesIncrement){
        // Uses a null layout, so the two gear images are placed by the explicit bounds set below.
        super(null);
        _degreesIncrement = degreesIncrement;
        setOpaque(false);
        // Fixed size: the icon size plus eight pixels in each direction, which leaves room for the
        // offset bottom gear.
        Dimension d = new Dimension(8 + _iconSizeSmall24, 8 + _iconSizeSmall24);
        setPreferredSize(d);
        setMinimumSize(d);
        setMaximumSize(d);
        _topImage = new RotatableImage(ImageUtilities.loadImage("com/dalnono/elnero/automation/resources/MachineTop.png"));
        _bottomImage = new RotatableImage(ImageUtilities.loadImage("com/dalnono/elnero/automation/resources/MachineBottom.png"));
        _staticImage = ImageUtilities.loadImage("com/dalnono/elnero/automation/resources/Machine32.png");

        _timer = new Timer(delay, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The angle wraps at 360. At 355 with an increment of 10 it becomes 5, which gives
                // the top gear -5 and the bottom gear 15.
                _degrees = (_degrees + _degreesIncrement);
                _degrees = _degrees % 360;
                _topImage.setRotation(-_degrees);
                _bottomImage.setRotation(_degrees + 10); // add 10 to adjust for the image on bottom
                repaint();
            }
        });

        add(_topImage);
        add(_bottomImage);
        _topImage.setBounds(-2, -2, _iconSizeSmall24, _iconSizeSmall24);
        _bottomImage.setBounds(10, 10, _iconSizeSmall24, _iconSizeSmall24);
        // A zero initial delay makes the first rotation happen as soon as start is called.
        _timer.setInitialDelay(0);
    }

    public void start() {
        _timer.start();
    }

    public void stop() {
        _timer.stop();
        // repaint to show the stopped static gear.
        repaint();

    }

    public void pause() {
        stop();
    }

    @Override
    public void paint(Graphics g) {
        // Child images are painted only while the timer runs; otherwise just the static image is
        // drawn at the origin.
        if(_timer.isRunning()){
            super.paint(g);
        }
        else{
            g.drawImage(_staticImage, 0, 0, null);
        }
    }
}
