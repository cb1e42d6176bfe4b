/*
 * Main-thread job that copies an IgtvDownloader's fileSize string into its fileSizeView once the
 * background size lookup has finished.
 */
package torrino.instacaption.newPackaging.utils.download;

import com.arasthel.asyncjob.AsyncJob;

class FileSizeUpdater implements AsyncJob.OnMainThreadJob {

    final IgtvDownloader downloader;

    FileSizeUpdater(IgtvDownloader igtvDownloader) {
        this.downloader = igtvDownloader;
    }

    @Override
    public void doInUIThread() {
        this.downloader.fileSizeView.setText(this.downloader.fileSize + "");
    }
}
