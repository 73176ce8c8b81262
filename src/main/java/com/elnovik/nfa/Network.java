/*
 * Holds the config of one ad network in an ad unit: name, priority, placement fields and an
 * optional cap. compareTo orders by priority, so sorting puts the lowest number first.
 */
package com.elnovik.nfa;

/**
 * One ad network of an ad unit's config, ordered by priority (lowest first).
 */
public class Network implements Comparable<Network> {

    private String name;
    private int priority;
    private CustomFields customFields;
    private CapLimit capLimit;
    /**
     * Null until setAdUnit; the constructor does not set it.
     */
    private String adUnit;

    /**
     * For networks built in code: priority stays 0, capLimit null (no cap for CapLimiter) and
     * placementKey null.
     */
    public Network(String name, String placementID) {
        this.name = name;
        customFields = new CustomFields();
        customFields.placementID = placementID;
    }

    public String getNetworkName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public CustomFields getCustomFields() {
        return customFields;
    }

    public CapLimit getCapLimit() {
        return capLimit;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public int compareTo(Network other) {
        return priority - other.priority;
    }

    @Override
    public String toString() {
        return name + "(" + priority + ")";
    }

    public static class CustomFields {
        private String placementID;
        private String placementKey;

        public String getPlacementID() {
            return placementID;
        }

        public String getPlacementKey() {
            return placementKey;
        }
    }
}
