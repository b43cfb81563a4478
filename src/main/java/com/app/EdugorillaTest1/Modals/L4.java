package com.app.EdugorillaTest1.Modals;

import java.util.ArrayList;

/** A test of an L3 group. Its L5 rows: [id, name, questions, minutes, "1" when free, report id or null]. */
public class L4 {
    private String name;
    private ArrayList<ArrayList<Object>> l5 = new ArrayList<>();

    public String getName() {
        return name;
    }

    public ArrayList<ArrayList<Object>> getL5() {
        return l5;
    }
}
