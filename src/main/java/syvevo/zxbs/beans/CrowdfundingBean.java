/*
 * Groups one route search for Java serialization: start and end SearchSuggestionBean objects, a
 * list of CustomLineSearchBean recommendations, and go and return times as strings.
 */
package syvevo.zxbs.beans;

import java.io.Serializable;
import java.util.List;

public class CrowdfundingBean implements Serializable{
	
	private SearchSuggestionBean startBean;
	private SearchSuggestionBean endBean;
	/**
	 * Stored by reference, since setRecommendList keeps the caller's list; later changes to that
	 * list show through getRecommendList, and serializing the bean writes every element.
	 */
	private List<CustomLineSearchBean> recommendList;
	
	private String goTime;
	private String returnTime;
	
	
	
	public SearchSuggestionBean getStartBean() {
		return startBean;
	}



	public void setStartBean(SearchSuggestionBean startBean) {
		this.startBean = startBean;
	}



	public SearchSuggestionBean getEndBean() {
		return endBean;
	}



	public void setEndBean(SearchSuggestionBean endBean) {
		this.endBean = endBean;
	}



	public List<CustomLineSearchBean> getRecommendList() {
		return recommendList;
	}



	public void setRecommendList(List<CustomLineSearchBean> recommendList) {
		this.recommendList = recommendList;
	}



	public String getGoTime() {
		return goTime;
	}



	public void setGoTime(String goTime) {
		this.goTime = goTime;
	}



	public String getReturnTime() {
		return returnTime;
	}



	public void setReturnTime(String returnTime) {
		this.returnTime = returnTime;
	}

	
}
