// Stand-in for the Google Mobile Ads next-gen SDK: FullScreenContentError (the stand-in never fails, so none is made).
package com.google.android.libraries.ads.mobile.sdk.common;

public class FullScreenContentError {
}
