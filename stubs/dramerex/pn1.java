// Stand-in for pn1, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/TaggedDelegate.kt (an interface it implements) uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

public interface pn1 {
}
