package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;

import java.awt.Color;

/**
 * Chat colours of log levels and graph message types, from the bundle (MC_ keys).
 */
public class MessageColors {

    public static Color getColor(LogMessageLevel level) {
        // A null level throws NullPointerException at this switch.
        switch (level) {
            case Info:
                // Bundle values must be in a form Color.decode reads, such as #RRGGBB, or
                // NumberFormatException is thrown.
                return Color.decode(Bundle.MC_Info());
            case Warning:
                return Color.decode(Bundle.MC_Warning());
            case Error:
                return Color.decode(Bundle.MC_Error());
            case Debug:
                return Color.decode(Bundle.MC_Debug());
            default:
                // Unlisted values fall back to MC_Missing.
                return Color.decode(Bundle.MC_Missing());
        }
    }

    public static Color getColor(GraphMessageType type) {
        switch (type) {
            case OWN_NOTIFICATION:
                return Color.decode(Bundle.MC_Notify_Own());
            case OTHER_NOTIFICATION:
                return Color.decode(Bundle.MC_Notify_Other());
            case OWN_GRAPH_CHANGE:
                return Color.decode(Bundle.MC_Graph_Own());
            case OTHER_GRAPH_CHANGE:
                return Color.decode(Bundle.MC_Graph_Other());
            default:
                return Color.decode(Bundle.MC_Missing());
        }
    }
}
