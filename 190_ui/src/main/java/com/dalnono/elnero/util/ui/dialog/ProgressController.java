package com.dalnono.elnero.util.ui.dialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

/**
 * Component that runs a task in a separate thread while disabling navigation.
 * Since this component is its wizard panel, status updates are given in the 
 * component as well, not in the outer wizard. 
 * 
 * The difference between the outer, the display and the progress component:
 * Outer component: the component displayed in the wizard.
 * Display component: the component(s) displayed by the outer component after 
 *                    the processing has finished.
 * Progress component: the component displayed by the outer component during 
 *                    processing. It shows the progress handle that is passed 
 *                    in to the doProcessing() method.
 * 
 * @param TData The data returned by the processing method.
 * @param TComponent The type used for the display component.
 */
public abstract class ProgressController<TData, TComponent extends Component> extends ValidatingController<Component> implements WizardNavigationSupport
{
    private RequestProcessor _rp;
    private boolean _busy = false;
    private RequestProcessor.Task _task;
    private TComponent _displayComponent;
    /**
     * Used only as a monitor. A string literal is interned and may be shared with other code that
     * locks the same text.
     */
    private final Object _busyLock = "myLock";
    private ProgressComponent _progressComponent;

    public ProgressController()
    {
    }
    
    /**
     * Starts on the progress card, so the display card is never seen before the first run ends.
     */
    @Override
    protected Component createComponent()
    {
        CardLayout cardLayout = new CardLayout();
        final JPanel panel = new JPanel(cardLayout);
        _displayComponent = createDisplayComponent();
        _progressComponent = createProgressComponent();
        
        panel.add(_displayComponent, "display");
        panel.add((Component)_progressComponent, "progress");
        cardLayout.show(panel, "progress");

        return panel;
    }
    
    protected abstract TComponent createDisplayComponent();

    protected ProgressComponent createProgressComponent()
    {
        return new ProgressControl();
    }

    /**
     * Setting both labels to a single space gives them height before the handle sends any text, so
     * the bar does not jump.
     */
    private static Component createProgressBar(ProgressHandle handle)
    {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        JLabel mainLabel = ProgressHandleFactory.createMainLabelComponent(handle);
        JLabel detailLabel = ProgressHandleFactory.createDetailLabelComponent(handle);
        detailLabel.setText(" ");
        mainLabel.setText(" ");
        mainLabel.setHorizontalAlignment(SwingConstants.LEFT);
        detailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(mainLabel, BorderLayout.NORTH);
        panel.add(detailLabel, BorderLayout.SOUTH);
        panel.add(ProgressHandleFactory.createProgressComponent(handle), BorderLayout.CENTER);
        return panel;
    }
    
    @Override
    protected String getFirstError(Component component)
    {
        return _busy ? "Busy... Please wait..." : null;
    }

    /**
     * Starts the processing task, unless it is already running.
     */    
    private void start()
    {
        if (acquireLock())
        {
            final ProgressHandle handle = ProgressHandleFactory.createHandle("Busy... Please wait...");
            _progressComponent.setProgressComponent(createProgressBar(handle));
            final JPanel panel = (JPanel)component();
            final CardLayout card = (CardLayout)((JPanel)component()).getLayout();
            card.show(panel, "progress");
            
            _task = processor().create(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        handle.start();
                        handle.progress("Initializing...");
                        // Runs on the processor thread. Only the completed or failed callback
                        // touches Swing, through invokeAndWait on the event thread.
                        final TData result = doProcessing(getDescriptor(), handle);
                        try
                        {
                            SwingUtilities.invokeAndWait(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    processingCompleted(getDescriptor(), _displayComponent, result);
                                }
                            });
                        }
                        catch (InterruptedException ex)
                        {
                            Exceptions.printStackTrace(ex);
                        }
                        catch (InvocationTargetException ex)
                        {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                    catch(final Exception e)
                    {
                        e.printStackTrace();
                        try
                        {
                            SwingUtilities.invokeAndWait(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    processingFailed(_displayComponent, e);
                                }
                            });
                        }
                        catch (InterruptedException ex)
                        {
                            Exceptions.printStackTrace(ex);
                        }
                        catch (InvocationTargetException ex)
                        {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                    finally
                    {
                        System.out.println("finishing");
                        handle.finish();
                        releaseLock();
                        showDisplayComponent();
                    }
                }
            });
            // Delayed 100 ms so the progress card is shown before the work starts.
            _task.schedule(100);
        }
    }
    
    /**
     * Validation and navigation events are fired even when the lock is not taken, so the wizard
     * picks up the busy state.
     */
    private boolean acquireLock()
    {
        boolean acquired = false;
        synchronized(_busyLock)
        {
            if(!_busy)
            {
                _busy = true;
                acquired = true;
            }
        }
        doValidate();
        fireNavigationChanged();
        return acquired;        
    }
    
    private void releaseLock()
    {
        synchronized(_busyLock)
        {
            _busy = false;
        }
        _task = null;
        fireNavigationChanged();
    }
    
    /**
     * Posted to the event thread because the finally block runs on the processor thread.
     * doValidate then clears the busy message.
     */
    private void showDisplayComponent()
    {
        SwingUtilities.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                JComponent panel = (JComponent)component();
                CardLayout card = (CardLayout) panel.getLayout();
                card.show(panel, "display");
                doValidate();
            }
        });
    }
    
    /**
     * For long-lasting operations.
     * This method does not run in the AWT thread, so it must not change any 
     * Swing controls.
     * @param wd The wizard descriptor
     * @param progressDisplay The progress display
     * @return The processing result
     * @throws Exception Anything that went wrong.
     */
    protected abstract TData doProcessing(WizardDescriptor wd, ProgressHandle progressDisplay) throws Exception;
    
    protected abstract void processingCompleted(WizardDescriptor wd, TComponent cmp, TData result);

    protected abstract void processingFailed(TComponent cmp, Exception e);
    
    /**
     * Created lazily with one thread, so runs from this controller never overlap.
     */
    private RequestProcessor processor()
    {
        if(_rp == null)
            _rp = new RequestProcessor("wizard", 1, true, true);
        return _rp;
    }

    @Override
    protected void readSettings(final WizardDescriptor wd)
    {
        start();
    }

    @Override
    protected void storeSettings(WizardDescriptor wd)
    {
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
        return allowBackWhileBusy() || !_busy;
    }
}
