/*
 * A panel that shows a still image while idle and cycles through a copied array of frames while
 * its Swing timer runs. start and stop only switch the timer, and paint picks the still image or
 * the current frame from whether the timer is running.
 */
package com.dalnono.elnero.util.ui.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.Timer;

public class AnimatedImage extends JPanel
{
    private Image _staticImage;
    private Image[] _animatedImages;
    private Timer _timer;
    private int _animationIndex;
    
    /**
     * The frames array is copied, so later changes to the caller's array do not affect the
     * animation; delay is the time between frames in milliseconds.
     */
    public AnimatedImage(Image staticImage, Image[] animatedImages, int delay)
    {
        _staticImage = staticImage;
        _animatedImages = Arrays.copyOf(animatedImages, animatedImages.length);
        
        _timer = new Timer(delay, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Each tick moves to the next frame and wraps to 0 after the last. With 3 frames
                // the indices run 1, 2, 0, 1, and so on.
                _animationIndex++;
                if(_animationIndex >= _animatedImages.length)
                    _animationIndex = 0;
                
                repaint();
            }
        });
        // With no initial delay the first tick fires as soon as start is called, so the first
        // frame shown is index 1 when there are at least two frames.
        _timer.setInitialDelay(0);
    }
    
    public void start()
    {
        _timer.start();
    }
    
    public void stop()
    {
        _timer.stop();
        // The repaint is needed because paint chooses the still image only once the timer is no
        // longer running; the frame index is kept, so a later start resumes from it.
        repaint();
    }

    @Override
    public boolean isOpaque()
    {
        // Reporting non-opaque makes Swing paint the parent first, so transparent parts of the
        // images show what lies behind.
        return false;
    }
    
    
    @Override
    public void paint(Graphics g)
    {
        if(_timer.isRunning())
        {
            // Draws at the origin of the passed Graphics, which is already translated to this
            // component; an empty frames array fails here once the timer runs.
            g.drawImage(_animatedImages[_animationIndex], 0, 0, null);
        }
        else
        {
            g.drawImage(_staticImage, 0, 0, null);
        }
    }
}
