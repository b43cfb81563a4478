package com.app.EdugorillaTest1.Modals;

import java.util.ArrayList;

/** An exam's L3 groups (Gson target); each group has a name, url, id, bought status and its L4 tests. */
public class L3Obj {
    private ArrayList<L3Obj> l3;
    private String name;
    private String url;
    private int id;
    private String bought_status;
    private ArrayList<L4> l4;

    public ArrayList<L3Obj> getL3() {
        return l3;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getBought_status() {
        return bought_status;
    }

    public ArrayList<L4> getL4() {
        return l4;
    }
}
