package com.dalnono.elnero.chat.box;

/**
 * Told of each line the user enters in the chat input.
 */
interface InputListener
{
    public void inputMessage(String message);
}
