// Stand-in for the Google Mobile Ads next-gen SDK: LoadAdError (the stand-in never fails, so none is made).
package com.google.android.libraries.ads.mobile.sdk.common;

public class LoadAdError {
}
