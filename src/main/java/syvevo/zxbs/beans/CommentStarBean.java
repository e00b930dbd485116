/*
 * Holds one selection flag for a satisfaction rating as a boxed Boolean, which stays null until it
 * is set.
 */
package syvevo.zxbs.beans;

/**
 * 满意度bean
 *
 */
public class CommentStarBean {
    private Boolean isSelected;

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }
}
