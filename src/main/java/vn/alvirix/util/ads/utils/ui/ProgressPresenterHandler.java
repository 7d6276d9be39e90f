/*
 * Common contract for progress UI that ProgressDialogHandler delegates to, with a listener for
 * close events.
 */
package vn.alvirix.util.ads.utils.ui;

public interface ProgressPresenterHandler {
    void setTitle(String title);
    void setMessage(String message);
    void setIndeterminate(Boolean enable);
    void setProgress(int progress);
    void setDialogEventListener(ProgressDialogEventListener eventListener);
    void dismiss();
    void forceDismiss();
    boolean isShowing();
    void show();

    /**
     * A close started by the user and any other close are reported separately, each with the
     * presenter that closed.
     */
    public interface ProgressDialogEventListener {
        public void onUserCloseDialog(ProgressPresenterHandler dialog);
        public void onDialogClose(ProgressPresenterHandler dialog);
    }
}
