// Stand-in for Matisse's OnSelectedListener (obfuscated g.c_2, not served): told the selection's uris and paths.
package com.zhihu.matisse.g;

import android.net.Uri;

import java.util.List;

public interface c_2 {
    void a(List<Uri> uriList, List<String> pathList);
}
