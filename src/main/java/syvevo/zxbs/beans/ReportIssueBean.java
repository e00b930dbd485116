/*
 * Holds one selectable issue entry: a title, a description and a selection flag that starts false
 * and changes only through setSelected. No field is validated.
 */
package syvevo.zxbs.beans;

public class ReportIssueBean {
    private String issueTtile;
    private String issueDescribe;
    private boolean isSelected = false;

    public String getIssueDescribe() {
        return issueDescribe;
    }

    public void setIssueDescribe(String issueDescribe) {
        this.issueDescribe = issueDescribe;
    }

    public String getIssueTtile() {
        return issueTtile;
    }

    public void setIssueTtile(String issueTtile) {
        this.issueTtile = issueTtile;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
