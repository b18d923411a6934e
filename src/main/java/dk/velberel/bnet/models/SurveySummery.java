/*
 * Holds the four display strings of one summary row. Each string can be read or replaced through
 * its getter and setter, or directly, because the fields are public.
 */
package dk.velberel.bnet.models;

/**
 * A row of the survey summary: the question, the answer, and an optional comment label with the
 * comment.
 */
public class SurveySummery {
    public String first;
    public String second;
    /**
     * Nothing here checks the values, so any of the four may be null.
     */
    public String third;
    public String fourth;

    public SurveySummery(String first, String second, String third, String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }
}
