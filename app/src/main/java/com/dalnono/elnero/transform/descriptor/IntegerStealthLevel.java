/*
 * A stealth level held as a mutable int. No range is enforced, so negative values are accepted.
 */
package com.dalnono.elnero.transform.descriptor;

public class IntegerStealthLevel extends StealthLevel{
    private int _levelNumber;
    
    public IntegerStealthLevel(int level)
    {
        _levelNumber = level;
    }
    public int getLevelNumber()
    {
        return _levelNumber;
    }
    
    public void setLevelNumber(int levelNumber)
    {
        _levelNumber = levelNumber;
    }
}
