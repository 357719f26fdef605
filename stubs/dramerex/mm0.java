// Stand-in for mm0, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/MultiTaskCallable.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/** A value stored in one file. */
public class mm0 {
    public File a;
    public Writer c;

    public interface Writer {
        void a(Object value, OutputStream out) throws IOException;
    }
}
