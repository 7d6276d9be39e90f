/*
 * VideoView subclass that adds only a context constructor and no behaviour.
 */
package vn.alvirix.util.ads.video.player;

import android.content.Context;
import android.widget.VideoView;

/**
 * Alvirix Video view
 * 
 */
public class AlvirixVideoView extends VideoView {

	public AlvirixVideoView(Context context) {
		super(context);
	}

}
