package vn.com.cyvalin.android.listener;

import android.os.Handler;
import android.util.Log;
import android.view.View;

/**
 * A first click starts a thread that waits the double-click window and then posts onClickAction
 * through the handler unless a second click arrived first. Subclasses must set the speed and the
 * handler in their setter overrides, which the constructor calls.
 */
public abstract class OnDoubleClickListener implements View.OnClickListener {
	
	private long lastClickTime;
	private long doubleClickSpeedInMilisecond;
	private boolean doubleClickConsumed;
	private boolean singleClickConsumed;
	private Handler handler;
	
	public OnDoubleClickListener() {
		super();
		lastClickTime = 0;
		doubleClickConsumed = false;
		singleClickConsumed = false;
		// These abstract setters run from the constructor, before subclass fields are initialised,
		// so overrides should not read their own fields.
		this.setDoubleClickSpeedInMilisecond();
		this.setHandler();
		Log.d("click", "double click speed" + this.doubleClickSpeedInMilisecond);
	}

	@Override
	public void onClick(final View view) {
		// Zero means no click is pending, either the first ever or the one after a double click or
		// a fired single click. A new pair begins, so a fired single click no longer counts.
		if (lastClickTime == 0) {
			Log.d("click", "first click");
			singleClickConsumed = false;
			lastClickTime = System.currentTimeMillis();
			ExecuteClickAction action = new ExecuteClickAction(view);
			Thread t = new Thread(action);
			t.start();
		} else if (System.currentTimeMillis() - lastClickTime <= doubleClickSpeedInMilisecond) {
			synchronized (this) {
				// If the single click already fired, this second click only clears that flag and
				// triggers no action.
				if (singleClickConsumed == false) { // the double click
														// action
														// only can be
														// performed if
														// clickAction
														// not yet
														// performed
					Log.d("click", "double click consumed at " + lastClickTime);
					doubleClickConsumed = true;
					// Resetting to zero makes the next click start a new pair instead of pairing
					// with this one.
					lastClickTime = 0;
					this.onDoubleClickAction(view);
				} else {
					singleClickConsumed = false;
				}
			}
		} else {
			Log.d("click", "next single click");
			lastClickTime = System.currentTimeMillis();
			ExecuteClickAction action = new ExecuteClickAction(view);
			Thread t = new Thread(action);
			t.start();
		}
	}
	
	public abstract void onDoubleClickAction(View v);
	
	public abstract void onClickAction(View v);
	
	public abstract void setDoubleClickSpeedInMilisecond();
	
	public abstract void setHandler();
	
	public void setDoubleClickSpeedInMilisecond(long doubleClickSpeedInMilisecond) {
		this.doubleClickSpeedInMilisecond = doubleClickSpeedInMilisecond;
	}
	
	public void setHandler (Handler handler) {
		this.handler = handler;
	}
	
	private class ExecuteClickAction implements Runnable {
		
		private View view;
		
		public ExecuteClickAction(View v) {
			view = v;
		}

		public void run() {
			try {
				Thread.sleep(doubleClickSpeedInMilisecond);
				// This locks the listener, as the block in onClick does, so only one of the two
				// actions fires.
				synchronized (OnDoubleClickListener.this) {
					if (doubleClickConsumed == false) {
						Log.d("click", "click consumed at " + lastClickTime);
						singleClickConsumed = true; // consume the singleClick
						
						// onClickAction runs on the handler's thread; a null handler throws here
						// inside the worker thread.
						handler.post(new Runnable () {
							@Override
							public void run() {
								OnDoubleClickListener.this.onClickAction(view);
							}
						});
						
						lastClickTime = 0; // prepare for next click
					} else {
						// The double click already ran, so the flag is cleared and no single click
						// is fired.
						doubleClickConsumed = false;
					}
				}
			} catch (InterruptedException e) {
			}
		}
	}
	
}
