package app.compat;

import dramerex.nv3;

import android.content.ClipData;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;
import android.media.ApplicationMediaCapabilities;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

public abstract class MediaAndInsetsCompat {

    public static ApplicationMediaCapabilities.Builder newApplicationMediaCapabilitiesBuilder() {
        return new ApplicationMediaCapabilities.Builder();
    }

    public static void addHdr10Type(ApplicationMediaCapabilities.Builder builder) {
        // These strings must match the platform's HDR type identifiers exactly; a different string
        // declares a different capability.
        builder.addSupportedHdrType("android.media.feature.hdr.hdr10");
    }

    public static void addHdr10PlusType(ApplicationMediaCapabilities.Builder builder) {
        builder.addSupportedHdrType("android.media.feature.hdr.hdr10_plus");
    }

    public static void addHlgHdrType(ApplicationMediaCapabilities.Builder builder) {
        builder.addSupportedHdrType("android.media.feature.hdr.hlg");
    }

    public static void addDolbyVisionType(ApplicationMediaCapabilities.Builder builder) {
        builder.addSupportedHdrType("android.media.feature.hdr.dolby_vision");
    }

    public static void addVideoHevcType(ApplicationMediaCapabilities.Builder builder) {
        builder.addSupportedVideoMimeType(MediaFormat.MIMETYPE_VIDEO_HEVC);
    }

    public static RoundedCorner getRoundedCornerTopLeft(WindowInsets insets) {
        // Each corner lookup returns null when the corner is unknown or absent, so callers must
        // check it.
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }

    public static RoundedCorner getRoundedCornerTopRight(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }

    public static RoundedCorner getRoundedCornerBottomLeft(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
    }

    public static RoundedCorner getRoundedCornerBottomRight(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
    }

    public static Font.Builder newFontBuilder(Font font) {
        return new Font.Builder(font);
    }

    public static PositionedGlyphs shapeSpace(Paint paint) {
        // Shapes a single space (range and context both 0..1, left to right, origin 0,0) so the
        // first glyph shows which font the paint resolves to.
        return TextRunShaper.shapeTextRun(" ", 0, 1, 0, 1, 0.0f, 0.0f, false, paint);
    }

    public static Font getFontFromGlyphs(PositionedGlyphs glyphs) {
        // Index 0 requires the run to hold at least one glyph.
        return glyphs.getFont(0);
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int source) {
        // The source must be one of ContentInfo's SOURCE_ values.
        return new ContentInfo.Builder(clipData, source);
    }

    public static void setContentInfoExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    public static void setContentInfoFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setContentInfoLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static OutcomeReceiver asOutcomeReceiver(Object obj) {
        return (OutcomeReceiver) obj;
    }

    public static void requestPackageChecksums(
            PackageManager packageManager,
            String packageName,
            ArrayList requiredChecksums,
            nv3 receiver
    ) throws PackageManager.NameNotFoundException, CertificateEncodingException {
        // 8 requests the SHA-256 checksum of the whole file
        packageManager.requestChecksums(
                packageName,
                false,
                8,
                requiredChecksums,
                receiver
        );
    }
}
