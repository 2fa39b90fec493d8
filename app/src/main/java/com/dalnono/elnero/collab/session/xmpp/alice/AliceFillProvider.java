package com.dalnono.elnero.collab.session.xmpp.alice;

import com.dalnono.elnero.collab.session.xmpp.MessageFillProvider;

/**
 * Fills message bodies with the opening lines of Alice's Adventures in Wonderland, one line a
 * message, starting again after the last.
 */
class AliceFillProvider implements MessageFillProvider {
    private static final String[] LINES = {
        "Alice was beginning to get very tired of sitting by her sister on the bank,",
        "and of having nothing to do: once or twice she had peeped into the book her sister was reading,",
        "but it had no pictures or conversations in it,",
        "'and what is the use of a book,' thought Alice 'without pictures or conversations?'",
        "So she was considering in her own mind whether the pleasure of making a daisy-chain",
        "would be worth the trouble of getting up and picking the daisies,",
        "when suddenly a White Rabbit with pink eyes ran close by her."
    };
    /**
     * Index of the next line, always in 0..6.
     */
    private int _next = 0;

    @Override
    public synchronized String getNextFillMessage() {
        String line = LINES[_next];
        _next = (_next + 1) % LINES.length;
        return line;
    }
}
