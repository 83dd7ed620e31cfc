// Stand-in for Matisse's SingleMediaScanner (obfuscated f.c.f_2, not served): has MediaStore scan one file.
package com.zhihu.matisse.f.c;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class f_2 implements MediaScannerConnection.MediaScannerConnectionClient {
    /** ScanListener */
    public interface a_2 {
        /** onScanFinish */
        void a();
    }

    private final MediaScannerConnection connection;
    private final String path;
    private final a_2 listener;

    public f_2(Context context, String path, a_2 listener) {
        this.path = path;
        this.listener = listener;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
        if (listener != null) {
            listener.a();
        }
    }
}
