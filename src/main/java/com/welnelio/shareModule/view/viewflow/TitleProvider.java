package com.welnelio.shareModule.view.viewflow;

/**
 * Supplies the text shown for the view at each position.
 */
public interface TitleProvider {

	/**
	 * Returns the title of the View at position. This String will be displayed
	 * in the Title View, if it is defined in layout.
	 */
	public String getTitle(int position);

}
