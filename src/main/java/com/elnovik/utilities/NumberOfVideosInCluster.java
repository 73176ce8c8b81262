/*
 * Counts the related items whose video flag is set; an empty list gives 0.
 */
package com.elnovik.utilities;

import com.elnovik.model.RelatedItems;

import java.util.List;

public class NumberOfVideosInCluster {

    public static int getNumbersOfVideos(List<RelatedItems> items) {
        int count = 0;
        for (RelatedItems item : items) {
            if (item.video) count++;
        }
        return count;
    }
}
