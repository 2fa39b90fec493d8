/*
 * Holds one protocol message inside an ElneroMessage XML root, so a single type can carry a
 * discovery, transform list, transform request, transform response or exception message. Each
 * convenience constructor fills exactly one slot and leaves the rest null, so a reader tells the
 * message kind by which getter returns non-null. Simple XML binds each slot through its annotated
 * getter and setter pair. The non-body response slot has neither a constructor nor annotations and
 * is reached only through its plain accessors.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, child elements or attributes not mapped here are skipped when reading
 * instead of causing a failure.
 */
@Root(name = "ElneroMessage", strict = false)
public class ElneroMessageWrapper
{
    private DiscoveryResponse _discovery;
    private TransformListResponse _listResponse;
    private TransformRequest _transformRequest;
    private TransformResponse _transformResponse;
    /**
     * Has no constructor and no Element annotation, so it is filled only through its setter.
     */
    private TransformResponseNonBody _transformResponseNonBody;
    private ExceptionResponse _exceptionResponse;

    /**
     * Used by the deserializer, which creates an empty wrapper and then calls the matching
     * annotated setter for each child element it finds.
     */
    public ElneroMessageWrapper() {
    }
    
    public ElneroMessageWrapper(DiscoveryResponse message){
        _discovery = message;
    }

    public ElneroMessageWrapper(TransformListResponse message) {
        _listResponse = message;
    }

    public ElneroMessageWrapper(TransformRequest message) {
        _transformRequest = message;
    }

    public ElneroMessageWrapper(TransformResponse message) {
        _transformResponse = message;
    }

    public ElneroMessageWrapper(ExceptionResponse message) {
        _exceptionResponse = message;
    }

    /**
     * Every child is optional, so a document with none of these elements still deserializes into a
     * wrapper whose slots are all null.
     */
    @Element(name = "ElneroTransformDiscoveryMessage", required = false)
    public DiscoveryResponse getDiscoveryResponse() {
        return _discovery;
    }

    @Element(name = "ElneroTransformDiscoveryMessage", required = false)
    public void setDiscoveryResponse(DiscoveryResponse response) {
        _discovery = response;
    }

    @Element(name = "ElneroTransformListMessage", required = false)
    public TransformListResponse getListResponse() {
        return _listResponse;
    }

    @Element(name = "ElneroTransformListMessage", required = false)
    public void setListResponse(TransformListResponse response) {
        _listResponse = response;
    }

    @Element(name = "ElneroTransformRequestMessage", required = false)
    public TransformRequest getTransformRequest() {
        return _transformRequest;
    }

    @Element(name = "ElneroTransformRequestMessage", required = false)
    public void setTransformRequest(TransformRequest request) {
        _transformRequest = request;
    }

    @Element(name = "ElneroTransformResponseMessage", required = false)
    public TransformResponse getTransformResponse() {
        return _transformResponse;
    }

    @Element(name = "ElneroTransformResponseMessage", required = false)
    public void setTransformResponse(TransformResponse response) {
        _transformResponse = response;
    }
    
    @Element(name = "ElneroTransformExceptionMessage", required = false)
    public ExceptionResponse getExceptionResponse() {
        return _exceptionResponse;
    }

    @Element(name = "ElneroTransformExceptionMessage", required = false)
    public void setExceptionResponse(ExceptionResponse response) {
        _exceptionResponse = response;
    }

    /**
     * @return the _transformResponseNonBody
     */
    public TransformResponseNonBody getTransformResponseNonBody() {
        return _transformResponseNonBody;
    }

    /**
     * @param transformResponseNonBody the _transformResponseNonBody to set
     */
    public void setTransformResponseNonBody(TransformResponseNonBody transformResponseNonBody) {
        this._transformResponseNonBody = transformResponseNonBody;
    }
    
    
}
