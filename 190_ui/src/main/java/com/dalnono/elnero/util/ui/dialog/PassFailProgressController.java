/*
 * Runs a background task through ProgressController, then shows either a pass card or a fail card
 * in its display panel. ProgressController calls processingCompleted or processingFailed on the
 * Swing thread when the task ends. Each records the outcome, lets the subclass fill its card,
 * switches cards and revalidates. The outcome then decides validity, through the failure message
 * returned by getFirstError, and back navigation, through canBack.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

import org.openide.WizardDescriptor;

public abstract class PassFailProgressController<TResult, TPass extends Component, TFail extends Component> extends ProgressController<TResult, JPanel>
{
    private static final int BUSY = 0;
    private static final int PASSED = 1;
    private static final int FAILED = -1;
    
    private TPass _success;
    private TFail _failure;
    private String _failureMessage;
    /**
     * Set only in the two completion callbacks and never reset to BUSY, so during a later run it
     * still holds the previous outcome.
     */
    private int _status = BUSY;
    
    private boolean _allowBackOnFail = true;
    private boolean _allowBackOnPass = false;
    
    public PassFailProgressController()
    {
    }

    protected TFail failureComponent()
    {
        return _failure;
    }

    protected TPass successComponent()
    {
        return _success;
    }
    
    @Override
    protected JPanel createDisplayComponent()
    {
        // The card names "success" and "failure" used here must match those shown in the two
        // callbacks, and both accessors return null until this has run.
        _success = createPassComponent();
        _failure = createFailComponent();
        
        JPanel panel = new JPanel(new CardLayout());
        panel.add(_success, "success");
        panel.add(_failure, "failure");
        return panel;
    }
    
    @Override
    protected String getFirstError(Component component)
    {
        String message = super.getFirstError(component);
        // The busy text takes precedence while the task runs; afterwards a pass leaves null, so
        // the panel is valid, and a fail leaves the failure message, so it is invalid.
        if(message == null)
            message = getFailureMessage();
        return message;
    }
    
    protected String getFailureMessage()
    {
        return _failureMessage;
    }
    
    protected abstract TPass createPassComponent();
    
    protected abstract TFail createFailComponent();
    
    @Override
    protected void processingCompleted(WizardDescriptor wd, JPanel cmp, TResult result)
    {
        _status = PASSED;
        // Cleared so that an earlier failure does not keep the panel invalid after a later pass.
        _failureMessage = null;
        pass(wd, _success, result);
        CardLayout layout = (CardLayout) cmp.getLayout();
        layout.show(cmp, "success");
        // This runs before ProgressController clears its busy flag, so this check still yields the
        // busy message; the final validity comes from the revalidation queued after the flag is
        // cleared.
        doValidate();
        fireNavigationChanged();
    }

    protected abstract void pass(WizardDescriptor wd, TPass cmp, TResult result);
    
    protected abstract void fail(TFail cmp, Exception e);
    
    /**
     * An exception with a null message falls back to its string form, so the panel stays invalid
     * while the failure card is shown.
     */
    @Override
    protected void processingFailed(JPanel cmp, Exception e)
    {
        _status = FAILED;
        _failureMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        fail(_failure, e);
        CardLayout layout = (CardLayout) cmp.getLayout();
        layout.show(cmp, "failure");
        doValidate();
        fireNavigationChanged();
    }

    public boolean allowBackOnPass()
    {
        return _allowBackOnPass;
    }

    public boolean allowBackOnFail()
    {
        return _allowBackOnFail;
    }

    public void allowBackOnPass(boolean allow)
    {
        _allowBackOnPass = allow;
    }

    public void allowBackOnFail(boolean allow)
    {
        _allowBackOnFail = allow;
    }
    
    private boolean hasPassed()
    {
        return _status == PASSED;
    }
    
    private boolean hasFailed()
    {
        return _status == FAILED;
    }
    
    @Override
    public boolean canBack()
    {
        boolean result = super.canBack();
        if(result)
            if(hasPassed())
                result = allowBackOnPass();
            else if(hasFailed())
                result = allowBackOnFail();
        return result;
    }
}
