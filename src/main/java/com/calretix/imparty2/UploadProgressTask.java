/*
 * On the UI thread, shows an upload percentage on UploadProgressListener's dialog, which leaves
 * its indeterminate state at the first report.
 */
package com.calretix.imparty2;

class UploadProgressTask implements Runnable {
    final UploadProgressListener listener;
    final int percent;

    UploadProgressTask(UploadProgressListener uploadProgressListener, int percent) {
        this.listener = uploadProgressListener;
        this.percent = percent;
    }

    @Override
    public void run() {
        this.listener.progressDialog.setIndeterminate(false);
        this.listener.progressDialog.setProgress(this.percent);
    }
}
