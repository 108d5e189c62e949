// Part of the Play Store stand-in: the billing library's own client cannot be instrumented by
// Robolectric, so this shadow of its builder builds a StoreBillingClient instead.
package com.android.billingclient.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BillingClient.Builder.class)
public class ShadowBillingClientBuilder {
    @Implementation
    protected BillingClient build() {
        // Ignores everything set on the builder, including the purchases listener, and never
        // throws; the library's build rejects a missing listener or missing pending-purchase
        // support.
        return new StoreBillingClient();
    }
}
