package es.voghdev.pdfviewpager.library.asset;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small replacement for the PDF viewer library's asset copier: copies an asset to a file on a
 * worker thread, making folders as needed, and reports on the handler's thread.
 */
public class CopyAssetThreadImpl implements CopyAsset {
    private final Context context;
    private final Handler handler;
    private final Listener listener;

    public CopyAssetThreadImpl(Context context, Handler handler, Listener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void copy(final String assetPath, final String destinationPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File destination = new File(destinationPath);
                try (InputStream in = context.getAssets().open(assetPath)) {
                    destination.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(destination)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.success(assetPath, destination.getParent());
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.failure(e);
                        }
                    });
                }
            }
        }).start();
    }
}
