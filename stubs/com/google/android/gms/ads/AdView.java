// Stand-in for the banner view of Google's mobile ads SDK: no ad service is reached.
// It shows a blank banner of a phone banner's height (50dp) and tells its listener, once laid out, that it has loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View{
	private AdListener adListener;

	public AdView(Context c) {
		super(c);
	}

	public void setAdListener(AdListener listener){
		adListener = listener;
	}

	//the banner is loaded once it is on the screen
	public void loadAd(AdRequest request){
		post(new Runnable(){
			public void run(){
				if(adListener != null){
					adListener.onAdLoaded();
				}
			}
		});
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int)(50*getResources().getDisplayMetrics().density));
	}
}
