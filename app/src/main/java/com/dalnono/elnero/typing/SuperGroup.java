/*
 * A group that also owns a GroupSet of sub groups. Each instance starts with an empty set, and
 * getSubGroups returns that same set, so callers add sub groups to it directly.
 */
package com.dalnono.elnero.typing;

public class SuperGroup extends Group {
    private GroupCollection _subGroups = new GroupSet();
    
    public SuperGroup(String name) {
        super(name, name);
    }

    public SuperGroup(String name, String displayName) {
        super(name, displayName, displayName);
    }

    public SuperGroup(String name, String displayName, String description) {
        super(name, displayName, description);
    }

    public GroupCollection getSubGroups() {
        return _subGroups;
    }
}
