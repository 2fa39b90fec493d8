package com.dalnono.elnero.chatapi.msg;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.util.output.MessageChunk;
import com.dalnono.elnero.util.output.MessageLinkListener;
import com.dalnono.elnero.util.output.OutputMessage;

import org.openide.util.Lookup;

/**
 * Turns a chat message into the text sent to the room and back. Plain chunks go as they are; a
 * link chunk goes as {translator-id|link|text}, its link made by the ChatLinkTranslator (global
 * Lookup) of that id. '\', '{', '|' and '}' in the parts are escaped with '\'.
 */
public class ChatMessageTranslator {
    private static ChatMessageTranslator _default;

    public static synchronized ChatMessageTranslator getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(ChatMessageTranslator.class);
            if (_default == null) {
                _default = new ChatMessageTranslator();
            }
        }
        return _default;
    }

    public String translate(ChatRoom chatRoom, OutputMessage message) {
        StringBuilder sb = new StringBuilder();
        for (MessageChunk chunk : message.getChunks()) {
            MessageLinkListener link = chunk.getLinkListener();
            ChatLinkTranslator translator = link != null ? getTranslator(link.getTranslatorID()) : null;
            // Chunks without a link, or whose translator id has no registered translator, go as
            // plain escaped text and lose the link.
            if (translator == null) {
                sb.append(escape(chunk.getText()));
            } else {
                // Text "see", id "doc" and link "a|b" give {doc|a\|b|see}.
                sb.append('{').append(escape(translator.getID())).append('|')
                        .append(escape(translator.translate(chatRoom, link))).append('|')
                        .append(escape(chunk.getText())).append('}');
            }
        }
        return sb.toString();
    }

    public OutputMessage translate(ChatRoom chatRoom, String text) {
        OutputMessage message = new OutputMessage();
        StringBuilder part = new StringBuilder();
        String[] link = null;
        int field = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A backslash takes the next character literally. A trailing backslash has nothing to
            // escape and is kept as a plain character.
            if (c == '\\' && i + 1 < text.length()) {
                part.append(text.charAt(++i));
            } else if (c == '{' && link == null) {
                addText(message, part);
                link = new String[3];
                field = 0;
            } else if (c == '|' && link != null && field < 2) {
                link[field++] = part.toString();
                part.setLength(0);
            } else if (c == '}' && link != null && field == 2) {
                link[2] = part.toString();
                part.setLength(0);
                ChatLinkTranslator translator = getTranslator(link[0]);
                // An unknown id or no listener keeps the display text as a plain chunk.
                MessageLinkListener listener = translator != null ? translator.translate(chatRoom, link[1]) : null;
                message.addChunk(listener != null ? new MessageChunk(link[2], listener) : new MessageChunk(link[2]));
                link = null;
            } else {
                part.append(c);
            }
        }
        addText(message, part);
        return message;
    }

    private static void addText(OutputMessage message, StringBuilder part) {
        if (part.length() > 0) {
            message.addChunk(new MessageChunk(part.toString()));
            part.setLength(0);
        }
    }

    private static String escape(String text) {
        // Null becomes empty. The replacement puts a backslash before each matched character, so
        // a{b becomes a\{b.
        return text == null ? "" : text.replaceAll("([\\\\{|}])", "\\\\$1");
    }

    private static ChatLinkTranslator getTranslator(String id) {
        // Looks up all translators on every call, and the first with an equal id wins.
        for (ChatLinkTranslator translator : Lookup.getDefault().lookupAll(ChatLinkTranslator.class)) {
            if (translator.getID().equals(id)) {
                return translator;
            }
        }
        return null;
    }
}
