// Stand-in for CodeEditText (com.lukelorusso:codeedittext, not served here): only the static field that runtime/DispatchRunnable.kt reads.
package com.lukelorusso.codeedittext;

public class CodeEditText {
    public static Object i;
}
