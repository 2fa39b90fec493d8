/*
 * Holds the top-level groups and the top-level super groups of a configuration. The no-argument
 * constructor leaves both null, and so may the other one. On the first call, each getter creates
 * an empty GroupSet and keeps it, so later calls return that same instance and never null.
 */
package com.dalnono.elnero.typing;

public class GroupDefinitions {
    private GroupCollection _topLevelGroups;
    private GroupCollection _topLevelSuperGroups;

    public GroupDefinitions() {
    }
    
    public GroupDefinitions(GroupCollection topLevelGroups, GroupCollection topLevelSuperGroups) {
        _topLevelGroups = topLevelGroups;
        _topLevelSuperGroups = topLevelSuperGroups;
    }

    public GroupCollection getTopLevelGroups() {
        if(_topLevelGroups == null)
            _topLevelGroups = new GroupSet();
        return _topLevelGroups;
    }

    public GroupCollection getTopLevelSuperGroups() {
        if(_topLevelSuperGroups == null)
            _topLevelSuperGroups = new GroupSet();
        return _topLevelSuperGroups;
    }
}
