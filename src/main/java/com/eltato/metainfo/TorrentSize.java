/*
 * Holds a byte count and formats it as text with at most two decimals. The unit is chosen by how
 * many decimal digits the count has, and the value is divided by 1024 for each step up.
 */
package com.eltato.metainfo;

import java.text.NumberFormat;

public class TorrentSize {

    private double size;

    public TorrentSize(long size) {
        this.size = size;
    }

    public String getActualSize() {
        double size = this.size;
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        // Zero or negative counts, and counts above 1e16, give Invalid Size; 500 prints as
        // 500.0Bytes because size is a double; 1500 / 1024 gives 1.46KB.
        if (size > 0 && size <= 999)
            return size + "Bytes";
        else if (size > 999 && size <= 999999) {
            size = size / 1024;
            return nf.format(size) + "KB";
        } else if (size > 999999 && size <= 999999999) {
            size = size / 1024;
            size = size / 1024;
            return nf.format(size) + "MB";
        } else if (size > 999999999 && size <= 999999999999L) {
            size = size / 1024;
            size = size / 1024;
            size = size / 1024;
            return nf.format(size) + "GB";
        } else if (size > 999999999999L && size <= 1e16) {
            size = size / 1024;
            size = size / 1024;
            size = size / 1024;
            size = size / 1024;
            return nf.format(size) + "TB";
        } else
            return "Invalid Size";
    }
}
