package com.welnelio.shareModule.view.viewflow;

/**
 * Also receives view switch callbacks through ViewSwitchListener, so implementations handle both
 * scrolling and switching.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * ViewFlow has notify about scrolling via this method. Invokes, for
	 * example, {@link android.view.View#invalidate()} if the indicator depends
	 * on the scroll position.
	 * 
	 * @param h
	 *            Scroll position in horizontal direction.
	 * @param v
	 *            Scroll position in vertical direction.
	 * @param oldh
	 *            Previous scroll position in horizontal direction.
	 * @param oldv
	 *            Previous scroll position in vertical direction.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

	/**
	 * Set the current ViewFlow. This method is called by the ViewFlow when the
	 * Indicator is attached to the ViewFlow.
	 * 
	 * @param view
	 */
	public void setViewFlow(ViewFlow view);

}
