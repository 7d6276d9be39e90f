package vn.alvirix.util.ads;

import android.content.Context;

import vn.alvirix.util.CustomLayoutView;

public class FullScreenAd extends CustomLayoutView {

	public FullScreenAd(Context context) {
		super(context);
	}

}
