package com.app.EdugorillaTest1.Modals;

/** One current affair: its id and title. */
public class CurrentaffairModals {
    private int id;
    private String title;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
