/*
 * Exposes an entity's color in the ball view as a customizable node property, reading and writing
 * it through BallProperties. Only the view ID "BallView" is supported. A Color or a decodable
 * string sets the color; any other value stores null, which is also what setDefault stores.
 */
package com.dalnono.elnero.view.ball.customization;

import com.dalnono.elnero.view.ball.BallProperties;
import com.dalnono.elnero.view.customization.api.Customizable;

import java.awt.Color;

import dalrarel.A.A.Y;

public class EntityColorCustomizable extends Customizable.Nodes {
    @Override
    public String getName() {
        return "elnero.view.customizable.node.color";
    }

    @Override
    public String getDisplayName() {
        return "Entity Color";
    }

    @Override
    public String getDescription() {
        return "The color of the entity";
    }

    @Override
    public boolean isViewSupported(String viewID) {
        return "BallView".equals(viewID);
    }

    @Override
    public Class getValueType() {
        return Color.class;
    }

    @Override
    public void setDefault(Y node) {
        BallProperties.setBallColor(node, null);
    }

    @Override
    public Object getValue(Y node) {
        return BallProperties.getBallColor(node);
    }

    @Override
    public void setValue(Y node, Object value) {
        // only null or Color object
        Color color = null;

        // A String such as "#FF0000" goes through Color.decode, and an unparseable string's
        // NumberFormatException is swallowed, so the color falls back to null.
        if (value instanceof Color) {
            color = (Color) value;
        } else if (value instanceof String) {
            try {
                color = Color.decode((String) value);
            } catch (NumberFormatException ex) {
                // ignore
            }
        }
        BallProperties.setBallColor(node, color);
    }

}
