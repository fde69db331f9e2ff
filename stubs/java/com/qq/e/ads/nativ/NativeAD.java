// Stand-in for the GDT native ad SDK's NativeAD (com.qq.e.ads.nativ, not served): an ad service that loads no ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Every load answers on the main thread, as the SDK does, and always with onNoAD: no ad is
 * ever loaded or shown.
 */
public class NativeAD {

	/** The error code given with onNoAD: there is no ad to show. */
	public static final int NO_AD = 5004;

	public interface NativeAdListener {
		void onADLoaded(List<NativeADDataRef> ads);

		void onNoAD(int errorCode);

		void onADStatusChanged(NativeADDataRef ad);
	}

	private final NativeAdListener listener;

	public NativeAD(Context context, String appId, String positionId, NativeAdListener listener) {
		this.listener = listener;
	}

	/**
	 * count, context, appId and positionId are ignored; the SDK loads up to count ads.
	 */
	public void loadAD(int count) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoAD(NO_AD);
			}
		});
	}
}
