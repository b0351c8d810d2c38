/*
 * Static description of the app's expansion files: a single main entry with a version string and a
 * size in bytes.
 */
package com.zalvovan.tskgb;

public class OBBData {

    public static final String AppType = "";

    /**
     * Immutable record; the constructor is package-private, so entries are defined in this
     * package.
     */
    public static class XAPKFile {
        public final boolean mIsMain;
        public final String mFileVersion;
        public final long mFileSize;
        XAPKFile(boolean isMain, String fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    public static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true: main file ; false: patch file
                    "10201",
                    76148902L
            )
    };
}
