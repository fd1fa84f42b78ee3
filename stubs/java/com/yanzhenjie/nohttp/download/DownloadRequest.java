// Stand-in for NoHttp (not served here): what to download and where to save it.
package com.yanzhenjie.nohttp.download;

public class DownloadRequest {
    final String mUrl;
    final String mFolder;
    final String mFileName;
    final boolean mRange;
    final boolean mDeleteOld;

    public DownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        mUrl = url;
        mFolder = fileFolder;
        mFileName = fileName;
        mRange = isRange;
        mDeleteOld = isDeleteOld;
    }
}
