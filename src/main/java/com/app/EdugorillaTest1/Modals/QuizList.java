/*
 * Plain bean for one quiz row: name, question count, marks, duration, language, id and an optional
 * report id. It holds no logic, so callers make every check.
 */
package com.app.EdugorillaTest1.Modals;

/** A quiz of the exam; it has a report id once the user has given it. */
public class QuizList {
    private String name;
    private int q_count;
    private int marks;
    private int duration;
    private String lang;
    private int id;
    /**
     * Boxed so that null can stand for no report, and getReport_id hands that null straight back.
     */
    private Integer report_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQ_count() {
        return q_count;
    }

    public void setQ_count(int q_count) {
        this.q_count = q_count;
    }

    public int getMarks() {
        return marks;
    }

    public void setMarks(int marks) {
        this.marks = marks;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Unboxing a null result into an int throws NullPointerException, so check for null first.
     */
    public Integer getReport_id() {
        return report_id;
    }

    public void setReport_id(int report_id) {
        this.report_id = report_id;
    }
}
