// Stand-in for the Pangle ad SDK (not served): the members the app calls; it loads no ad.
package com.bytedance.sdk.openadsdk;

public interface FilterWord {
    String getName();
}
