/*
 * Holds groups that can be iterated and looked up by name.
 */
package com.dalnono.elnero.typing;

public interface GroupCollection extends Iterable<Group> {
    public void add(Group group);
    public void remove(Group group);
    public Group get(String groupName);
    
    public boolean contains(String groupName);
}
