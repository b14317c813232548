/*
 * Gson-mapped model of a knowledge-base article: each field is filled from the JSON key in its
 * annotation and read or replaced through plain accessors. The one derived value is the vote
 * state, which getLikeOrDislike works out from myVote and writes back into likeOrDislike.
 */
package com.zoho.desk.asap.kb.entities;

import com.google.gson.annotations.SerializedName;
import com.zoho.desk.asap.api.response.ASAPUser;

import java.util.List;

public class KBArticleEntity {

	@SerializedName("id")
	private String id;
	
	@SerializedName("locale")
	private String locale;

	@SerializedName("title")
	private String title;
	
	@SerializedName("answer")
	private String answer;

	/**
	 * Primitive field, so a JSON object without rowId leaves it at 0, as with likeCount and
	 * dislikeCount.
	 */
	@SerializedName("rowId")
	private int rowId;
	
	@SerializedName("summary")
	private String summary;
	
	@SerializedName("rootCategoryId")
	private String rootCategoryId;

	@SerializedName("categoryId")
	private String categoryId;
	
	@SerializedName("categoryName")
	private String categoryName;

	@SerializedName("author")
	private ASAPUser author;

	@SerializedName("likeCount")
	private int likeCount;

	@SerializedName("createdTime")
	private String createdTime;

	@SerializedName("modifiedTime")
	private String modifiedTime;

	@SerializedName("tags")
	private List<String> tags;

	@SerializedName("permalink")
	private String permalink;

	@SerializedName("dislikeCount")
	private int dislikeCount;

	/**
	 * Raw vote text; only "liked" and "disliked" are interpreted, by getLikeOrDislike. No setter
	 * is shown, so it changes only through JSON.
	 */
	@SerializedName("myVote")
	private String myVote;

	@SerializedName("webUrl")
	private String webUrl;



	public String getWebUrl(){
		return webUrl;
	}
	
	public String getId() {
		return id;
	}
	
	public String getLocale()
	{
		return locale;
	}

	public int getRowId() {
		return rowId;
	}

	public String getTitle() {
		return title;
	}

	public String getAnswer() {
		return answer;
	}

	public String getSummary() {
		return summary;
	}

	public String getRootCategoryId()
	{
		return rootCategoryId;
	}
	
	public String getCategoryId() {
		return categoryId;
	}

	public ASAPUser getAuthor() {
		return author;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public String getModifiedTime() {
		return modifiedTime;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getPermalink() {
		return permalink;
	}

	public int getDislikeCount() {
		return dislikeCount;
	}

	public String getMyVote() {
		return myVote;
	}
	
	/**
	 * 0 means no vote, 1 liked, 2 disliked; it can also arrive from JSON or be set to any int
	 * through setLikeOrDislike.
	 */
	@SerializedName("likeOrDislike")
	private int likeOrDislike = 0;

	/**
	 * Reading also writes the field: "liked" stores 1 and "disliked" stores 2. Any other myVote,
	 * including null, leaves the stored value as it was. So after setLikeOrDislike(2) with myVote
	 * "liked", this returns 1.
	 */
	public int getLikeOrDislike()
	{

		if ("liked".equals(myVote)) {
			likeOrDislike = 1;
		} else if ("disliked".equals(myVote)) {
			likeOrDislike = 2;
		}

		return likeOrDislike;
	}

	public String getCategoryName() {
		return categoryName;
	}
	
	public void setLikeOrDislike(int likeOrDislike)
	{
		this.likeOrDislike = likeOrDislike;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocale(String localeId) {
		this.locale = localeId;
	}

	public void setRowId(int id)
	{
		this.rowId = id;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setRootCategoryId(String rootCategoryId) {
		this.rootCategoryId = rootCategoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setAuthor(ASAPUser author) {
		this.author = author;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}

	public void setDislikeCount(int dislikeCount) {
		this.dislikeCount = dislikeCount;
	}
	
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

}
