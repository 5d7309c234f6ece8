/*
 * Tells single clicks from double clicks without any delay. The first click of a pair fires
 * onClickAction at once, and a second click within the window fires onDoubleClickAction as well.
 * Subclasses set the window through the abstract setter, which the constructor calls.
 */
package vn.com.cyvalin.android.listener;

import android.view.View;

public abstract class OnSimpleDoubleClickListener implements View.OnClickListener {
	
	private long lastClickTime;
	private long doubleClickSpeedInMilisecond;
	
	public OnSimpleDoubleClickListener () {
		this.lastClickTime = 0;
		this.setDoubleClickSpeedInMilisecond();
	}

	@Override
	public void onClick(View view) {
		if (lastClickTime == 0) {
			lastClickTime = System.currentTimeMillis();
			this.onClickAction(view);
		} else if (System.currentTimeMillis() - lastClickTime <= doubleClickSpeedInMilisecond) {
			// Resetting to zero makes the next click start a new pair, so three quick clicks give
			// single, double, single.
			lastClickTime = 0;
			this.onDoubleClickAction(view);
		} else {
			lastClickTime = System.currentTimeMillis();
			this.onClickAction(view);
		}
	}
	
	public abstract void onDoubleClickAction(View v);
	
	public abstract void onClickAction(View v);
	
	public abstract void setDoubleClickSpeedInMilisecond();
	
	public void setDoubleClickSpeedInMilisecond(long doubleClickSpeedInMilisecond) {
		this.doubleClickSpeedInMilisecond = doubleClickSpeedInMilisecond;
	}
}
