// Stand-in for the ad listener of Google's mobile ads SDK.
package com.google.android.gms.ads;

public abstract class AdListener{
	//the banner has loaded
	public void onAdLoaded(){
	}
}
