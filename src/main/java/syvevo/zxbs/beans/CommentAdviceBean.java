/*
 * Pairs one piece of review advice text with its selection state.
 */
package syvevo.zxbs.beans;

/**
 * 评价建议项
 */
public class CommentAdviceBean {
	/**
	 * This is a boxed Boolean that starts as null, so unboxing it before setIsSelected is called
	 * throws NullPointerException.
	 */
	private Boolean isSelected;
	private String content;

	public Boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
