/*
 * Robolectric checks of static helpers: string builders and integer mixers from the static
 * imports, platform compat wrappers, a delimiter finder that returns (index, length) pairs, and
 * FunctionDispatcher formatting billing results. Each test pins the exact output, so a change in
 * argument order or arithmetic fails here.
 */
package app;

import static app.compat.ApiCompat.*;
import static app.compat.MediaAndInsetsCompat.*;
import static app.compat.SdkVersionCompat.*;
import static app.util.TextUtils2.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.media.ApplicationMediaCapabilities;
import android.media.MediaFeature.HdrType;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.RoundedCorner;
import android.view.WindowInsets;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.text.DelimitedRangesLambda;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runtime.FunctionDispatcher;

@RunWith(RobolectricTestRunner.class)
public class UtilityCallsTest {

    @Test
    public void textBuildersPutThePartsInTheDocumentedOrder() {
        // The expected strings fix each helper's argument order. Here the parts come out as the
        // 1st, 2nd, 3rd, 5th and 4th argument, and concatIntAndString puts the string before the
        // int.
        assertEquals("a1b2c", newBuilderMixed("a", 1, "b", "c", 2).toString());
        assertEquals("x5", concatIntAndString(5, "x"));
        assertEquals("a1b2", concatIntsAndStrings(1, 2, "a", "b"));
        // newBuilderWithParts places the three leading strings, then the int, then the last
        // string.
        assertEquals("efp3s", newBuilderWithParts(3, "e", "f", "p", "s").toString());
        StringBuilder sb = new StringBuilder(">");
        // The append helpers write into sb itself. appendFourStrings both returns the text and
        // leaves it in sb, which the next assertion checks, and its empty strings add nothing.
        appendIntsAndStrings(sb, 1, "a", 2, "b");
        appendBooleansAndStrings(sb, true, "c", false, "d");
        assertEquals(">1a2btruecfalsed|w", appendFourStrings(sb, "|", "w", "", ""));
        assertEquals(">1a2btruecfalsed|w", sb.toString());
    }

    @Test
    public void integerMixersRotateAndHashAsDocumented() {
        // The first three arguments are summed, rotated left by the fourth, and the fifth is
        // added. So 1+0+0 rotated by 4 is 16, plus 1 gives 17; with rotation 0, 3+2+1 plus 1 gives
        // 7.
        assertEquals(17, rotateSum(1, 0, 0, 4, 1));
        assertEquals(7, rotateSum(3, 2, 1, 0, 1));
        int big = 0x70000000, wrap = 0x10000000; // big + wrap + 1 = 0x80000001, rotated by 4 = 0x18
        // The sum passes Integer.MAX_VALUE, so this checks int wrap-around: the top bit of
        // 0x80000001 rotates down to 0x8 and the low 1 up to 0x10.
        assertEquals(0x18 + 2, rotateSum(big, wrap, 1, 4, 2));
        // Each variant must match rotateSum on equal inputs. mixInts3 takes no addend, and the
        // 3Alt and Wide forms take the first two values already summed.
        assertEquals(0x18 + 2, mixInts5(big, wrap, 1, 4, 2));
        assertEquals(0x18 + 2, mixInts5Alt(big, wrap, 1, 4, 2));
        assertEquals(0x18, mixInts3(big, wrap, 1, 4));
        assertEquals(0x18 + 2, mixInts3Alt(big, wrap + 1, 4, 2));
        assertEquals(0x18 + 2, mixInts3Wide(big, wrap + 1, 4, 2));
        assertEquals(186, hashLongMix(1, 31, 5L));
        assertEquals(403, hashListMix(new ArrayList<>(Arrays.asList(-21)), 3, 31)); // list hash 10
        // A distinct String object with equal content shows that the result depends on the
        // characters, not on object identity.
        assertEquals(hashStringMix(2, 7, "ab"), hashStringMix(2, 7, new String("ab")));
    }

    @Test
    public void compatWrappersReturnThePlatformObjects() {
        // The package-info wrapper must carry exactly GET_META_DATA, the resolve-info wrapper no
        // flags, and the hour-cycle getters 0 to 3 in this order.
        assertEquals(PackageManager.GET_META_DATA, getPackageInfoFlags128().getValue());
        assertEquals(0, getResolveInfoFlagsNone().getValue());
        assertEquals(Arrays.asList(0, 1, 2, 3),
                Arrays.asList(getHourCycle11(), getHourCycle12(), getHourCycle23(), getHourCycle24()));

        // Every type added to the builder must be reported as supported. The loop passes the HDR
        // type as the assertion message, so a failure names it.
        ApplicationMediaCapabilities.Builder caps = newApplicationMediaCapabilitiesBuilder();
        addVideoHevcType(caps);
        addHdr10Type(caps);
        addHdr10PlusType(caps);
        addHlgHdrType(caps);
        addDolbyVisionType(caps);
        ApplicationMediaCapabilities built = caps.build();
        assertTrue(built.isVideoMimeTypeSupported(MediaFormat.MIMETYPE_VIDEO_HEVC));
        for (String hdr : Arrays.asList(HdrType.HDR10, HdrType.HDR10_PLUS, HdrType.HLG, HdrType.DOLBY_VISION)) {
            assertTrue(hdr, built.isHdrTypeSupported(hdr));
        }

        RoundedCorner corner = new RoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT, 9, 1, 2);
        // The cutout and status-bar insets are both set on the top edge but with different
        // heights, 5 and 7, so each assertion shows which inset type a wrapper reads.
        WindowInsets insets = new WindowInsets.Builder()
                .setRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT, corner)
                .setInsets(WindowInsets.Type.displayCutout(), Insets.of(0, 5, 0, 0))
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 7, 0, 0)).build();
        assertEquals(corner, getRoundedCornerBottomRight(insets));
        // No top-left corner was set, so this getter must give null rather than a default.
        assertNull(getRoundedCornerTopLeft(insets));
        assertEquals(Insets.of(0, 5, 0, 0), getInsetsType128(insets));
        assertEquals(Insets.of(0, 7, 0, 0), getInsetsType647(insets));
    }

    @Test
    public void delimitedRangesFindTheFirstCharOrStringDelimiter() {
        DelimitedRangesLambda chars = new DelimitedRangesLambda(new char[] {';', ','}, 0);
        // Pairs are (index, length). Searching from 3, the ',' at index 4 is the first delimiter
        // of either kind.
        assertEquals(new Pair<>(4, 1), chars.invoke("ab;c,d", 3));
        assertNull(chars.invoke("abc", 0));

        // Starting at 3 skips the "--" at index 2 and finds the one at 5.
        assertEquals(new Pair<>(5, 2), new DelimitedRangesLambda(Arrays.asList("--"), 1).invoke("ab--c--", 3));
        DelimitedRangesLambda many = new DelimitedRangesLambda(Arrays.asList("-", "--", "=="), 1);
        // A negative start searches from the beginning. At index 2 both "-" and "--" match, and
        // the pair reports length 1, that of the "-" entry listed first.
        assertEquals(new Pair<>(2, 1), many.invoke("ab--c", -5));
        // Any CharSequence is accepted, here a StringBuilder.
        assertEquals(new Pair<>(2, 2), many.invoke(new StringBuilder("ab==c"), 0));
        assertNull(many.invoke("ab", 0));
    }

    @Test
    public void functionDispatcherGivesTheMissingProductIdAndThePhaseLine() {
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build();
        client.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult billingResult) {}
            @Override public void onBillingServiceDisconnected() {}
        });
        // Idling the main looper lets setup finish before the query is sent; the second idle lets
        // the query callback fill out[0].
        shadowOf(Looper.getMainLooper()).idle();
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // "gone" is an id the billing service does not know, so it lands in the unfetched list.
        for (String id : Arrays.asList("pro_monthly", "gone")) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
                    .setProductType(BillingClient.ProductType.SUBS).build());
        }
        QueryProductDetailsResult[] out = new QueryProductDetailsResult[1];
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, details) -> out[0] = details);
        shadowOf(Looper.getMainLooper()).idle();

        // Kind 6 gives the id of an unfetched product. Kind 7 gives a pricing phase as its
        // formatted price, billing period and recurrence mode.
        assertEquals("gone", new FunctionDispatcher(6).invoke(out[0].getUnfetchedProductList().get(0)));
        assertEquals("$4.99/P1M mode=1", new FunctionDispatcher(7).invoke(out[0].getProductDetailsList()
                .get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0)));
    }
}
