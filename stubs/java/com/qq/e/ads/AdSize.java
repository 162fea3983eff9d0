// Stand-in for the ad SDK's banner sizes.
package com.qq.e.ads;

public enum AdSize {
    BANNER(50);

    private final int height;

    AdSize(int heightDp) {
        this.height = heightDp;
    }

    int getHeight() {
        return height;
    }
}
