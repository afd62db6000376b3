package es.voghdev.pdfviewpager.library.asset;

/**
 * Small replacement for the PDF viewer library's asset copier.
 */
public interface CopyAsset {
    void copy(String assetPath, String destinationPath);

    interface Listener {
        void success(String assetPath, String destinationDir);

        void failure(Exception e);
    }
}
