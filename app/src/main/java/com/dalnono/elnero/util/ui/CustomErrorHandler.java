/*
 * Logging Handler that filters records and passes the rest to a delegate Handler. A record whose
 * thrown exception is an ArrayIndexOutOfBoundsException is dropped. Every other record, including
 * one with no exception, is published to the delegate. The default constructor builds the
 * platform's NbErrorManager by class name. If that fails, the delegate stays null, and publish,
 * flush and close do nothing.
 */
package com.dalnono.elnero.util.ui;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class CustomErrorHandler extends Handler 
{
    private Handler _delegate;

    
    public CustomErrorHandler()
    {
        this(findErrorManager());
    }
    
    
    public CustomErrorHandler(Handler delegate)
    {
        _delegate = delegate;
    }
    
    
    private static Handler findErrorManager()
    {
        ClassLoader cl = Lookup.getDefault().lookup(ClassLoader.class);
        try 
        {
            // The class is loaded by name through the ClassLoader registered in Lookup and created
            // with its no-argument constructor.
            return (Handler)cl.loadClass("org.netbeans.core.NbErrorManager").newInstance();
        } 
        catch (InstantiationException ex) 
        {
            Exceptions.printStackTrace(ex);
        } 
        catch (IllegalAccessException ex) 
        {
            Exceptions.printStackTrace(ex);
        } 
        catch (ClassNotFoundException ex) 
        {
            Exceptions.printStackTrace(ex);
        }
        
        // This is reached after any of the three exceptions has been logged, and it leaves the
        // handler without a delegate.
        return null;
    }
    
    
    @Override
    public void publish(LogRecord rec) 
    {
        Throwable ex = rec.getThrown();
        if(block(ex))
            return;
        
        if (_delegate != null)
        {
            _delegate.publish(rec);
        }
    }

    @Override
    public void flush() 
    {
        if (_delegate != null)
        {
            _delegate.flush();
        }
    }

    @Override
    public void close() throws SecurityException 
    {
        if (_delegate != null)
        {
            _delegate.close();
        }
    }
    
    private boolean block(Throwable ex)
    {
        if(ex == null)
            return false;
        // The test covers this type and its subclasses. It looks only at the thrown exception
        // itself, not at its cause.
        if(ex instanceof ArrayIndexOutOfBoundsException)
            return true;
        
        return false;
    }
}
