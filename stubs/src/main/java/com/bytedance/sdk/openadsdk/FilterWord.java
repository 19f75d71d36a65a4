// Stand-in for the TT (Pangle / bytedance) ad SDK class of the same name: only what the app calls.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class FilterWord {
    private final String name;

    public FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // The stand-in's words have no second-level options.
    public boolean hasSecondOptions() {
        return false;
    }

    public List<FilterWord> getOptions() {
        return null;
    }
}
