/*
 * Decodes HTML character references in a string back to single characters using a fixed lookup
 * table. transEscape walks the input left to right, cuts out each span from an '&' to the next
 * ';', and asks getEscape for its character. getEscape fills the shared static table through
 * initEscapeHash on its first call, under a lock on the table, and later calls only read it. Spans
 * the table does not know, and any '&' with no ';' after it, pass through unchanged.
 */
package kr.co.dralato.common.util;

import java.util.Hashtable;

/**
 * All methods are static and share the one table below, so no instance is needed.
 */
public class HtmlUtil {
    /**
     * Hashtable : HTML의 Escape Code를 정의함.
     */
    private static Hashtable<String, Character> escapeHash = new Hashtable<String, Character>();

    /**
     * 스트링에 포함된 HTML의 Escape Code를 해석한다.
     * @param input - 적용 대상 String
     * @return - 결과 String
     */
    public static String transEscape(String input) {
        // Scans from left to right. Each '&' up to the next ';' is looked up as one key that
        // includes both delimiters. For example, "a&lt;b" copies "a", looks up "&lt;" and appends
        // '<', then copies "b", giving "a<b". input must not be null, because indexOf would throw.
        // An empty string returns an empty string.
        StringBuffer outBuf = new StringBuffer();
        // curIdx starts at -1 because every pass increments it before searching: the first search
        // starts at 0, and each later one starts just after the ';' that ended the previous
        // reference.
        int curIdx = -1, ampIdx = -1;
        // aftAmpIdx holds the next '&' after the current one and sColonIdx the first ';' after it.
        // Both are -1 when absent.
        int aftAmpIdx, sColonIdx;
        
        // The loop exits only through the two breaks below. Each full pass moves curIdx past a ';'
        // found after it, so one of them is always reached.
        while (true) {
            // '&' 찾기
            curIdx++;
            // With no '&' left, control goes straight to the tail append, which copies everything
            // from curIdx on; for "abc" that is the whole string.
            if ((ampIdx = input.indexOf('&', curIdx)) == -1) break;

            // '&' 이전 input stream 저장
            outBuf.append(input.substring(curIdx, ampIdx));

            // ';' 찾기( 한 node에 2개이상의 escape가 있는 경우 검토 )
            aftAmpIdx = input.indexOf('&', ampIdx + 1);
            // The ';' may be far away, and the key then includes every character in between. In
            // "AT&T says;" the key is "&T says;", which is not in the table, so the text comes out
            // unchanged.
            sColonIdx = input.indexOf(';', ampIdx + 1);
            if (sColonIdx == -1) {
                // Since no ';' follows this '&', none follows any later '&' either, so nothing
                // further can be decoded. Resetting curIdx to ampIdx makes the tail append copy
                // from the '&' on, so "x&y" stays "x&y"; the text before the '&' was already
                // appended above.
                curIdx = ampIdx;
                break;
            } else {
                // While another '&' comes before the ';', the text from the '&' up to the next
                // one is copied as is, and the lookup starts at the last one; "&x&lt;" gives "&x<"
                // and "&a&b&lt;" gives "&a&b<".
                while (aftAmpIdx != -1 && aftAmpIdx < sColonIdx) {
                    // substring's end is exclusive, so the later '&' is not copied here and
                    // becomes the start of the candidate key.
                    outBuf.append(input.substring(ampIdx, aftAmpIdx));
                    // ampIdx moves to the later '&', which stays the key's start unless yet
                    // another '&' appears before the ';'.
                    ampIdx = aftAmpIdx;
                    // The search restarts after the new '&'. The loop stops once no '&' remains or
                    // the next one lies beyond the ';'.
                    aftAmpIdx = input.indexOf('&', ampIdx + 1);
                }
            }
            
            // escape code 찾기
            String key = input.substring(ampIdx, sColonIdx + 1);
            // The first lookup in the process fills the table; later lookups only read it.
            Character ch = getEscape(key);
            // Unknown references are kept verbatim. This includes hexadecimal forms such as
            // "&#x41;" and any number not in the table.
            if (ch == null) {
                // key still has its '&' and ';', so an unknown reference is copied exactly as
                // written.
                outBuf.append(key);
            } else {
                // charValue unboxes the table's Character so a single char is appended.
                outBuf.append(ch.charValue());
            }
            
            // Decoding resumes after the ';', so decoded output is never rescanned: "&amp;lt;"
            // becomes "&lt;", not "<".
            curIdx = sColonIdx;
        }
        
        // 나머지 스트링 처리
        outBuf.append(input.substring(curIdx));
        
        return outBuf.toString();
    }

    /**
     * String 형태의 Escape Code의 문자를 리턴한다.
     * @param key - Escape Code
     * @return Character - 해당 Escape 문자
     */
    public static Character getEscape(String key) {
        // Emptiness is checked before taking the lock, so once the table is filled a lookup costs
        // only the Hashtable's own synchronized size and get calls.
        if (escapeHash.size() == 0) {
            // Hashtable's methods lock this same object, so while the table is being filled any
            // other thread's size or get call waits. A caller therefore never sees a table that is
            // only partly filled.
            synchronized (escapeHash) {
                // The second check matters when several threads found the table empty: only the
                // first to take the lock fills it, and the rest find it non-empty and skip.
                if (escapeHash.size() == 0) initEscapeHash();
            }
        }
        // Returns null for any key that is not an entry. A null key would make Hashtable.get throw
        // NullPointerException, though transEscape never passes one.
        return escapeHash.get(key);
    }

    /**
     * Escape Map 정의.
     */
    private static void initEscapeHash() {
        // Special Characters
        escapeHash.put("&#32;", new Character(' '));
        // Keys are matched exactly as strings, so a zero-padded form such as "&#033;" is not
        // found. Decimal entries cover only 32 to 126 and 160. There is no &apos; entry and no
        // hexadecimal form.
        escapeHash.put("&#33;", new Character('!'));
        // "&#34;" and "&quot;" both give the same character. '&', '<' and '>' likewise each have
        // one numeric and one named key.
        escapeHash.put("&#34;", new Character('"'));
        escapeHash.put("&quot;", new Character('"'));
        escapeHash.put("&#35;", new Character('#'));
        escapeHash.put("&#36;", new Character('$'));
        escapeHash.put("&#37;", new Character('%'));
        escapeHash.put("&#38;", new Character('&'));
        escapeHash.put("&amp;", new Character('&'));
        escapeHash.put("&#39;", new Character('\''));
        escapeHash.put("&#40;", new Character('('));
        escapeHash.put("&#41;", new Character(')'));
        escapeHash.put("&#42;", new Character('*'));
        escapeHash.put("&#43;", new Character('+'));
        escapeHash.put("&#44;", new Character(','));
        escapeHash.put("&#45;", new Character('-'));
        escapeHash.put("&#46;", new Character('.'));
        escapeHash.put("&#47;", new Character('/'));
        escapeHash.put("&#48;", new Character('0'));
        escapeHash.put("&#49;", new Character('1'));
        escapeHash.put("&#50;", new Character('2'));
        escapeHash.put("&#51;", new Character('3'));
        escapeHash.put("&#52;", new Character('4'));
        escapeHash.put("&#53;", new Character('5'));
        escapeHash.put("&#54;", new Character('6'));
        escapeHash.put("&#55;", new Character('7'));
        escapeHash.put("&#56;", new Character('8'));
        escapeHash.put("&#57;", new Character('9'));
        escapeHash.put("&#58;", new Character(':'));
        // "&#59;" still decodes to ';' because the key is cut at the first ';' after the '&',
        // which is this reference's own terminator.
        escapeHash.put("&#59;", new Character(';'));
        escapeHash.put("&#60;", new Character('<'));
        escapeHash.put("&lt;", new Character('<'));
        escapeHash.put("&#61;", new Character('='));
        escapeHash.put("&#62;", new Character('>'));
        escapeHash.put("&gt;", new Character('>'));
        escapeHash.put("&#63;", new Character('?'));
        escapeHash.put("&#64;", new Character('@'));
        // For example, "&#65;&#66;" decodes to "AB": each key is looked up on its own and scanning
        // resumes after its ';'.
        escapeHash.put("&#65;", new Character('A'));
        escapeHash.put("&#66;", new Character('B'));
        escapeHash.put("&#67;", new Character('C'));
        escapeHash.put("&#68;", new Character('D'));
        escapeHash.put("&#69;", new Character('E'));
        escapeHash.put("&#70;", new Character('F'));
        escapeHash.put("&#71;", new Character('G'));
        escapeHash.put("&#72;", new Character('H'));
        escapeHash.put("&#73;", new Character('I'));
        escapeHash.put("&#74;", new Character('J'));
        escapeHash.put("&#75;", new Character('K'));
        escapeHash.put("&#76;", new Character('L'));
        escapeHash.put("&#77;", new Character('M'));
        escapeHash.put("&#78;", new Character('N'));
        escapeHash.put("&#79;", new Character('O'));
        escapeHash.put("&#80;", new Character('P'));
        escapeHash.put("&#81;", new Character('Q'));
        escapeHash.put("&#82;", new Character('R'));
        escapeHash.put("&#83;", new Character('S'));
        escapeHash.put("&#84;", new Character('T'));
        escapeHash.put("&#85;", new Character('U'));
        escapeHash.put("&#86;", new Character('V'));
        escapeHash.put("&#87;", new Character('W'));
        escapeHash.put("&#88;", new Character('X'));
        escapeHash.put("&#89;", new Character('Y'));
        escapeHash.put("&#90;", new Character('Z'));
        escapeHash.put("&#91;", new Character('['));
        escapeHash.put("&#92;", new Character('\\'));
        escapeHash.put("&#93;", new Character(']'));
        escapeHash.put("&#94;", new Character('^'));
        escapeHash.put("&#95;", new Character('_'));
        escapeHash.put("&#96;", new Character('`'));
        escapeHash.put("&#97;", new Character('a'));
        escapeHash.put("&#98;", new Character('b'));
        escapeHash.put("&#99;", new Character('c'));
        escapeHash.put("&#100;", new Character('d'));
        escapeHash.put("&#101;", new Character('e'));
        escapeHash.put("&#102;", new Character('f'));
        escapeHash.put("&#103;", new Character('g'));
        escapeHash.put("&#104;", new Character('h'));
        escapeHash.put("&#105;", new Character('i'));
        escapeHash.put("&#106;", new Character('j'));
        escapeHash.put("&#107;", new Character('k'));
        escapeHash.put("&#108;", new Character('l'));
        escapeHash.put("&#109;", new Character('m'));
        escapeHash.put("&#110;", new Character('n'));
        escapeHash.put("&#111;", new Character('o'));
        escapeHash.put("&#112;", new Character('p'));
        escapeHash.put("&#113;", new Character('q'));
        escapeHash.put("&#114;", new Character('r'));
        escapeHash.put("&#115;", new Character('s'));
        escapeHash.put("&#116;", new Character('t'));
        escapeHash.put("&#117;", new Character('u'));
        escapeHash.put("&#118;", new Character('v'));
        escapeHash.put("&#119;", new Character('w'));
        escapeHash.put("&#120;", new Character('x'));
        escapeHash.put("&#121;", new Character('y'));
        escapeHash.put("&#122;", new Character('z'));
        escapeHash.put("&#123;", new Character('{'));
        escapeHash.put("&#124;", new Character('|'));
        escapeHash.put("&#125;", new Character('}'));
        // Numbers 127 to 159 have no entries, so a reference such as "&#128;" is kept as written.
        escapeHash.put("&#126;", new Character('~'));

        // Reserved Entity Character
        escapeHash.put("&#160;", new Character(' '));
        // "&nbsp;" maps to the same character literal as "&#160;" above.
        escapeHash.put("&nbsp;", new Character(' '));
        // From here on the values are non-ASCII character literals, so the compiler's source
        // encoding must match the file's encoding or these entries hold wrong characters.
        escapeHash.put("&iexcl;", new Character('¡'));
        escapeHash.put("&cent;", new Character('¢'));
        escapeHash.put("&pound;", new Character('£'));
        escapeHash.put("&curren;", new Character('¤'));
        escapeHash.put("&yen;", new Character('¥'));
        escapeHash.put("&brvbar;", new Character('¦'));
        escapeHash.put("&sect;", new Character('§'));
        escapeHash.put("&uml;", new Character('¨'));
        escapeHash.put("&copy;", new Character('©'));
        escapeHash.put("&ordf;", new Character('ª'));
        escapeHash.put("&laquo;", new Character('«'));
        escapeHash.put("&not;", new Character('¬'));
        // This value is written as a Unicode escape instead of a literal character, so it does not
        // depend on the source encoding.
        escapeHash.put("&shy;", new Character('\u00ad'));
        escapeHash.put("&reg;", new Character('®'));
        escapeHash.put("&macr;", new Character('¯'));
        escapeHash.put("&deg;", new Character('°'));
        escapeHash.put("&plusmn;", new Character('±'));
        escapeHash.put("&sup2;", new Character('²'));
        escapeHash.put("&sup3;", new Character('³'));
        escapeHash.put("&acute;", new Character('´'));
        escapeHash.put("&micro;", new Character('µ'));
        escapeHash.put("&para;", new Character('¶'));
        escapeHash.put("&middot;", new Character('·'));
        escapeHash.put("&cedil;", new Character('¸'));
        escapeHash.put("&sup1;", new Character('¹'));
        escapeHash.put("&ordm;", new Character('º'));
        escapeHash.put("&raquo;", new Character('»'));
        escapeHash.put("&frac14;", new Character('¼'));
        escapeHash.put("&frac12;", new Character('½'));
        escapeHash.put("&frac34;", new Character('¾'));
        escapeHash.put("&iquest;", new Character('¿'));
        escapeHash.put("&Agrave;", new Character('À'));
        escapeHash.put("&Aacute;", new Character('Á'));
        escapeHash.put("&Acirc;", new Character('Â'));
        escapeHash.put("&Atilde;", new Character('Ã'));
        // Named keys are case-sensitive, so "&Auml;" and "&auml;" are separate entries for
        // different characters.
        escapeHash.put("&Auml;", new Character('Ä'));
        escapeHash.put("&Aring;", new Character('Å'));
        escapeHash.put("&AElig;", new Character('Æ'));
        escapeHash.put("&Ccedil;", new Character('Ç'));
        escapeHash.put("&Egrave;", new Character('È'));
        escapeHash.put("&Eacute;", new Character('É'));
        escapeHash.put("&Ecirc;", new Character('Ê'));
        escapeHash.put("&Euml;", new Character('Ë'));
        escapeHash.put("&Igrave;", new Character('Ì'));
        escapeHash.put("&Iacute;", new Character('Í'));
        escapeHash.put("&Icirc;", new Character('Î'));
        escapeHash.put("&Iuml;", new Character('Ï'));
        escapeHash.put("&ETH;", new Character('Ð'));
        escapeHash.put("&Ntilde;", new Character('Ñ'));
        escapeHash.put("&Ograve;", new Character('Ò'));
        escapeHash.put("&Oacute;", new Character('Ó'));
        escapeHash.put("&Ocirc;", new Character('Ô'));
        escapeHash.put("&Otilde;", new Character('Õ'));
        escapeHash.put("&Ouml;", new Character('Ö'));
        // "&times;" and later "&divide;" sit among the letters; the order of the puts does not
        // affect lookups.
        escapeHash.put("&times;", new Character('×'));
        escapeHash.put("&Oslash;", new Character('Ø'));
        escapeHash.put("&Ugrave;", new Character('Ù'));
        escapeHash.put("&Uacute;", new Character('Ú'));
        escapeHash.put("&Ucirc;", new Character('Û'));
        escapeHash.put("&Uuml;", new Character('Ü'));
        escapeHash.put("&Yacute;", new Character('Ý'));
        escapeHash.put("&THORN;", new Character('Þ'));
        escapeHash.put("&szlig;", new Character('ß'));
        escapeHash.put("&agrave;", new Character('à'));
        escapeHash.put("&aacute;", new Character('á'));
        escapeHash.put("&acirc;", new Character('â'));
        escapeHash.put("&atilde;", new Character('ã'));
        escapeHash.put("&auml;", new Character('ä'));
        escapeHash.put("&aring;", new Character('å'));
        escapeHash.put("&aelig;", new Character('æ'));
        escapeHash.put("&ccedil;", new Character('ç'));
        escapeHash.put("&egrave;", new Character('è'));
        escapeHash.put("&eacute;", new Character('é'));
        escapeHash.put("&ecirc;", new Character('ê'));
        escapeHash.put("&euml;", new Character('ë'));
        escapeHash.put("&igrave;", new Character('ì'));
        escapeHash.put("&iacute;", new Character('í'));
        escapeHash.put("&icirc;", new Character('î'));
        escapeHash.put("&iuml;", new Character('ï'));
        escapeHash.put("&eth;", new Character('ð'));
        escapeHash.put("&ntilde;", new Character('ñ'));
        escapeHash.put("&ograve;", new Character('ò'));
        escapeHash.put("&oacute;", new Character('ó'));
        escapeHash.put("&ocirc;", new Character('ô'));
        escapeHash.put("&otilde;", new Character('õ'));
        escapeHash.put("&ouml;", new Character('ö'));
        escapeHash.put("&divide;", new Character('÷'));
        escapeHash.put("&oslash;", new Character('ø'));
        escapeHash.put("&ugrave;", new Character('ù'));
        escapeHash.put("&uacute;", new Character('ú'));
        escapeHash.put("&ucirc;", new Character('û'));
        escapeHash.put("&uuml;", new Character('ü'));
        escapeHash.put("&yacute;", new Character('ý'));
        escapeHash.put("&thorn;", new Character('þ'));
        // Named entries stop here, so any name not listed, such as "&euro;" or "&hellip;", is kept
        // as written.
        escapeHash.put("&yuml;", new Character('ÿ'));
    }
}
