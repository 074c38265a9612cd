package com.dalnotec.xcsrfh.sdewt.entity;

/** A case group; id 0 is the default group. */
public class TypeModel {
    public long id;
    public String groupName = "";

    public void setId(long id) { this.id = id; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
}
