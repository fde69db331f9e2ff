// Stand-in for the GDT native ad SDK's NativeADDataRef (com.qq.e.ads.nativ, not served): one loaded ad; the stand-in NativeAD never makes one.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
	String getTitle();

	String getDesc();

	String getIconUrl();

	String getImgUrl();

	void onExposured(View view);

	void onClicked(View view);
}
