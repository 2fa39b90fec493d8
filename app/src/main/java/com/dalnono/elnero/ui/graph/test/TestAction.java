/*
 * Swing action labelled "Push me!" that, when fired, shows a new TestForm in a dialog titled
 * "test" through the default DialogDisplayer.
 */
package com.dalnono.elnero.ui.graph.test;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

public class TestAction extends AbstractAction {
    public TestAction() {
        super("Push me!");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DialogDisplayer.getDefault().notify(new DialogDescriptor(new TestForm(), "test"));
    }
}
