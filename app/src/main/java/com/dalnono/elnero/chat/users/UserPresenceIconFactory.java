package com.dalnono.elnero.chat.users;

import com.dalnono.elnero.chatapi.user.UserPresence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A small coloured dot for each presence: green available, red busy, amber away, grey offline, black
 * error.
 */
class UserPresenceIconFactory
{
    static Icon getIcon(UserPresence presence)
    {
        Color color;
        // A null presence is drawn as offline. Any presence not listed falls to grey.
        switch(presence != null ? presence : UserPresence.OFFLINE)
        {
            case AVAILABLE: color = new Color(0x3CB371); break;
            case BUSY: color = new Color(0xD9534F); break;
            case AWAY: color = new Color(0xF0AD4E); break;
            case ERROR: color = Color.BLACK; break;
            default: color = Color.GRAY;
        }
        // A new icon on each call, holding only its colour.
        return new Dot(color);
    }

    private static class Dot implements Icon
    {
        private final Color _color;

        Dot(Color color)
        {
            _color = color;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            // Paints on a copy, so the antialiasing hint and colour do not stay on the caller's
            // Graphics.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(_color);
            // The 10x10 dot sits 2 px in from each edge of the 14x14 icon: 2 + 10 + 2 = 14.
            g2.fillOval(x + 2, y + 2, 10, 10);
            g2.dispose();
        }

        @Override
        public int getIconWidth()
        {
            return 14;
        }

        @Override
        public int getIconHeight()
        {
            return 14;
        }
    }
}
