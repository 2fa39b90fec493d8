/*
 * Wizard step that runs the subclass's work on a background thread each time the step is entered.
 * A progress card is shown during the work and the subclass's display card afterwards.
 * readSettings calls start, which claims the busy flag, puts a new progress bar in place and
 * schedules doProcessing on a private processor that runs one task at a time. The result or the
 * exception is handed to processingCompleted or processingFailed on the Swing thread; then the
 * flag is released and the display card is shown. While busy, the step reports an error and
 * refuses Back unless allowBackWhileBusy is overridden, and storeSettings cancels a task that is
 * still running.
 */
package com.dalnono.elnero.util.ui.dialog;

import com.dalnono.elnero.util.NormalException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

public abstract class ProgressController<TData, TComponent extends Component> extends ValidatingController<Component> implements WizardNavigationSupport
{
    private static final Logger LOG = Logger.getLogger(ProgressController.class.getName());
    /**
     * Created on first use by processor() and reused for every run of this step.
     */
    private RequestProcessor _rp;
    /**
     * True from a successful acquireLock until releaseLock in the task's finally block.
     */
    private boolean _busy = false;
    private RequestProcessor.Task _task;
    private TComponent _displayComponent;
    /**
     * Guards _busy, and also the check-and-cancel in storeSettings.
     */
    private final Object _busyLock = "myLock";
    private ProgressComponent _progressComponent;

    @Override
    protected Component createComponent()
    {
        CardLayout layout = new CardLayout();
        JPanel panel = new JPanel(layout);

        _displayComponent = createDisplayComponent();
        _progressComponent = createProgressComponent();
        
        panel.add(_displayComponent, "display");
        panel.add((Component) _progressComponent, "progress");
        
        // The progress card is shown first, so the step opens in its busy view until processing
        // ends.
        layout.show(panel, "progress");
        
        return panel;
    }
    
    protected abstract TComponent createDisplayComponent();
    
    protected ProgressComponent createProgressComponent()
    {
        return new ProgressControl();
    }

    protected static Component createProgressBar(ProgressHandle handle, boolean includeDetails)
    {
        JPanel panel = new JPanel(new BorderLayout(5, 5));

        final JLabel main = ProgressHandleFactory.createMainLabelComponent(handle);
        JLabel detail = ProgressHandleFactory.createDetailLabelComponent(handle);
        detail.setText(" ");
        main.setText(" ");
        
        main.setHorizontalAlignment(JLabel.LEFT);
        detail.setHorizontalAlignment(JLabel.RIGHT);
        
        panel.add(main, BorderLayout.NORTH);
        if(includeDetails)
            panel.add(detail, BorderLayout.SOUTH);
        panel.add(ProgressHandleFactory.createProgressComponent(handle), BorderLayout.CENTER);
        
        return panel;
    }

    @Override
    protected String getFirstError(Component component)
    {
        // PassFailProgressController calls this method first and uses its own message only when
        // this returns null.
        return _busy ? "Busy... Please wait..." : null;
    }

    private void start()
    {
        // If a task is already running, acquireLock returns false and nothing more happens,
        // although validation and navigation listeners are still notified.
        if(acquireLock())
        {
            final ProgressHandle handle = ProgressHandleFactory.createHandle("Busy... Please wait...");
            // Each run gets its own handle and bar, which replace the previous run's bar in the
            // progress card.
            _progressComponent.setProgressComponent(createProgressBar(handle, true));

            JPanel panel= (JPanel) component();
            CardLayout cardLayout = (CardLayout) ((JPanel)component()).getLayout();
            cardLayout.show(panel, "progress");
            
            // The task body runs on the processor thread. Only the two callbacks are moved onto
            // the Swing thread.
            _task = processor().create(() ->
            {
                try
                {
                    handle.start();
                    handle.progress("Initializing...");

                    final TData result = doProcessing(getDescriptor(), handle);
                    
                    try
                    {
                        // invokeAndWait keeps the worker waiting until processingCompleted
                        // returns, so the lock is released and the card switched only after the
                        // subclass has filled the display.
                        SwingUtilities.invokeAndWait(() ->
                        {
                            processingCompleted(getDescriptor(), _displayComponent, result);
                        });
                    }
                    catch(InterruptedException ex)
                    {
                        LOG.info("Progress canceled");
                    }
                }
                catch(final Exception e)
                {
                    // This catch gets exceptions from doProcessing. It also gets exceptions thrown
                    // by processingCompleted, which arrive wrapped in InvocationTargetException,
                    // so processingFailed then receives the wrapper.
                    NormalException.logStackTrace(e);
                    
                    try
                    {
                        SwingUtilities.invokeAndWait(() ->
                        {
                            processingFailed(_displayComponent, e);
                        });
                    }
                    catch(InterruptedException ex)
                    {
                        LOG.info("Progress canceled");
                    }
                    catch(Exception ex)
                    {
                        // An exception thrown by processingFailed itself is only printed, and the
                        // finally block still runs.
                        Exceptions.printStackTrace(ex);
                    }
                }
                finally
                {
                    // The finally block runs on every path, so the handle is finished and the busy
                    // flag cleared even after a cancellation or a failing callback.
                    handle.finish();
                    releaseLock();
                    showDisplayComponent();
                }
            });

            _task.schedule(100);
        }
    }

    /**
     * Listeners are notified outside the synchronized block, whichever way the claim turns out.
     */
    private boolean acquireLock()
    {
        boolean success;
        synchronized(_busyLock)
        {
            if(!_busy)
            {
                _busy = true;
                success = true;
            }
            else
            {
                success = false;
            }
        }
        doValidate();
        fireNavigationChanged();
        return success;
    }
    
    private void releaseLock()
    {
        synchronized(_busyLock)
        {
            // This runs in the worker's finally block, so fireNavigationChanged below is called on
            // the processor thread, not the Swing thread.
            _busy = false;
        }
        _task = null;
        fireNavigationChanged();
    }

    private void showDisplayComponent()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                JComponent panel = (JComponent) component();
                CardLayout cardLayout = (CardLayout)panel.getLayout();
                cardLayout.show(panel, "display");
                // Validation runs again once the display card is visible; by then releaseLock has
                // already cleared _busy.
                doValidate();
            }
        });
    }

    protected abstract TData doProcessing(WizardDescriptor descriptor, ProgressHandle handle) throws Exception;

    protected abstract void processingCompleted(WizardDescriptor descriptor, TComponent component, TData result);
    
    protected abstract void processingFailed(TComponent component, Exception e);

    private RequestProcessor processor()
    {
        if(_rp == null)
        {
            // A throughput of 1 runs one task at a time, and the third argument lets cancel
            // interrupt the running task's thread.
            _rp = new RequestProcessor("wizard", 1, true, true);
        }
        return _rp;
    }

    @Override
    protected void readSettings(WizardDescriptor settings)
    {
        start();
    }

    @Override
    protected void storeSettings(WizardDescriptor settings)
    {
        synchronized(_busyLock)
        {
            // Only a running task is cancelled. An InterruptedException that this causes inside
            // doProcessing reaches the outer catch and is reported through processingFailed.
            if(_busy)
                _task.cancel();
        }
    }

    protected TComponent getDisplayComponent()
    {
        return _displayComponent;
    }
    
    protected boolean allowBackWhileBusy()
    {
        return false;
    }
    
    @Override
    public boolean canBack()
    {
        // Example: with the default false from allowBackWhileBusy, this returns false while busy
        // and true when idle.
        return allowBackWhileBusy() || !_busy;
    }
}
