/*
 * Wraps one of two progress presenters, chosen once from the Context, and forwards every
 * ProgressPresenterHandler call to it unchanged. An Activity gets an AlvirixProgressDialog, and
 * any other Context gets an AlvirixProgressView, the only one that accepts a parent view.
 */
package vn.alvirix.util.ads.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class ProgressDialogHandler implements ProgressPresenterHandler{

    private Context context;
    private ProgressPresenterHandler progressDialog;

    public ProgressDialogHandler(Context context) {
        // The choice is fixed here, so a different kind of Context needs a new handler.
        if(context instanceof Activity)
            progressDialog = new AlvirixProgressDialog(context);
        else
            progressDialog = new AlvirixProgressView(context);
    }

    /**
     * This is ignored when the delegate is the dialog, so callers may call it without checking the
     * Context kind.
     */
    public void setParentView(ViewGroup parentView) {
        if(progressDialog instanceof AlvirixProgressView)
            ((AlvirixProgressView)progressDialog).setParentView(parentView);
    }

    @Override
    public void setTitle(String title) {
        progressDialog.setTitle(title);
    }

    @Override
    public void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    @Override
    public void setIndeterminate(Boolean enable) {
        progressDialog.setIndeterminate(enable);
    }

    @Override
    public void setProgress(int progress) {
        progressDialog.setProgress(progress);
    }

    @Override
    public void setDialogEventListener(ProgressDialogEventListener eventListener) {
        progressDialog.setDialogEventListener(eventListener);
    }

    @Override
    public void forceDismiss() {
        progressDialog.forceDismiss();
    }

    @Override
    public boolean isShowing() {
        return progressDialog.isShowing();
    }

    @Override
    public void show() {
        progressDialog.show();
    }

    @Override
    public void dismiss() {
        progressDialog.dismiss();
    }
}
