package com.meldevia.bluechat.ui;

/**
 * Interface for user selection events
 * 
 */
public interface ItemSelectListener {
	/**
	 * Called when an item is selected by the user
	 * @param item the selected item
	 */
	public void onItemSelected(ListItem item);
}
