/*
 * Holds one share target, which is either a nonzero third-party type or a list of groups.
 * setThirdType clears the groups and addGroup resets the type to 0, so the two sides replace each
 * other, and a type of 0 means no app is chosen.
 */
package com.norvilia.loveyou.module.share.adapter;

import com.dalriria.dblib.android.Group;
import com.norvilia.loveyou.model.GsonBean;

import java.util.ArrayList;
import java.util.List;

public class Receiver extends GsonBean {

    private int thirdType = 0;

    private List<Group> groupList = new ArrayList<Group>();

    public boolean isEmpty() {
        return getSize() == 0;
    }

    public int getSize() {
        // A chosen third-party type counts as exactly one receiver; for example, thirdType 2 gives
        // size 1.
        return thirdType != 0 ? 1 : groupList.size();
    }

    public int getThirdType() {
        return thirdType;
    }

    public void setThirdType(int thirdType) {
        this.thirdType = thirdType;
        groupList.clear();
    }

    public void addGroup(Group group) {
        groupList.add(group);
        thirdType = 0;
    }

    public void removeGroup(Group group) {
        groupList.remove(group);
    }

    public List<Group> getGroupList() {
        return groupList;
    }

    public boolean containGroup(Group group) {
        return groupList.contains(group);
    }

    public boolean containThird(int type) {
        return thirdType == type;
    }

    public void clear() {
        groupList.clear();
        thirdType = 0;
    }

    public Group getGroup() {
        // Returns null when no group is chosen.
        return !groupList.isEmpty() ? groupList.get(0) : null;
    }
}
