/*
 * Pairs a key with a width and height so one key can be cached at several sizes. Equality and
 * hashing compare the key through its toString text, so, for example, the String "5" and the
 * Integer 5 give the same ID.
 */
package com.dalnono.elnero.imgfactory.impl;

/**
 * Wrapper class for object and size
 */
class ImageID
{
	public Object Key;
	public int Width;
	public int Height;
	
	public ImageID(Object key, int width, int height)
	{
		// Initializes object fields
		this.Key = key;
		this.Width = width;
		this.Height = height;
	}
	
	public boolean equals(ImageID other)
	{
		boolean eq = false;
		
		if (other == null)
		{
			eq = false;
		}
		else if (this.Key != null && other.Key != null || this.Key==other.Key)
		{
			if (this.Width != other.Width)
			{
				eq = false;
			}
			else if (this.Height != other.Height)
			{
				eq = false;
			}
			else if (this.Key != null && !this.Key.toString().equals(other.Key.toString()))
			{
				eq = false;
			}
			else
				eq = true;
		}
		
		return eq;
	}
	
	@Override
	public boolean equals(Object other)
	{
		boolean eq = false;
		
		if (other instanceof ImageID)
			eq = this.equals((ImageID) other);
		
		return eq;
	}

	@Override
	public int hashCode()
	{
		int hash = 5;
		hash = 43 * hash + (this.Key != null ? this.Key.toString().hashCode() : 0);
		hash = 43 * hash + this.Width;
		hash = 43 * hash + this.Height;
		return hash;
	}
	
	
}
