/*
 * A panel whose Go and Cancel buttons drive one single-thread request processor. Go posts a new
 * busy-wait job and keeps its task, and Cancel cancels whichever task was stored last. Because the
 * processor is created with interrupting enabled, cancelling a job that is already running
 * interrupts its thread, and the job's loop polls for that. Button labels are read from the
 * package resource bundle.
 */
package com.dalnono.elnero.ui.graph.test;

import org.openide.util.RequestProcessor;

/**
 * A form that posts a job to an interruptible request processor and lets the
 * job be cancelled. The job only stops once it notices the interrupt through
 * Thread.interrupted().
 */
public class TestForm extends javax.swing.JPanel {
    /**
     * Throughput 1 means jobs run one at a time, so a job posted while another spins waits in the
     * queue; the true flag lets cancel interrupt the running thread.
     */
    private RequestProcessor _processor = new RequestProcessor("test request processor", 1, true);
    /**
     * Null until Go is first pressed; each press overwrites it, so only the latest task is
     * reachable from cancel.
     */
    private RequestProcessor.Task _task;

    /**
     * Creates new form TestForm
     */
    public TestForm() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        _go = new javax.swing.JButton();
        _cancel = new javax.swing.JButton();

        _go.setText(org.openide.util.NbBundle.getMessage(TestForm.class, "TestForm._go.text")); // NOI18N
        _go.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                _goActionPerformed(evt);
            }
        });

        _cancel.setText(org.openide.util.NbBundle.getMessage(TestForm.class, "TestForm._cancel.text")); // NOI18N
        _cancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                _cancelActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(_go)
                    .addComponent(_cancel))
                .addContainerGap(81, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(_go)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_cancel)
                .addContainerGap(65, Short.MAX_VALUE))
        );
    }

    private void _goActionPerformed(java.awt.event.ActionEvent evt) {
        go();
    }

    private void _cancelActionPerformed(java.awt.event.ActionEvent evt) {
        cancel();
    }

    private void go() {
        // A new job and task are created on every press, even if an earlier one is still running
        // or queued.
        _task = _processor.post(new MyRunnable());
    }

    private void cancel() {
        // Guards a Cancel press that comes before any Go press.
        if (_task != null) {
            _task.cancel();
        }
    }

    private javax.swing.JButton _cancel;
    private javax.swing.JButton _go;

    private static class MyRunnable implements Runnable {
        @Override
        public void run() {
            System.out.println("Started...");
            boolean done = false;
            try {
                while (!done) {
                    // Thread.interrupted() also clears the flag, so the loop exits on the first
                    // poll that sees an interrupt.
                    done = Thread.interrupted();
                }
                System.out.println("Completed!!");
            } finally {
                // The loop's own call has already cleared the flag, so this reports only an
                // interrupt that arrived after the loop ended.
                System.out.println("Thread interrupted = " + Thread.interrupted());
                System.out.println("Completed!!");
            }
        }
    }
}
