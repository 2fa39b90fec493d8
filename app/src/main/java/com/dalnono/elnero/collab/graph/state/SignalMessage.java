/*
 * Models the "signal" XML element that peers exchange as a request, a response or an error, each
 * tagged with an action name and a type. toXml hands the type and action attributes and the body
 * from getBody to PayloadHelper, and parse reverses this with PayloadHelper.getBody before
 * choosing a class. Error signals are built by the nested Error class. Request and response
 * signals are looked up in a static registry keyed by action, so a subclass must be registered
 * before a matching signal arrives. The registered class is reached by reflection through its own
 * static parse(Type, String, String).
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.session.PayloadHelper;
import com.dalnono.elnero.util.NormalException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

abstract class SignalMessage {
    /**
     * The element name and attribute keys are shared by toXml and parse, so changing one changes
     * both the written and the expected format.
     */
    private static String SIGNAL_ELEMENT = "signal";
    private static String ATTR_TYPE = "type";
    private static String ATTR_ACTION = "action";
    
    private final String _action;
    private final Type _type;
    private String _body;
    
    /**
     * Static and shared by every instance; maps an action name such as "getgraph" to the subclass
     * that parse builds for request and response signals.
     */
    private static final Map<String, Class<? extends SignalMessage>> _registry = new HashMap<>();
    
    /**
     * Each action may be registered once; a second call with the same action throws
     * IllegalArgumentException and leaves the first class in place.
     */
    public static void register(String action, Class<? extends SignalMessage> clazz) {
        if(_registry.containsKey(action)) {
            throw new IllegalArgumentException(String.format("Action '%s' is already registered", action));
        }
        _registry.put(action, clazz);
    }
    
    public String getAction() {
        return _action;
    }
    
    public Type getType() {
        return _type;
    }

    public enum Type {
        Request("request"),
        Response("response"),
        Error("error");

        private String _name;

        private Type(String name) {
            _name = name;
        }

        @Override
        public String toString() {
            return _name;
        }

        /**
         * Matching is exact and case-sensitive against the same strings toString returns, so a
         * type written by toXml parses back to the same constant; null or any other text throws
         * CollaborationException.
         */
        public static Type parse(String name) throws CollaborationException {
            if ("request".equals(name)) {
                return Request;
            } else if ("response".equals(name)) {
                return Response;
            } else if ("error".equals(name)) {
                return Error;
            } else {
                throw new CollaborationException("Unknown type: " + name, false);
            }
        }
    }

    /**
     * A signal without content gets the empty string as its body rather than null.
     */
    protected SignalMessage(Type type, String action) {
        this(type, action, "");
    }

    protected SignalMessage(Type type, String action, String body) {
        _type = type;
        _action = action;
        _body = body;
    }

    public static SignalMessage createErrorResponse(String action, int code, String message) {
        return new Error(action, code, message);
    }

    /**
     * The base map holds only type and action, which are the two attributes parse reads to choose
     * a class; subclasses can override to add more.
     */
    protected Map<String, String> getAttributes() {
        Map<String, String> map = new HashMap<>();
        map.put(ATTR_TYPE, getType().toString());
        map.put(ATTR_ACTION, getAction().toString());
        return map;
    }

    /**
     * Calls getBody rather than reading _body, so a subclass such as Error can build its body on
     * demand.
     */
    public String toXml() throws CollaborationException {
        return PayloadHelper.createPayload(SIGNAL_ELEMENT, getAttributes(), getBody(), false);
    }

    protected String getBody() throws CollaborationException {
        return _body;
    }

    /**
     * The attributes map is filled as a side effect of PayloadHelper.getBody. A missing type
     * attribute reaches Type.parse as null and throws. A request or response whose action has no
     * registered class yields null rather than an exception, so callers must check the result.
     */
    public static SignalMessage parse(String xml) throws CollaborationException {
        Map<String, String> attributes = new HashMap<>();
        String body = PayloadHelper.getBody(SIGNAL_ELEMENT, xml, attributes, false);
        String action = attributes.get(ATTR_ACTION);
        Type type = Type.parse(attributes.get(ATTR_TYPE));
        switch (type) {
            case Error:
                return new Error(action, body);
            case Request:
            case Response:
                Class<? extends SignalMessage> clazz = _registry.get(action);
                if(clazz == null) {
                    return null;
                }
                else {
                    return parse(clazz, type, action, attributes, body);
                }
            default:
                throw new CollaborationException("Unknown signal type: " + type, false);
        }
    }
    
    /**
     * Looks up a static parse(Type, String, String) declared on the class itself, not one
     * inherited; the attributes map is not passed on. Any reflection failure, including an
     * exception thrown inside the subclass parser and wrapped in InvocationTargetException, is
     * printed through NormalException and becomes a null result, just like an unregistered action.
     */
    private static SignalMessage parse(Class<? extends SignalMessage> clazz, Type type, String action, Map<String, String> attributes, String body) {
        try {
            Method method = clazz.getDeclaredMethod("parse", Type.class, String.class, String.class);
            // setAccessible lets the subclass keep its parse method private or package-private.
            method.setAccessible(true);
            if(method == null) {
                return null;
            }
            else {
                return (SignalMessage) method.invoke(null, type, action, body);
            }
        } catch (NoSuchMethodException ex) {
            NormalException.showStackTrace(ex);
        } catch (SecurityException ex) {
            NormalException.showStackTrace(ex);
        } catch (IllegalAccessException ex) {
            NormalException.showStackTrace(ex);
        } catch (IllegalArgumentException ex) {
            NormalException.showStackTrace(ex);
        } catch (InvocationTargetException ex) {
            NormalException.showStackTrace(ex);
        }
        return null;
    }

    /**
     * An error reply carrying a numeric code and a message inside a nested "error" element. The
     * constructor used by createErrorResponse keeps code and message and builds the body later in
     * getBody; the parsing constructor reads them back out of a received body.
     */
    public static class Error extends SignalMessage {
        /**
         * -1 stands for no code; getBody regenerates the body only when the code is zero or more.
         */
        private int _code = -1;
        private String _message;

        private Error(String action, int code, String message) {
            super(SignalMessage.Type.Error, action);
            _code = code;
            _message = message;
        }

        /**
         * Throws CollaborationException when the inner error element has no code attribute; a
         * non-numeric code makes Integer.parseInt throw NumberFormatException, which is not caught
         * here.
         */
        private Error(String action, String body) throws CollaborationException {
            super(SignalMessage.Type.Error, action, body);
            Map<String, String> map = new HashMap<>();
            _message = PayloadHelper.getBody("error", body, map, true);
            String scode = map.get("code");
            if (scode == null) {
                throw new CollaborationException("Error code is required", true);
            }
            _code = Integer.parseInt(scode);
        }

        @Override
        protected String getBody() throws CollaborationException {
            // For createErrorResponse("getgraph", 503, "busy") the code is non-negative, so the
            // body becomes an error element with code "503" and text "busy". A negative code falls
            // back to the stored body.
            if (_code >= 0) {
                return PayloadHelper.createPayload("error", Collections.singletonMap("code", Integer.toString(_code)), _message, true);
            } else {
                return super.getBody();
            }
        }

        public int getCode() {
            return _code;
        }

        public String getMessage() {
            return _message;
        }
    }
}
