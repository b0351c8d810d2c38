package com.zalvovan.tskgb;

import android.content.Context;

import downloader.DownloaderService;

import java.io.File;

/**
 * The downloader service for the expansion files that OBBData lists, which Android keeps as
 * "main|patch.<version>.<package>.obb" in the app's OBB directory.
 */
public class OBBDownloaderService extends DownloaderService {

    @Override
    public boolean expansionFilesDelivered(Context context) {
        for (OBBData.XAPKFile xf : OBBData.xAPKS) {
            String fileName = (xf.mIsMain ? "main." : "patch.") + xf.mFileVersion + "." + context.getPackageName() + ".obb";
            File file = new File(context.getObbDir(), fileName);
            if (!file.exists() || file.length() != xf.mFileSize) {
                return false;
            }
        }
        return true;
    }
}
