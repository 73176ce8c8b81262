package com.elnovik.nfa;

import java.util.List;

/**
 * The ad config of one ad unit: its networks and the cap of the whole unit.
 */
public class NFAResponse {

    private List<Network> networks;
    private CapLimit capLimit;

    public List<Network> getNetworks() {
        return networks;
    }

    public CapLimit getCapLimit() {
        return capLimit;
    }

    @Override
    public String toString() {
        return "NFAResponse{networks=" + networks + "}";
    }
}
