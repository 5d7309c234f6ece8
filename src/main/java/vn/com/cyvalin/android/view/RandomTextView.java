/*
 * TextView that cycles through a list of strings in random order, showing each once before any
 * repeats. A Timer fires every period and posts to the caller's Handler, so setText runs on that
 * handler's thread; showedTexts and numberOfShowedTexts record what the current round has used.
 */
package vn.com.cyvalin.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RandomTextView extends TextView {
	private List<String> texts;
	private int[] showedTexts;
	private int numberOfShowedTexts=0;
	private Timer timer;
	/**
	 * Start delay for the next schedule: the first start fires at once, and each later one waits
	 * the previous call's period.
	 */
	private int oldPeriod = 0;
	public RandomTextView(Context context) {
		super(context);
		
	}

	public RandomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RandomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	protected void setText(List<String> texts) {
		if (texts == null) {
			throw new IllegalArgumentException("texts cannot be null");
		}
		this.texts = texts;
		// A new list resets the flags and the count.
		showedTexts=new int[texts.size()];
		numberOfShowedTexts=0;
	}

	public void startDisplayRandomText(Handler handler,List<String> texts,int period) {
		setSelected(true);
		setText(texts);
		if (timer != null) timer.cancel();
		timer = new Timer("random text");
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				// update textview here
				handler.post(new Runnable() {
					public void run() {
						RandomTextView.this.setText(getRandomText());
					}
				});
			}
		}, oldPeriod, period);
		oldPeriod = period;
	}

	protected String getRandomText() {
		if(numberOfShowedTexts==texts.size())
		{
			Arrays.fill(showedTexts, 0);
			numberOfShowedTexts=0;
		}
		String result=null;
		Random rand = new Random(System.currentTimeMillis());
		// Picks the k-th still-unshown entry: with flags [1,0,0], nextInt(2) returning 1 skips
		// index 1 and picks index 2. An empty list makes this nextInt(0), which throws
		// IllegalArgumentException.
		int randomNumber = rand.nextInt(texts.size()-numberOfShowedTexts);
		int numOfBlanks=0;
		for(int i=0;i<showedTexts.length;i++)
		{
			if(showedTexts[i]==0)
			{
				if(numOfBlanks ==randomNumber)
				{
					result=texts.get(i);
					showedTexts[i]=1;
					numberOfShowedTexts++;
					break;
				}else{
					numOfBlanks++;
				}
			}
		}
		return result;
	}
	
	/**
	 * Nulling the timer lets a later start skip the cancel.
	 */
	public void stopDisplayRandomText(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
}
