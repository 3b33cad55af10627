/*
 * Supplies a display title for the item at a given position.
 */
package com.welnelio.highrail.view.viewflow;

public interface TitleProvider
{
    public String getTitle(int position);
}
