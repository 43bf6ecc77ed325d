/*
 * Converts Latin keyboard input to Thaana characters and a few symbols through a fixed
 * per-character table. The string version runs each character through that table. Characters not
 * in the table pass through unchanged, so mixed input keeps its digits and other punctuation.
 */
package lsrc.mv.maldivespenalcode.utils;

/**
 * Transpositions between Thaana unicode values and phonetic-qwerty characters.
 */
public class ThaanaConversions {

    /**
     * Convert an input string into their phonetically derived counterparts
     * @param s String to transpose
     * @return Transposed string if needed
     */
    public static CharSequence transposePhoneticSegha(CharSequence s) {
        // Works on a String copy, so an Editable or other spanned input loses its spans in the
        // result.
        String transposed = s.toString();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Every table key is ASCII and every output is not, so a converted character is never
            // converted a second time.
            char trans = transposePhoneticSegha(c);
            if (c != trans) {
                // replace converts every occurrence at once. For "aba", the first 'a' replaces
                // both a's and the third 'a' then finds nothing left to replace.
                transposed = transposed.replace(c, trans);
            }
        }
        return transposed;
    }

    /**
     * Transpose input (qwerty) character phonetically into its counterpart Thaana equivalent
     * @param c Character to transpose
     * @return Transposed char if needed
     */
    public static char transposePhoneticSegha(char c) {
        // The match is case-sensitive: shifted letters select a second, separate set of outputs,
        // so 'a' and 'A' differ.
        switch (c) {
            case 'a': return '\u07a6';
            case 'b': return '\u0784';
            case 'c': return '\u0797';
            case 'd': return '\u078b';
            case 'e': return '\u07ac';
            case 'f': return '\u078a';
            case 'g': return '\u078e';
            case 'h': return '\u0780';
            case 'i': return '\u07a8';
            case 'j': return '\u0796';
            case 'k': return '\u0786';
            case 'l': return '\u078d';
            case 'm': return '\u0789';
            case 'n': return '\u0782';
            case 'o': return '\u07ae';
            case 'p': return '\u0795';
            case 'q': return '\u07b0';     // sukun
            case 'r': return '\u0783';
            case 's': return '\u0790';
            case 't': return '\u078c';
            case 'u': return '\u07aa';
            case 'v': return '\u0788';
            case 'w': return '\u0787';
            case 'x': return '\u00D7';     // multiplication sign
            case 'y': return '\u0794';
            case 'z': return '\u0792';

            case 'A': return '\u07a7';
            case 'B': return '\u079f';
            case 'C': return '\u079d';
            case 'D': return '\u0791';
            case 'E': return '\u07ad';
            case 'F': return '\uFDF2';      // Allah in ligature
            case 'G': return '\u07a3';
            case 'H': return '\u0799';
            case 'I': return '\u07a9';
            case 'J': return '\u079b';
            case 'K': return '\u079a';
            case 'L': return '\u0785';
            case 'M': return '\u079e';
            case 'N': return '\u078f';
            case 'O': return '\u07af';
            case 'P': return '\u00F7';       // division sign
            case 'Q': return '\u07a4';
            case 'R': return '\u079c';
            case 'S': return '\u0781';
            case 'T': return '\u0793';
            case 'U': return '\u07ab';
            case 'V': return '\u07a5';
            case 'W': return '\u07a2';
            case 'X': return '\u0798';
            case 'Y': return '\u07a0';
            case 'Z': return '\u07a1';

            // Only these three punctuation marks are converted; any other punctuation falls
            // through to the default.
            case ',': return '\u060C';      // 44
            case ';': return '\u061B';      // 59
            case '?': return '\u061F';      // 63

            default: return c;

        }
    }


}
