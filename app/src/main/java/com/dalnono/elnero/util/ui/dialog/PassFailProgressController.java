/*
 * Wizard step that runs its work through ProgressController and then shows one of two components
 * made by the subclass: a pass view filled with the result, or a fail view filled with the
 * exception. When processing ends, the status changes from busy to passed or failed. After a
 * failure, the failure message is reported as the step's error. canBack consults one flag per
 * outcome; by default Back is allowed after a failure and refused after a success.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

import org.openide.WizardDescriptor;

public abstract class PassFailProgressController<TResult, TPass extends Component, TFail extends Component> extends ProgressController<TResult, JPanel>
{
    /**
     * These are the values of _status. A new controller starts as BUSY, and only the two
     * completion callbacks change it.
     */
    private static final int BUSY = 0;
    private static final int PASSED = 1;
    private static final int FAILED = -1;
    
    private TPass _success;
    private TFail _failure;
    private String _failureMessage;
    private int _status;
    private boolean _allowBackOnFail;
    private boolean _allowBackOnPass;
    
    public PassFailProgressController()
    {
        _status = BUSY;
        _allowBackOnFail = true;
        _allowBackOnPass = false;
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
        _success = createPassComponent();
        _failure = createFailComponent();
        
        // The two children share a CardLayout under the keys that processingCompleted and
        // processingFailed show. The pass component is added first, so it is the visible card
        // until one of the callbacks picks a card.
        JPanel panel = new JPanel(new CardLayout());
        panel.add(_success, "success");
        panel.add(_failure, "failure");

        return panel;
    }
    
    @Override
    protected String getFirstError(Component component)
    {
        // While a task runs, the superclass returns its busy message. Only when the step is idle
        // does the stored failure message become the error, and that message is null after a
        // success.
        String e = super.getFirstError(component);
        if(e == null)
            e = getFailureMessage();
        return e;
    }
    
    protected String getFailureMessage()
    {
        return _failureMessage;
    }

    protected abstract TPass createPassComponent();
    protected abstract TFail createFailComponent();

    @Override
    protected void processingCompleted(final WizardDescriptor descriptor, JPanel component, TResult result)
    {
        // The status and message are set before pass runs and before revalidation, so doValidate
        // finds no error and canBack sees PASSED.
        _status = PASSED;
        _failureMessage = null;
        pass(descriptor, _success, result);
        
        // component is the panel made in createDisplayComponent, so its layout is the CardLayout
        // created there.
        CardLayout cardLayout = (CardLayout)component.getLayout();
        cardLayout.show(component, "success");
        
        doValidate();
        fireNavigationChanged();
    }
    
    protected abstract void pass(WizardDescriptor descriptor, TPass success, TResult result);

    protected abstract void fail(TFail failure, Exception e);

    @Override
    protected void processingFailed(JPanel component, Exception e)
    {
        _status = FAILED;
        
        // Exception message may be null, in which case the exception's own description is reported.
        _failureMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        fail(_failure, e);
        
        CardLayout cardLayout = (CardLayout)component.getLayout();
        cardLayout.show(component, "failure");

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
    
    public void allowBackOnPass(boolean value)
    {
        _allowBackOnPass = value;
    }
    
    public void allowBackOnFail(boolean value)
    {
        _allowBackOnFail = value;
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
        // The outcome flags can only turn a true answer from the superclass into false. For
        // example, after a pass with the default flags, super.canBack() is true, hasPassed() is
        // true, and the result is false.
        boolean s = super.canBack();
        if(s)
        {
            if(hasPassed())
                return allowBackOnPass();
            else if(hasFailed())
                return allowBackOnFail();
        }
        return s;
    }
}
