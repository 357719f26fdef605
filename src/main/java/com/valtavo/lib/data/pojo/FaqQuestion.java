package com.valtavo.lib.data.pojo;

/** One FAQ entry; {@code expanded} is the UI state of its row and is not part of the data. */
public class FaqQuestion {
    private String question;
    private String answer;
    private transient boolean expanded;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
