/*
 * Contract for an indicator attached to a ViewFlow and told of its view switches and scroll
 * offsets.
 */
package com.welnelio.highrail.view.viewflow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener
{
    public void setViewFlow(ViewFlow view);

    public void onScrolled(int h, int v, int oldh, int oldv);
}
