// Stand-in for the TT (Pangle / bytedance) ad SDK class of the same name: only what the app calls.
// The stand-in keeps only the express view size, which the placeholder banner uses.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    float expressViewWidth;
    float expressViewHeight;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { return this; }

        public Builder setImageAcceptedSize(int width, int height) { return this; }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressViewWidth = width;
            slot.expressViewHeight = height;
            return this;
        }

        public Builder setDownloadType(int type) { return this; }

        public Builder setSupportDeepLink(boolean support) { return this; }

        public Builder setOrientation(int orientation) { return this; }

        public Builder setAdCount(int count) { return this; }

        public AdSlot build() { return slot; }
    }
}
