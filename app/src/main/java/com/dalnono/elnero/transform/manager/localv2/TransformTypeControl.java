package com.dalnono.elnero.transform.manager.localv2;

import javax.swing.JPanel;

/**
 * Wizard page of the transform type step; it holds no settings.
 */
class TransformTypeControl extends JPanel {
    public TransformTypeControl() {
        // Only the name is set; the page adds no components.
        setName("Transform type");
    }
}
