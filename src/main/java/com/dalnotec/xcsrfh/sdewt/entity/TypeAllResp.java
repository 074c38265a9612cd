/*
 * Response listing case groups (TypeModel) under the key object, empty by default.
 */
package com.dalnotec.xcsrfh.sdewt.entity;

import java.util.ArrayList;
import java.util.List;

public class TypeAllResp {
    public int code;
    public String msg = "";
    public List<TypeModel> object = new ArrayList<>();

    public int getCode() { return code; }
    public List<TypeModel> getObject() { return object; }
}
