/*
 * Single-line chat input that passes Enter-submitted text to registered InputListeners and then
 * clears the field. The owner reports how many messages await delivery through
 * setMessagesInTransit, which starts a repeating 30 ms timer. Each tick moves a gradient band
 * painted behind the non-opaque text field, fading it in while messages are pending and out after
 * they are done. The owner can also disable the field and save and restore its text around that.
 */
package com.dalnono.elnero.chat.box;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.openide.util.NbBundle;

/**
 * The panel at the bottom of the ChatWindow where users can type messages.
 * 
 */
public class ChatInputPanel extends JPanel
{
    private List<InputListener> _listeners = new ArrayList<InputListener>();
    private Timer _timer = new Timer(30, new TransitTimerListener());
    /**
     * _transitProgress grows by 2 per tick and sets the band's position; _fade runs from 0 (full
     * color) to 100 (white).
     */
    private int _transitProgress = 0;
    private int _fade = 0;
    /**
     * True while the owner reports a positive count; each timer tick reads it to choose between
     * fading in and fading out.
     */
    private boolean _inProgress = false;
    private String _backupText;
    private JTextField _chatTextField;

    public ChatInputPanel()
    {
        initComponents();
        // The field's background is painted in paintComponent, so its UI must not fill over the
        // gradient.
        _chatTextField.setOpaque(false);
        _chatTextField.addActionListener(new ChatTextFieldListener());
        _timer.setRepeats(true);
    }

    public void backupText()
    {
        _backupText = _chatTextField.getText();
    }

    public void restoreText()
    {
        _chatTextField.setText(_backupText);
    }

    public void setText(String text)
    {
        _chatTextField.setText(text);
    }

    /**
     * Appends at the end of the text rather than at the caret, and does nothing while the field is
     * disabled.
     */
    public void addCharacter(char c)
    {
        if(_chatTextField.isEnabled())
            _chatTextField.setText(_chatTextField.getText() + c);
    }

    public void setChatEnabled(boolean enabled)
    {
        // Editable and enabled are switched together; isChatEnabled reports the editable flag.
        if(enabled != _chatTextField.isEditable())
        {
            _chatTextField.setEditable(enabled);
            _chatTextField.setEnabled(enabled);
        }
    }

    public boolean isChatEnabled()
    {
        return _chatTextField.isEditable();
    }

    /**
     * A positive count starts the timer at full color with the band at the right edge; if the
     * timer is already running, as during a fade-out, only the fade direction changes. Zero or
     * less just clears the flag, and the timer then fades the band out and stops itself.
     */
    public void setMessagesInTransit(int count)
    {
        if(count > 0)
        {
            _inProgress = true;
            if(!_timer.isRunning())
            {
                _fade = 0;
                _transitProgress = 0;
                _timer.start();
            }
        }
        else
        {
            _inProgress = false;
        }
    }

    public void addChatListener(InputListener listener)
    {
        _listeners.add(listener);
    }

    public void removeChatListener(InputListener listener)
    {
        _listeners.remove(listener);
    }

    private void fireChatMessage(String message)
    {
        for (InputListener chatListener : _listeners)
        {
            chatListener.inputMessage(message);
        }
    }
    
    @Override
    public boolean requestFocusInWindow()
    {
        return _chatTextField.requestFocusInWindow();
    }

    private void initComponents()
    {
        _chatTextField = new TransmitStatusTextField();

        setBackground(new Color(232, 233, 250));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout());

        _chatTextField.setText(NbBundle.getMessage(ChatInputPanel.class, "ChatInputPanel._chatTextField.text"));
        add(_chatTextField, BorderLayout.CENTER);
    }

    private class ChatTextFieldListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Fires the listeners with the current text, even when it is empty, and then clears
            // the field.
            fireChatMessage(_chatTextField.getText());
            _chatTextField.setText("");
        }
    }

    private class TransmitStatusTextField extends JTextField
    {
        @Override
        protected void paintComponent(Graphics g)
        {
            if(_timer.isRunning())
            {
                Graphics2D g2D = (Graphics2D) g;
                int width = getWidth();
                int progressRadius = width / 5;
                // Triangle wave: the absolute value of (progress mod 200) minus 100 goes 100, 0,
                // 100, and is then scaled to pixels. For a width of 500 the radius is 100, so
                // progress 0 gives a band from 400 to 600, 50 gives 150 to 350, and 100 gives -100
                // to 100, shaded white, blend, white.
                int mid = Math.abs((_transitProgress % 200) - 100);
                mid = mid * width / 100;
                int position1 = mid - progressRadius;
                int position2 = mid + progressRadius;
                Point2D start = new Point2D.Float(position1, 0);
                Point2D end = new Point2D.Float(position2, 0);
                float[] dist = {0.0f, 0.5f, 1.0f};
                Color midColor = new Color(fade(0xAA), fade(0xB9), fade(0xC8));
                Color[] colors = {Color.WHITE, midColor, Color.WHITE};
                LinearGradientPaint p = new LinearGradientPaint(start, end, dist, colors);
                g2D.setPaint(p);
                g2D.fillRect(0, 0, width, getHeight());
            }
            else
            {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            
            // The text is drawn after the background, on top of the gradient.
            super.paintComponent(g);
        }
    }

    /**
     * Moves a color channel toward 255 by _fade percent: 0xAA (170) at _fade 50 gives 170 +
     * 85*50/100 = 212.
     */
    private int fade(int colorValue)
    {
        return colorValue + ((255 - colorValue) * _fade) / 100;
    }

    private class TransitTimerListener implements ActionListener
    {
        private static final int FADE_SPEED = 3;

        /**
         * Each 30 ms tick moves the band 2 units, so one full sweep of 200 units takes 100 ticks,
         * about 3 seconds. A fade-out adds 3 per tick and stops the timer once the value passes
         * 100, which takes 34 ticks from full color; a fade-in subtracts 3 per tick down to 0.
         */
        public void actionPerformed(ActionEvent e)
        {
            _transitProgress += 2;

            if(!_inProgress)
            {
                _fade += FADE_SPEED;
                if(_fade > 100)
                {
                    _fade = 100;
                    _timer.stop();
                }
            }
            else
            {
                _fade -= FADE_SPEED;
                if(_fade < 0)
                {
                    _fade = 0;
                }
            }
            
            _chatTextField.repaint();
        }
    }

}
