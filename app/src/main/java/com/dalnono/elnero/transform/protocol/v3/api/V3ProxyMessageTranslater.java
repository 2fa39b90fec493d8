package com.dalnono.elnero.transform.protocol.v3.api;

import com.elnero.tx3.java.api.execution.UiMessage;
import com.dalnono.elnero.transform.api.TransformMessage;

import java.util.Date;

/**
 * Turns a message for the user from a version 3 answer into a transform message carrying the
 * answer's status code; a message without a type is shown as information.
 */
class V3ProxyMessageTranslater {

    static TransformMessage translate(UiMessage message, int code) {
        // Info is the default for a null type and for any type not listed below.
        TransformMessage.Severity severity = TransformMessage.Severity.Info;
        if (message.getType() != null) {
            switch (message.getType()) {
                case DEBUG:
                    severity = TransformMessage.Severity.Debug;
                    break;
                case WARNING:
                    severity = TransformMessage.Severity.Warning;
                    break;
                case ERROR:
                    severity = TransformMessage.Severity.Error;
                    break;
                default:
                    break;
            }
        }
        // The time is when the message is translated, not a time carried by the answer.
        return new TransformMessage(new Date(), severity, message.getText(), code);
    }
}
