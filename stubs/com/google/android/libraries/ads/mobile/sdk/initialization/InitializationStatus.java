// Stand-in for the Google Mobile Ads next-gen SDK: InitializationStatus (no adapters here).
package com.google.android.libraries.ads.mobile.sdk.initialization;

public final class InitializationStatus {
}
