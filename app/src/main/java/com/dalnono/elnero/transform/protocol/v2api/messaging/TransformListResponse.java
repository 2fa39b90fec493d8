/*
 * Maps the XML list of available transforms and their authenticators to and from Java objects
 * through Simple XML annotations. TransformListResponse is the root. It holds a list of
 * TransformDescriptor entries and an optional AuthenticatorsDescriptor, which in turn holds
 * OAuthDescriptor entries. Each TransformDescriptor owns its output entity names and its input
 * requirements. Every list getter in this file creates an empty list on first use when the message
 * left that list out, so these getters never return null and a caller can add to the returned list
 * to build a message. TransformDescriptor is mapped through annotated getter and setter pairs,
 * while OAuthDescriptor is mapped through annotated fields.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * With strict set to false, elements and attributes that this class does not declare are skipped
 * on read instead of failing the parse.
 */
@Root(name = "ElneroTransformListMessage", strict = false)
public class TransformListResponse {

    /**
     * Optional: when the Transforms element is absent the field stays null, and getTransforms
     * replaces it with an empty list.
     */
    @ElementList(name = "Transforms", type = TransformDescriptor.class, required = false)
    private ArrayList<TransformDescriptor> _transforms;

    /**
     * Optional and not created lazily, so getAuthenticators returns null when the message had no
     * Authenticators element.
     */
    @Element(name = "Authenticators", required = false)
    private AuthenticatorsDescriptor _authenticators;

    /**
     * Creates and stores the list on the first call, so later calls return the same list and
     * additions made through it are written out with the message.
     */
    public ArrayList<TransformDescriptor> getTransforms() {
        if (this._transforms == null) {
            this._transforms = new ArrayList<TransformDescriptor>();
        }
        return this._transforms;
    }

    public AuthenticatorsDescriptor getAuthenticators() {
        return this._authenticators;
    }

    public void setAuthenticators(AuthenticatorsDescriptor authenticators) {
        this._authenticators = authenticators;
    }

    /**
     * Simple XML needs each annotated getter to be paired with a setter carrying the same
     * annotation and name. When you add a mapped property, annotate both methods identically or
     * the class will not map.
     */
    @Root(name = "Transform", strict = false)
    public static class TransformDescriptor {

        /**
         * These fields carry no annotations of their own; they are filled and read only through
         * the annotated accessors below.
         */
        private String _name;
        private String _displayName;
        private String _description;
        private String _author;
        private String _owner;
        private String _disclaimer;
        private String _locationRelevance;
        private String _version;
        private String _inputEntity;
        /**
         * Neither this field nor its accessors are annotated, so it is not read from or written to
         * the XML and is only set from code.
         */
        private String _minimumClientVersion;
        private String _authenticator;
        /**
         * When MaxEntityInputCount or MaxEntityOutputCount is missing, these keep the int default
         * of 0, so 0 cannot be told apart from an absent attribute.
         */
        private int _maxInputs;
        private int _maxOutputs;
        
        /**
         * Required: reading a Transform element without an OutputEntities list fails, unlike the
         * optional input requirements below.
         */
        @ElementList(name = "OutputEntities", type = TransformOutputEntityDescriptor.class, required = true)
        private ArrayList<TransformOutputEntityDescriptor> _outputEntities;
        
        @ElementList(name = "UIInputRequirements", type = TransformListInputDescriptor.class, required = false)
        private ArrayList<TransformListInputDescriptor> _inputs;
        
        /**
         * No-argument constructor used when the deserializer instantiates a Transform entry.
         */
        public TransformDescriptor() {
            
        }
        /**
         * Sets only the name; every other string stays null and both counts stay 0 until set.
         */
        public TransformDescriptor(String name) {
            this._name = name;
        }
        
        /**
         * Lazily creates the input requirement list, so a Transform read without
         * UIInputRequirements returns an empty list rather than null.
         */
        public ArrayList<TransformListInputDescriptor> getInputs() {
            if (this._inputs == null) {
                this._inputs = new ArrayList<TransformListInputDescriptor>();
            }
            return this._inputs;
        }
        
        /**
         * Lazily creates the output entity list, for example on a descriptor built in code with
         * the name-only constructor.
         */
        public ArrayList<TransformOutputEntityDescriptor> getOuputEntities() {
            if (this._outputEntities == null) {
                this._outputEntities = new ArrayList<TransformOutputEntityDescriptor>();
            }
            return this._outputEntities;
        }
        
        /**
         * TransformName has no required flag, so a Transform element without it fails to read; the
         * same holds for UIDisplayName, Author and Version.
         */
        @Attribute(name = "TransformName")
        public String getName() {
            return this._name;
        }
        
        @Attribute(name = "TransformName")
        public void setName(String name) {
            this._name = name;
        }
        
        @Attribute(name = "UIDisplayName")
        public String getDisplayName() {
            return this._displayName;
        }
        
        @Attribute(name = "UIDisplayName")
        public void setDisplayName(String displayName) {
            this._displayName = displayName;
        }
        
        /**
         * Optional: when Description is absent the setter is not called and the value stays null;
         * Owner, Disclaimer and LocationRelevance behave the same way.
         */
        @Attribute(name = "Description", required = false)
        public void setDescription(String description) {
            this._description = description;
        }
        
        @Attribute(name = "Description", required = false)
        public String getDescription() {
            return this._description;
        }

        @Attribute(name = "Author")
        public String getAuthor() {
            return _author;
        }

        @Attribute(name = "Author")
        public void setAuthor(String _author) {
            this._author = _author;
        }

        @Attribute(name = "Owner", required = false)
        public String getOwner() {
            return _owner;
        }

        @Attribute(name = "Owner", required = false)
        public void setOwner(String value) {
            this._owner = value;
        }

        @Attribute(name = "Disclaimer", required = false)
        public String getDisclaimer() {
            return _disclaimer;
        }

        @Attribute(name = "Disclaimer", required = false)
        public void setDisclaimer(String _disclaimer) {
            this._disclaimer = _disclaimer;
        }

        @Attribute(name = "LocationRelevance", required = false)
        public String getLocationRelevance() {
            return _locationRelevance;
        }

        @Attribute(name = "LocationRelevance", required = false)
        public void setLocationRelevance(String value) {
            this._locationRelevance = value;
        }

        @Attribute(name = "Version")
        public String getVersion() {
            return _version;
        }

        @Attribute(name = "Version")
        public void setVersion(String value) {
            this._version = value;
        }
        
        /**
         * Mapped as a child element rather than an attribute, and required, so a Transform without
         * an InputEntity element fails to read.
         */
        @Element(name = "InputEntity")
        public String getInputEntity() {
            return this._inputEntity;
        }
        
        @Element(name = "InputEntity")
        public void setInputEntity(String input) {
            this._inputEntity = input;
        }
        
        /**
         * Optional count attribute; when it is absent the stored value stays 0.
         */
        @Attribute(name = "MaxEntityInputCount", required = false)
        public int getMaxInputs() {
            return _maxInputs;
        }
        
        @Attribute(name = "MaxEntityInputCount", required = false)
        public void setMaxInputs(int value) {
            this._maxInputs = value;
        }
        
        @Attribute(name = "MaxEntityOutputCount", required = false)
        public int getMaxOutputs() {
            return _maxOutputs;
        }

        @Attribute(name = "MaxEntityOutputCount", required = false)
        public void setMaxOutputs(int value) {
            this._maxOutputs = value;
        }
        
        /**
         * Optional attribute stored as a plain string; nothing in this class looks it up in the
         * authenticator list.
         */
        @Attribute(name = "Authenticator", required = false)
        public String getAuthenticator() {
            return this._authenticator;
        }
        
        @Attribute(name = "Authenticator", required = false)
        public void setAuthenticator(String authenticator) {
            this._authenticator = authenticator;
        }

        /**
         * Plain accessors with no XML mapping, matching the unannotated field.
         */
        public String getMinimumClientVersion() {
            return _minimumClientVersion;
        }
        
        public void setMinimumClientVersion(String version) {
            this._minimumClientVersion = version;
        }
    } 
    
    /**
     * Each OutputEntity element carries its name as text content, so reading
     * <OutputEntity>X</OutputEntity> sets Name to "X".
     */
    @Root(name = "OutputEntity", strict = false)
    public static class TransformOutputEntityDescriptor {
        
        @Text
        public String Name;
        
        /**
         * The deserializer needs this no-argument constructor; it then fills Name from the element
         * text.
         */
        public TransformOutputEntityDescriptor() {
            
        }
        
        /**
         * Sets the text directly, for building output entity lists in code.
         */
        public TransformOutputEntityDescriptor(String name) {
            this.Name = name;
        }
    }
    
    /**
     * Used only as the Authenticators element of the root, which gives it its element name; its
     * single content is the OAuth list.
     */
    public static class AuthenticatorsDescriptor {
       
        @ElementList(name = "OAuthAuthenticators", type = OAuthDescriptor.class, required = false)
        private ArrayList<OAuthDescriptor> _oauthAuthenticators;
        
        /**
         * Lazily creates the list, so an Authenticators element without OAuthAuthenticators yields
         * an empty list rather than null.
         */
        public ArrayList<OAuthDescriptor> getOAuthAuthenticators() {
            if (_oauthAuthenticators == null) {
                _oauthAuthenticators = new ArrayList<OAuthDescriptor>();
            }
            return _oauthAuthenticators;
        }
    }
    
    /**
     * Unlike TransformDescriptor, this class puts its annotations on the fields, so the accessors
     * below play no part in reading or writing the XML.
     */
    @Root(name = "OAuthAuthenticator", strict = false)
    public static class OAuthDescriptor {
        /**
         * Name and DisplayName are required attributes; an OAuthAuthenticator element missing
         * either one fails to read.
         */
        @Attribute(name = "Name")
        private String _name;
        @Attribute(name = "DisplayName")
        private String _displayName;
        /**
         * Elements without required set to false must be present: AccessTokenEndpoint,
         * AccessTokenInput, AccessTokenPublicKey, AppKey, AppSecret, AuthorizationUrl, Icon and
         * OAuthVersion.
         */
        @Element(name = "AccessTokenEndpoint")
        private String _accessTokenEndpoint;
        @Element(name = "AccessTokenInput")
        private String _accessTokenInput;
        @Element(name = "AccessTokenPublicKey")
        private String _accessTokenPublicKey;
        @Element(name = "AppKey")
        private String _appKey;
        @Element(name = "AppSecret")
        private String _appSecret;
        @Element(name = "AuthorizationUrl")
        private String _authorizationUrl;
        /**
         * Boxed Integer, so a missing CallbackPort stays null and can be told apart from an
         * explicit 0.
         */
        @Element(name = "CallbackPort", required = false)
        private Integer _callbackPort;
        @Element(name = "Description", required = false)
        private String _description;
        @Element(name = "Icon")
        private String _icon;
        @Element(name = "OAuthVersion")
        private String _oauthVersion;
        /**
         * The optional endpoint and request type strings below stay null when their elements are
         * absent.
         */
        @Element(name = "RefreshTokenEndpoint", required = false)
        private String _refreshTokenEndpoint;
        @Element(name = "RequestTokenEndpoint", required = false)
        private String _requestTokenEndpoint;
        @Element(name = "RequestTypeForAccessToken", required = false)
        private String _requestTypeForAccessToken;
        @Element(name = "RequestTypeForAuthorizationUrl", required = false)
        private String _requestTypeForAuthorizationUrl;
        @Element(name = "RequestTypeForRequestToken", required = false)
        private String _requestTypeForRequestToken;
        /**
         * Optional flags on a primitive boolean default to false when their element is absent.
         */
        @Element(name = "UseSSLHost", required = false)
        private boolean _useSSLHost;
        @Element(name = "UseClientAuthorizationHeader", required = false)
        private boolean _useClientAuthorizationHeader;
        
        public String getName() {
            return _name;
        }
        
        public void setName(String name) {
            this._name = name;
        }
        
        public String getDisplayName() {
            return _displayName;
        }

        public void setDisplayName(String _displayName) {
            this._displayName = _displayName;
        }

        public String getAccessTokenEndpoint() {
            return _accessTokenEndpoint;
        }

        public void setAccessTokenEndpoint(String _accessTokenEndpoint) {
            this._accessTokenEndpoint = _accessTokenEndpoint;
        }

        public String getAccessTokenInput() {
            return _accessTokenInput;
        }

        public void setAccessTokenInput(String _accessTokenInput) {
            this._accessTokenInput = _accessTokenInput;
        }

        public String getAccessTokenPublicKey() {
            return _accessTokenPublicKey;
        }

        public void setAccessTokenPublicKey(String _accessTokenPublicKey) {
            this._accessTokenPublicKey = _accessTokenPublicKey;
        }

        public String getAppKey() {
            return _appKey;
        }

        public void setAppKey(String _appKey) {
            this._appKey = _appKey;
        }

        public String getAppSecret() {
            return _appSecret;
        }

        public void setAppSecret(String _appSecret) {
            this._appSecret = _appSecret;
        }

        public String getAuthorizationUrl() {
            return _authorizationUrl;
        }

        public void setAuthorizationUrl(String _authorizationUrl) {
            this._authorizationUrl = _authorizationUrl;
        }

        public Integer getCallbackPort() {
            return _callbackPort;
        }

        public void setCallbackPort(Integer _callbackPort) {
            this._callbackPort = _callbackPort;
        }

        public String getDescription() {
            return _description;
        }

        public void setDescription(String _description) {
            this._description = _description;
        }

        public String getIcon() {
            return _icon;
        }

        public void setIcon(String _icon) {
            this._icon = _icon;
        }

        public String getOAuthVersion() {
            return _oauthVersion;
        }

        public void setOAuthVersion(String _oauthVersion) {
            this._oauthVersion = _oauthVersion;
        }

        public String getRefreshTokenEndpoint() {
            return _refreshTokenEndpoint;
        }

        public void setRefreshTokenEndpoint(String _refreshTokenEndpoint) {
            this._refreshTokenEndpoint = _refreshTokenEndpoint;
        }

        public String getRequestTokenEndpoint() {
            return _requestTokenEndpoint;
        }

        public void setRequestTokenEndpoint(String _requestTokenEndpoint) {
            this._requestTokenEndpoint = _requestTokenEndpoint;
        }

        public String getRequestTypeForAccessToken() {
            return _requestTypeForAccessToken;
        }

        public void setRequestTypeForAccessToken(String _requestTypeForAccessToken) {
            this._requestTypeForAccessToken = _requestTypeForAccessToken;
        }

        public String getRequestTypeForAuthorizationUrl() {
            return _requestTypeForAuthorizationUrl;
        }

        public void setRequestTypeForAuthorizationUrl(String _requestTypeForAuthorizationUrl) {
            this._requestTypeForAuthorizationUrl = _requestTypeForAuthorizationUrl;
        }

        public String getRequestTypeForRequestToken() {
            return _requestTypeForRequestToken;
        }

        public void setRequestTypeForRequestToken(String _requestTypeForRequestToken) {
            this._requestTypeForRequestToken = _requestTypeForRequestToken;
        }

        /**
         * Reads the flag without a get or is prefix. This has no effect on the mapping, since the
         * mapping goes through the annotated field.
         */
        public boolean useSSLHost() {
            return _useSSLHost;
        }

        public void setUseSSLHost(boolean _useSSLHost) {
            this._useSSLHost = _useSSLHost;
        }

        public boolean useClientAuthorizationHeader() {
            return _useClientAuthorizationHeader;
        }

        public void setUseClientAuthorizationHeader(boolean _useClientAuthorizationHeader) {
            this._useClientAuthorizationHeader = _useClientAuthorizationHeader;
        }
        
    }
    
}
