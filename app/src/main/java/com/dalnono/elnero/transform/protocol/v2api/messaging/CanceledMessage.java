package com.dalnono.elnero.transform.protocol.v2api.messaging;

/**
 * Wrapper for a canceled message 
 *
 */
public class CanceledMessage extends ElneroMessageWrapper
{
   /**
    * Set once at construction; it holds the reason the message was canceled.
    */
   private final String _message;

   /**
    * Create a new canceled message
    * @param message The cause of the cancelation
    */
   public CanceledMessage(String message)
   {
      _message = message;
   }

   public String getMessage()
   {
      return _message;
   }
}
