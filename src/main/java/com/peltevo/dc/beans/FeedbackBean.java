package com.peltevo.dc.beans;

/**
 * One problem the user can tick on the feedback screen.
 */
public class FeedbackBean {
    private String problem;
    private boolean checked;

    public FeedbackBean(String problem) {
        this.problem = problem;
    }

    public String getProblem() {
        return problem;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
