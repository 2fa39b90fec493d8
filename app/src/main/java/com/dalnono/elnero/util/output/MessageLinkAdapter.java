/*
 * MessageLinkListener whose callbacks do nothing, so subclasses override only what they need; null
 * translator ID means no translator is needed.
 */
package com.dalnono.elnero.util.output;

public class MessageLinkAdapter implements MessageLinkListener
{

	@Override
	public void linkSelected()
	{
		
	}

	@Override
	public void linkAction()
	{
		
	}

	@Override
	public void linkCleared()
	{
		
	}
        
     @Override
    public String getTranslatorID() {
        return null;
    }
}
