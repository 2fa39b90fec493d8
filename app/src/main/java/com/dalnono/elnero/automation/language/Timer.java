/*
 * A function run on a timer. Its interval is 10 unless an Integer builder value or interval
 * property gives another.
 */
package com.dalnono.elnero.automation.language;

public class Timer extends Function
{
    private int _interval;
    
    public Timer()
    {
        this(10);
    }
    
    public Timer(int interval)
    {
        _interval = interval;
    }

    public int getInterval()
    {
        return _interval;
    }

    public void setInterval(int interval)
    {
        _interval = interval;
    }

    @Override
    public void setValue(Object value)
    {
        // Other values, such as a name string, are kept as the ordinary value.
        if(value instanceof Integer)
            setInterval((Integer) value);
        else
            super.setValue(value);
    }
    
    @Override
    public void putProperty(String key, Object value)
    {
        if("interval".equals(key) && value instanceof Integer)
            setInterval((Integer) value);
        else
            super.putProperty(key, value);
    }
}
