/*
 * Holds the data for one selectable list entry: a title, a description, a drawable resource id, a
 * numeric id and a selection flag.
 */
package com.belrofen.callloganalyser.FragmentedView;

public class DrawerItem{

	private String ItemTitle;
	private String ItemDescription;
	private int imgResID;

	private Integer itemID;

	public Boolean getSelection() {
		return selection;
	}

	public void setSelection(Boolean selection) {
		this.selection = selection;
	}

	/**
	 * Boxed flag set to false by the constructor, so getSelection returns false rather than null
	 * until setSelection changes it.
	 */
	private Boolean selection;
	


	/**
	 * Every new item starts unselected; the id is boxed and can be null.
	 */
	public DrawerItem(String itemTitle, String itemDescription, int imgResID, Integer itemID) {
		super();
		ItemTitle = itemTitle;
		ItemDescription = itemDescription;
		this.imgResID = imgResID;
		this.itemID = itemID;
		selection = false;


	}

	public String getItemTitle() {
		return ItemTitle;
	}
	public void setItemTitle(String itemTitle) {
		ItemTitle = itemTitle;
	}

	public int getImgResID() {
		return imgResID;
	}

	public void setImgResID(int imgResID) {
		this.imgResID = imgResID;
	}

	public Integer getItemID() {
		return itemID;
	}

	public void setItemID(Integer itemID) {
		this.itemID = itemID;
	}

	public String getItemDescription() {
		return ItemDescription;
	}

	public void setItemDescription(String itemDescription) {
		ItemDescription = itemDescription;
	}



}
