/*
 * An ArrayList of Attachment that also tracks which element is the primary image. setPrimaryImage
 * accepts only null or an element already in the list, and the remove overrides clear the primary
 * when it leaves the list. Equality and hashing take the primary into account as well as the
 * elements.
 */
package com.dalnono.elnero.typing.types;

import java.util.ArrayList;
import java.util.Collection;

public class Attachments extends ArrayList<Attachment> {
    private Attachment _primaryImage;
    
    public Attachments(Attachments inst){
        super(inst);
        // The copy refers to the same primary Attachment object, which is among the copied
        // elements.
        _primaryImage = inst._primaryImage;
    }
    
    public Attachments(){
    }

    public Attachments(int initialCapacity) {
        super(initialCapacity);
    }

    public Attachments(Collection<? extends Attachment> c) {
        super(c);
    }
    
    public Attachment getPrimaryImage(){
        return _primaryImage;
    }
    
    public void setPrimaryImage(Attachment a){
        // contains uses Attachment.equals, so any attachment with the same id passes the check.
        if(a != null && !this.contains(a))
            throw new IllegalArgumentException("Primary image attachment not found.");
        _primaryImage = a;
    }

    @Override
    public Attachment remove(int index) {
        Attachment remove = super.remove(index);
        if(remove != null && remove.equals(_primaryImage))
            _primaryImage = null;
        return remove;
    }

    @Override
    public boolean remove(Object o) {
        // The check runs before removal because super.remove returns only a boolean, not the
        // removed element.
        if(o != null && o.equals(_primaryImage))
            _primaryImage = null;
        return super.remove(o);
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        // contains(null) is false for a list without null elements, so a null primary just stays
        // null.
        if(!this.contains(_primaryImage))
            _primaryImage = null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        
        if (getClass() != obj.getClass())
            return false;
        
        final Attachments other = (Attachments) obj;
        // The primaries match if both are null, are the same object, or are equal by id.
        if ((this._primaryImage != other._primaryImage) && (this._primaryImage == null || !this._primaryImage.equals(other._primaryImage))) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 97 * hash + (this._primaryImage != null ? this._primaryImage.hashCode() : 0);
        return hash;
    }
}
