package com.elnovik.extras;

import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;
import com.elnovik.model.SoapboxEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data shared between screens in memory: community entries by id and type, and cluster item ids.
 */
public class DataManager {

    private static final DataManager sInstance = new DataManager();
    private final Map<String, SoapboxEntry> mSoapboxEntries = new HashMap<>();

    public static DataManager getInstance() {
        return sInstance;
    }

    public void storeSoapboxEntries(List<SoapboxEntry> entries) {
        if (entries == null) return;
        for (SoapboxEntry entry : entries) {
            mSoapboxEntries.put(entry.getType() + ":" + entry.getId(), entry);
        }
    }

    /** The stored entry of this id and type, or null. */
    public SoapboxEntry getSoapboxEntry(long id, int type) {
        return mSoapboxEntries.get(type + ":" + id);
    }

    /** The ids of the items the cluster shows, in order. */
    public List<Long> getAllItemIds(Clusters cluster) {
        List<Long> ids = new ArrayList<>();
        for (RelatedItems item : cluster.getRelatedItems()) {
            ids.add(item.getItemID());
        }
        return ids;
    }
}
