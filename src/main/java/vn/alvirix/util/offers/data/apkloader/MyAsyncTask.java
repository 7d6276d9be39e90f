package vn.alvirix.util.offers.data.apkloader;

import android.os.AsyncTask;

/** The SDK's background task: Android's AsyncTask under the name its callers use. */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
