package torrino.instacaption.newPackaging.utils.download;

import e.b.a.a;

/**
 * Copies the size text to the view once the lookup ends, including after a failure.
 */
class FileSizeUpdater implements a.i_2 {

    final IgtvDownloader downloader;

    FileSizeUpdater(IgtvDownloader igtvDownloader) {
        this.downloader = igtvDownloader;
    }

    @Override
    public void a() {
        // The empty-string concatenation turns a null size into the text "null".
        this.downloader.fileSizeView.setText(this.downloader.fileSize + "");
    }
}
