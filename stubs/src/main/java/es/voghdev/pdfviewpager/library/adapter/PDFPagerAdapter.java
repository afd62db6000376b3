package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;

import java.io.File;

/**
 * Small replacement for the PDF viewer library's file adapter. A relative path names the file that
 * CopyAssetThreadImpl put under the cache folder.
 */
public class PDFPagerAdapter extends BasePDFPagerAdapter {

    public PDFPagerAdapter(Context context, String path) {
        super(context, new File(path).isAbsolute() ? new File(path) : new File(context.getCacheDir(), path));
    }
}
