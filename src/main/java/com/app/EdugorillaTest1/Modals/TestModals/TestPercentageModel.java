package com.app.EdugorillaTest1.Modals.TestModals;

import java.io.Serializable;

/** How far the user has got: how many of the counted tests (or quizzes) are done. */
public class TestPercentageModel implements Serializable {
    private final int total;
    private final int done;

    public TestPercentageModel(int total, int done) {
        this.total = total;
        this.done = done;
    }

    public int getTotal() {
        return total;
    }

    public int getDone() {
        return done;
    }

    @Override
    public String toString() {
        return done + "/" + total;
    }
}
