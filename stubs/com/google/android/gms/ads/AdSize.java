// Stand-in for the ad sizes of Google's mobile ads SDK: only the phone banner, 50dp high.
package com.google.android.gms.ads;

public class AdSize{
	public static final AdSize BANNER = new AdSize(50);
	private final int height;

	private AdSize(int height) {
		this.height = height;
	}

	//height in dp
	public int getHeight(){
		return height;
	}
}
