// Stand-in for the banner view of Google's mobile ads SDK: no ad service is reached.
// It shows a blank banner of its ad size's height and tells its listener, once laid out, that it has loaded.
// As in the SDK, the ad size and ad unit id must be set before an ad is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View{
	private AdListener adListener;
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context c) {
		super(c);
	}

	public void setAdListener(AdListener listener){
		adListener = listener;
	}

	public void setAdSize(AdSize size){
		adSize = size;
	}

	public void setAdUnitId(String id){
		adUnitId = id;
	}

	//the banner is loaded once it is on the screen
	public void loadAd(AdRequest request){
		if(adSize == null || adUnitId == null){
			throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
		}
		// Always reports a load; the SDK can call onAdFailedToLoad instead.
		post(new Runnable(){
			public void run(){
				if(adListener != null){
					adListener.onAdLoaded();
				}
			}
		});
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int)(adSize.getHeight()*getResources().getDisplayMetrics().density));
	}
}
