// Stand-in for the TT (Pangle / bytedance) ad SDK class of the same name: only what the app calls.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class DislikeInfo {
    private final List<FilterWord> filterWords;

    DislikeInfo(List<FilterWord> filterWords) {
        this.filterWords = filterWords;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    // The placeholder ad carries no personalisation prompt.
    public PersonalizationPrompt getPersonalizationPrompt() {
        return null;
    }
}
