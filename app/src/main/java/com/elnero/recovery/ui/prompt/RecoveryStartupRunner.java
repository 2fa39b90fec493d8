/*
 * Looks up backups at startup and shows the recovery prompt only when listBackups(false) returns
 * at least one.
 */
package com.elnero.recovery.ui.prompt;

import com.elnero.recovery.ui.RecoveryUtility;

import java.util.List;

public class RecoveryStartupRunner implements Runnable
{

    @Override
    public void run()
    {
        List backups = RecoveryUtility.listBackups(false);
        if(!backups.isEmpty())
        {
            RecoveryPrompt prompt = new RecoveryPrompt();
            prompt.show(backups);
        }
    }
    
}
