/*
 * Picks a search strategy by kind: 0 casts delimiters to a CharArray and looks for any one char,
 * any other value casts them to a List<String>. Both paths report the same Pair(index, length)
 * shape. A kind that does not match the delimiters' real type fails with a ClassCastException at
 * the cast.
 */
package kotlin.text

// Finds the first delimiter at or after startIndex and returns its index and length, or null if there is none
public class DelimitedRangesLambda(private val delimiters: Any, private val kind: Int) : (CharSequence, Int) -> Any? {
    override fun invoke(input: CharSequence, startIndex: Int): Any? =
        when (kind) {
            0 -> {
                val charDelimiterIndex = input.indexOfAny(delimiters as CharArray, startIndex, false)
                // A char match always has length 1. ignoreCase is false here and in every string
                // comparison below, so matching is case-sensitive.
                if (charDelimiterIndex >= 0) Pair(charDelimiterIndex, 1) else null
            }
            else -> {
                val delimiter = delimiters as List<String>
                // A single delimiter goes straight to indexOf. More than one needs a
                // position-by-position scan, so the earliest position wins, and a tie at one
                // position goes to the delimiter listed first.
                val stringsDelimiterIndex: Pair<Int, String>? = if (delimiter.size == 1) {
                    val delimiter = delimiter.single()
                    val stringDelimiterIndex0 = input.indexOf(delimiter, startIndex, false)
                    if (stringDelimiterIndex0 >= 0) Pair(stringDelimiterIndex0, delimiter) else null
                } else {
                    // A negative startIndex is clamped to 0, and the range runs to input.length
                    // inclusive. For example, input "a,b;c" with delimiters [";", ","] from 0
                    // finds nothing at 0, then "," at 1, giving Pair(1, ",") and finally Pair(1,
                    // 1).
                    var currentIndex = if (startIndex < 0) 0 else startIndex
                    val indices = IntRange(currentIndex, input.length)
                    var stringDelimiterIndex1: Pair<Int, String>? = null

                    // The lambda reads currentIndex, which the loop advances, so each call tests a
                    // delimiter at the current position; regionMatches gives false when the
                    // delimiter would run past the end of input.
                    val firstDelimiter: (String) -> Boolean
                    // Both branches build the same test, one through the String overload of
                    // regionMatches and one through the CharSequence overload.
                    if (input is String) {
                        firstDelimiter = { delim ->
                            delim.regionMatches(0, input, currentIndex, delim.length, false)
                        }
                    } else {
                        firstDelimiter = { delim ->
                                delim.regionMatches(0, input as CharSequence, currentIndex, delim.length,
                                    false
                                )
                        }
                    }

                    val step = indices.step
                    val last = indices.last
                    // The loop runs only for a non-empty range; a startIndex beyond input.length
                    // leaves first above last, so nothing is scanned and the result stays null.
                    if (step > 0 && currentIndex <= last || step < 0 && last <= currentIndex) {
                        while (true) {
                            var lastElement: String? = null
                            for (delimiterName in delimiter) {
                                if (firstDelimiter.invoke(delimiterName)) {
                                    lastElement = delimiterName
                                    break
                                }
                            }
                            val foundDelimiter = lastElement
                            if (foundDelimiter != null) {
                                stringDelimiterIndex1 = Pair(currentIndex, foundDelimiter)
                                break
                            }
                            // Stops once last, which equals input.length, has been tested.
                            if (currentIndex == last) {
                                break
                            }
                            currentIndex += step
                        }
                    }
                    stringDelimiterIndex1
                }
                // Replaces the matched delimiter with its length so both kinds return the same
                // result type.
                stringsDelimiterIndex?.let { (startIndex, delimiterNameString) ->
                    Pair(startIndex, delimiterNameString.length)
                }
            }
        }
}
