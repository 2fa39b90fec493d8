package com.dalnono.elnero.transform.protocol.v2api.api;

import com.dalnono.elnero.transform.protocol.api.TransformInfo;

/**
 * Extends TransformInfo with an input entity type parameter for version 2 transforms 
 *
 */
public class V2TransformInfo extends TransformInfo
{
   /**
    * Name of the entity type the transform accepts; null until it is set.
    */
   private String _inputEntity;

   public V2TransformInfo()
   {
   }

   /**
    * Copy constructor. The base class copies its own fields and this class adds the input entity
    * type.
    */
   public V2TransformInfo(V2TransformInfo other)
   {
      super(other);
      _inputEntity = other._inputEntity;
   }
   
   /**
    * Get the required input entity type.
    * @return the input entity type name
    */
   public String getInputEntityType()
   {
      return _inputEntity;
   }

   public void setInputEntityType(String value)
   {
      _inputEntity = value;
   }
}
