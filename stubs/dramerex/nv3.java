// Stand-in for nv3, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/compat/MediaAndInsetsCompat.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import android.content.pm.ApkChecksum;
import android.content.pm.PackageManager;
import java.util.List;

public class nv3 implements PackageManager.OnChecksumsReadyListener {
    @Override
    public void onChecksumsReady(List<ApkChecksum> checksums) {
    }
}
