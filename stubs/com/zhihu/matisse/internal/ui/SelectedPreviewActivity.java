// Stand-in for Matisse's SelectedPreviewActivity (not served): the preview opened on the current selection
// (no tapped photo), showing its first photo.
package com.zhihu.matisse.internal.ui;

public class SelectedPreviewActivity extends AlbumPreviewActivity {
}
