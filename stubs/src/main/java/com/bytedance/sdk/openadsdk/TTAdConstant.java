// Stand-in for the TT (Pangle / bytedance) ad SDK class of the same name: only what the app calls.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int DOWNLOAD_TYPE_POPUP = 1;

    int INTERACTION_TYPE_BROWSER = 2;
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
