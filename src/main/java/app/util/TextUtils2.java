/*
 * Static helpers that build strings by appending parts in a fixed order, mix integers by adding,
 * rotating and multiplying, and wrap a few calls into dramerex types. Apart from a passed
 * StringBuilder or map, which they change, the methods keep no state. Integer results use plain
 * int arithmetic, so overflow wraps instead of failing.
 */
package app.util;

import dramerex.cm2;
import dramerex.fn1;
import dramerex.hh3;
import dramerex.rg3;
import dramerex.ub2;
import dramerex.xu0;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Small helpers for string building, hashing and integer mixing.
 */
public abstract class TextUtils2 {

    public static String concatStringsAndInt(String s1, String s2, int c1) {
        return s1 + s2 + c1;
    }

    /**
     * The ints are interleaved, not appended in argument order: ("a",1,"b","c",2) gives "a1b2c".
     */
    public static StringBuilder newBuilderMixed(String s1, int c1, String s2, String s3, int c2) {
        return new StringBuilder(s1).append(c1).append(s2).append(c2).append(s3);
    }

    public static StringBuilder newBuilderFiveStrings(String first, String subList, String s1, String s2, String s3) {
        return new StringBuilder(first).append(subList).append(s1).append(s2).append(s3);
    }

    public static String concat5Strings(String s1, String s2, String s3, String s4, String s5) {
        return new StringBuilder(s1).append(s2).append(s3).append(s4).append(s5).toString();
    }

    public static String concat3Strings(String first, String subList, String s1) {
        return first + subList + s1;
    }

    /**
     * The string comes first despite the parameter order: (5, "n") gives "n5".
     */
    public static String concatIntAndString(int c1, String s1) {
        return new StringBuilder(s1).append(c1).toString();
    }

    public static String concatStringIntString(String s1, int c1, String s2) {
        return new StringBuilder(s1).append(c1).append(s2).toString();
    }

    public static void appendIntsAndStrings(StringBuilder sb, int c1, String s1, int c2, String s2) {
        sb.append(c1);
        sb.append(s1);
        sb.append(c2);
        sb.append(s2);
    }

    /**
     * Adds the list's hashCode to subList and multiplies by subList2; an empty ArrayList hashes to
     * 1, so (empty, 2, 3) gives 9.
     */
    public static int hashListMix(ArrayList list, int subList, int subList2) {
        return (list.hashCode() + subList) * subList2;
    }

    /**
     * Integer.rotateLeft uses only the low five bits of c4, so a distance of 33 rotates like 1.
     */
    public static int mixInts3(int c1, int c2, int c3, int c4) {
        return Integer.rotateLeft(c1 + c2 + c3, c4);
    }

    public static String concatIntsAndStrings(int c1, int c2, String s1, String s2) {
        return new StringBuilder(s1).append(c1).append(s2).append(c2).toString();
    }

    /**
     * index goes between prefix and suffix, after element and first: (3,"e","f","p","s") gives
     * "efp3s".
     */
    public static StringBuilder newBuilderWithParts(int index, String element, String first, String prefix, String suffix) {
        return new StringBuilder(element).append(first).append(prefix).append(index).append(suffix);
    }

    /**
     * Returns the builder's whole content, including anything it held before.
     */
    public static String appendFourStrings(StringBuilder sb, String s1, String s2, String s3, String s4) {
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
        sb.append(s4);
        return sb.toString();
    }

    /**
     * Long.hashCode folds the high and low halves with XOR, so c1 = 5 hashes to 5 and (1, 2, 5)
     * gives 12.
     */
    public static int hashLongMix(int subList, int subList2, long c1) {
        return (Long.hashCode(c1) + subList) * subList2;
    }

    public static int mixInts5(int c1, int c2, int c3, int c4, int c5) {
        return Integer.rotateLeft(c1 + c2 + c3, c4) + c5;
    }

    public static void appendBooleansAndStrings(StringBuilder sb, boolean b1, String s1, boolean b2, String s2) {
        sb.append(b1);
        sb.append(s1);
        sb.append(b2);
        sb.append(s2);
    }

    /**
     * Builds an rg3 through hh3.a, hands exc to its a method and returns the ub2 from its e
     * method.
     */
    public static ub2 failedTask(Exception exc) {
        rg3 taskCompletionSource = hh3.a();
        taskCompletionSource.a(exc);
        return taskCompletionSource.e();
    }

    /**
     * Rotates the sum of only two values; mixInts3Wide computes the same result.
     */
    public static int mixInts3Alt(int c1, int i2, int i3, int i4) {
        return Integer.rotateLeft(c1 + i2, i3) + i4;
    }

    public static int mixInts3Wide(int c1, int i2, int i3, int i4) {
        return Integer.rotateLeft(c1 + i2, i3) + i4;
    }

    public static int mixInts5Alt(int c1, int c2, int c3, int c4, int c5) {
        return Integer.rotateLeft(c1 + c2 + c3, c4) + c5;
    }

    public static String concat3Plain(String s1, String s2, String s3) {
        return new StringBuilder(s1).append(s2).append(s3).toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String s1, String s2) {
        sb.append(s1);
        sb.append(s2);
        return sb.toString();
    }

    /**
     * Joins the three parts into one message and passes it with t to xu0.b.
     */
    public static void logError(String prefix, String mid, String suffix, Throwable t) {
        xu0.b(new StringBuilder(prefix).append(mid).append(suffix).toString(), t);
    }

    public static String appendObjectAndString(StringBuilder sb, Object o, String str2) {
        sb.append(o);
        sb.append(str2);
        return sb.toString();
    }

    /**
     * Rotates the sum of the first three values left by c4 bits and adds c5.
     */
    public static int rotateSum(int c1, int c2, int c3, int c4, int c5) {
        // Java masks shift counts to five bits, so for any c4 this equals Integer.rotateLeft(i,
        // c4): i = 1, c4 = 1 gives 2, and c4 = 0 gives i | i, which is i.
        int i = c1 + c2 + c3;
        return ((i << c4) | (i >>> (32 - c4))) + c5;
    }

    public static String appendBooleanAndString(StringBuilder sb, boolean b1, String s1) {
        sb.append(b1);
        sb.append(s1);
        return sb.toString();
    }

    public static void appendFourStringsVoid(StringBuilder sb, String s1, String s2, String s3, String s4) {
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
        sb.append(s4);
    }

    public static int hashStringMix(int subList, int subList2, String str) {
        return (str.hashCode() + subList) * subList2;
    }

    /**
     * The entry goes into map, while the new fn1 wraps sb, a separate argument that may or may not
     * be the same map.
     */
    public static fn1 putEntryAndWrap(LinkedHashMap map, String subList, cm2 subList2, LinkedHashMap sb) {
        map.put(subList, subList2);
        return new fn1(sb);
    }

    public static String concat2Strings(String s1, String s2) {
        return new StringBuilder(s1).append(s2).toString();
    }

}
