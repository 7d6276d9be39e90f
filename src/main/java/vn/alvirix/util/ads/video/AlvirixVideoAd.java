/*
 * Public entry point for video ads. prepare fetches an ad through VideoAdManager on a background
 * task and reports the outcome to the listener, and showAd launches VideoActivity when an ad is
 * ready. prepare must be called first, because it stores the activity that showAd uses to start
 * the player.
 */
package vn.alvirix.util.ads.video;

import android.app.Activity;
import android.content.Intent;

import vn.alvirix.util.ads.video.player.VideoActivity;
import vn.alvirix.util.offers.data.apkloader.MyAsyncTask;

public class AlvirixVideoAd {
    private static AlvirixVideoAd alvirixVideoAd;

    private AlvirixVideoAdListener videoAdListener;
    private Activity activity;

    public static AlvirixVideoAd getInstance() {
        if (alvirixVideoAd == null) {
            alvirixVideoAd = new AlvirixVideoAd();
        }

        return alvirixVideoAd;
    }

    public void setVideoAdListener(AlvirixVideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    public AlvirixVideoAdListener getVideoAdListener() {
        return videoAdListener;
    }

    public void prepare(Activity activity) {
        this.activity = activity;
        // The activity passed to execute becomes params[0], which prepareAd uses to build request
        // URLs.
        new PrepareTask().execute(activity);
    }

    public void showAd(AlvirixShowVideoAdRequest request) {
        if (isAdAvailable()) {
            Intent i = new Intent(activity, VideoActivity.class);
            // If VideoActivity cannot be resolved, the current ad's error handler runs instead,
            // and the ad stays available.
            if (i.resolveActivityInfo(activity.getPackageManager(), 0) != null) {
                activity.startActivity(i);
            } else {
                VideoAdManager.getInstance().onError();
            }
        }
    }

    public boolean isAdAvailable() {
        return VideoAdManager.getInstance().isAdAvailable();
    }

    private class PrepareTask extends MyAsyncTask<Activity,Void,Boolean> {

        @Override
        protected Boolean doInBackground(Activity... params) {
            return VideoAdManager.getInstance().prepareAd(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Without a listener the outcome goes unreported, but a prepared ad is still visible
            // through isAdAvailable.
            if (videoAdListener != null) {
                if (result) {
                    videoAdListener.onAdAvailable();
                } else {
                    videoAdListener.onPrepareError();
                }
            }
        }
    }
}
