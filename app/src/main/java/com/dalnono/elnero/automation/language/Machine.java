/*
 * Root of a compiled machine: its main function, an optional timer, and properties such as name
 * and author that the compiler reads.
 */
package com.dalnono.elnero.automation.language;

import com.dalnono.elnero.automation.PropertySupport;

public class Machine extends PropertySupport
{
    private Function _main;
    private Timer _timer;
    
    public Function getMain()
    {
        return _main;
    }
    
    public void setMain(Function method)
    {
        _main = method;
    }
    
    public void setTimer(Timer timer)
    {
        _timer = timer;
    }
    
    public Timer getTimer()
    {
        return _timer;
    }
}
