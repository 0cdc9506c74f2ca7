/*
 * Grades how closely two strings match when either may carry a leading "v", and maps selector keys
 * to fixed alias lists. matchLevel passes both inputs through normalize, then compares the trimmed
 * and the normalized forms in a fixed order, so the first matching rule decides the level.
 * lookupAliases is a chain of equality tests against fixed keys and falls back to the first key's
 * list. The class holds no state, and each method depends only on its arguments and on
 * StringDecoder.
 */
package io.avm.license;

public abstract class TextMatch {
    // 1: not comparable, 2: identical, 3: equal after stripping a leading "v", 4: different
    public static int matchLevel(String left, String right) {
        String a = normalize(left);
        String b = normalize(right);
        if (a.isEmpty() || b.isEmpty() || a.length() > 190 || b.length() > 190) return 1;
        String aLiteral = left.trim();
        String bLiteral = right.trim();
        // Equal trimmed text returns 2 at once, so "  1.0 " and "1.0" match before normalization
        // is compared.
        if (aLiteral.equals(bLiteral)) return 2;
        // A digit after a stripped v yields 2, not 3. "v1.2" and "V1.2" trim differently but both
        // normalize to "1.2", giving 2, and "v1.2" against "1.2" also gives 2. "vAlpha" and
        // "Alpha" both normalize to "Alpha", which starts with a letter, giving 3.
        if (a.equals(b)) return !Character.isDigit(a.codePointAt(0)) ? 3 : 2;
        // Reached only when the normalized forms differ. "v v1" normalizes to "v1" and "v1"
        // normalizes to "1". The trimmed "v1" equals the other side's normalized "v1", so the
        // result is 3. "1.2" against "1.3" gives 4.
        return aLiteral.equals(b) || bLiteral.equals(a) ? 3 : 4;
    }

    /**
     * Tests the selector against 20 fixed keys in order and returns a new 11-entry array for the
     * first match, so callers may modify the result without affecting later calls. Some entries
     * appear in more than one list. decodeString is called afresh for each key tested and for the
     * entries of the returned list.
     */
    public static String[] lookupAliases(String selector) {
        if (StringDecoder.decodeString(35).equals(selector)) return new String[]{StringDecoder.decodeString(36), StringDecoder.decodeString(37), StringDecoder.decodeString(38), StringDecoder.decodeString(39), StringDecoder.decodeString(40), StringDecoder.decodeString(41), StringDecoder.decodeString(42), StringDecoder.decodeString(43), StringDecoder.decodeString(44), StringDecoder.decodeString(45), StringDecoder.decodeString(46)};
        if (StringDecoder.decodeString(47).equals(selector)) return new String[]{StringDecoder.decodeString(48), StringDecoder.decodeString(49), StringDecoder.decodeString(50), StringDecoder.decodeString(51), StringDecoder.decodeString(52), StringDecoder.decodeString(53), StringDecoder.decodeString(54), StringDecoder.decodeString(55), StringDecoder.decodeString(56), StringDecoder.decodeString(57), StringDecoder.decodeString(58)};
        if (StringDecoder.decodeString(59).equals(selector)) return new String[]{StringDecoder.decodeString(60), StringDecoder.decodeString(61), StringDecoder.decodeString(62), StringDecoder.decodeString(63), StringDecoder.decodeString(64), StringDecoder.decodeString(65), StringDecoder.decodeString(66), StringDecoder.decodeString(67), StringDecoder.decodeString(68), StringDecoder.decodeString(69), StringDecoder.decodeString(70)};
        if (StringDecoder.decodeString(71).equals(selector)) return new String[]{StringDecoder.decodeString(72), StringDecoder.decodeString(73), StringDecoder.decodeString(74), StringDecoder.decodeString(75), StringDecoder.decodeString(76), StringDecoder.decodeString(77), StringDecoder.decodeString(78), StringDecoder.decodeString(79), StringDecoder.decodeString(80), StringDecoder.decodeString(81), StringDecoder.decodeString(82)};
        if (StringDecoder.decodeString(83).equals(selector)) return new String[]{StringDecoder.decodeString(84), StringDecoder.decodeString(85), StringDecoder.decodeString(86), StringDecoder.decodeString(87), StringDecoder.decodeString(88), StringDecoder.decodeString(89), StringDecoder.decodeString(90), StringDecoder.decodeString(91), StringDecoder.decodeString(92), StringDecoder.decodeString(93), StringDecoder.decodeString(94)};
        if (StringDecoder.decodeString(95).equals(selector)) return new String[]{StringDecoder.decodeString(96), StringDecoder.decodeString(97), StringDecoder.decodeString(74), StringDecoder.decodeString(98), StringDecoder.decodeString(99), StringDecoder.decodeString(100), StringDecoder.decodeString(101), StringDecoder.decodeString(102), StringDecoder.decodeString(103), StringDecoder.decodeString(81), StringDecoder.decodeString(104)};
        if (StringDecoder.decodeString(105).equals(selector)) return new String[]{StringDecoder.decodeString(106), StringDecoder.decodeString(107), StringDecoder.decodeString(108), StringDecoder.decodeString(109), StringDecoder.decodeString(110), StringDecoder.decodeString(111), StringDecoder.decodeString(112), StringDecoder.decodeString(113), StringDecoder.decodeString(114), StringDecoder.decodeString(115), StringDecoder.decodeString(116)};
        if (StringDecoder.decodeString(117).equals(selector)) return new String[]{StringDecoder.decodeString(118), StringDecoder.decodeString(119), StringDecoder.decodeString(120), StringDecoder.decodeString(121), StringDecoder.decodeString(122), StringDecoder.decodeString(123), StringDecoder.decodeString(124), StringDecoder.decodeString(125), StringDecoder.decodeString(126), StringDecoder.decodeString(127), StringDecoder.decodeString(128)};
        if (StringDecoder.decodeString(129).equals(selector)) return new String[]{StringDecoder.decodeString(130), StringDecoder.decodeString(131), StringDecoder.decodeString(132), StringDecoder.decodeString(133), StringDecoder.decodeString(134), StringDecoder.decodeString(135), StringDecoder.decodeString(136), StringDecoder.decodeString(137), StringDecoder.decodeString(138), StringDecoder.decodeString(139), StringDecoder.decodeString(140)};
        if (StringDecoder.decodeString(141).equals(selector)) return new String[]{StringDecoder.decodeString(142), StringDecoder.decodeString(143), StringDecoder.decodeString(144), StringDecoder.decodeString(145), StringDecoder.decodeString(146), StringDecoder.decodeString(147), StringDecoder.decodeString(148), StringDecoder.decodeString(149), StringDecoder.decodeString(56), StringDecoder.decodeString(150), StringDecoder.decodeString(151)};
        if (StringDecoder.decodeString(152).equals(selector)) return new String[]{StringDecoder.decodeString(153), StringDecoder.decodeString(154), StringDecoder.decodeString(155), StringDecoder.decodeString(156), StringDecoder.decodeString(157), StringDecoder.decodeString(158), StringDecoder.decodeString(159), StringDecoder.decodeString(160), StringDecoder.decodeString(161), StringDecoder.decodeString(162), StringDecoder.decodeString(163)};
        if (StringDecoder.decodeString(164).equals(selector)) return new String[]{StringDecoder.decodeString(165), StringDecoder.decodeString(166), StringDecoder.decodeString(167), StringDecoder.decodeString(168), StringDecoder.decodeString(169), StringDecoder.decodeString(170), StringDecoder.decodeString(171), StringDecoder.decodeString(172), StringDecoder.decodeString(173), StringDecoder.decodeString(174), StringDecoder.decodeString(175)};
        if (StringDecoder.decodeString(29).equals(selector)) return new String[]{StringDecoder.decodeString(176), StringDecoder.decodeString(177), StringDecoder.decodeString(178), StringDecoder.decodeString(179), StringDecoder.decodeString(180), StringDecoder.decodeString(181), StringDecoder.decodeString(182), StringDecoder.decodeString(183), StringDecoder.decodeString(184), StringDecoder.decodeString(185), StringDecoder.decodeString(186)};
        if (StringDecoder.decodeString(187).equals(selector)) return new String[]{StringDecoder.decodeString(188), StringDecoder.decodeString(189), StringDecoder.decodeString(190), StringDecoder.decodeString(191), StringDecoder.decodeString(192), StringDecoder.decodeString(193), StringDecoder.decodeString(194), StringDecoder.decodeString(195), StringDecoder.decodeString(196), StringDecoder.decodeString(197), StringDecoder.decodeString(198)};
        if (StringDecoder.decodeString(199).equals(selector)) return new String[]{StringDecoder.decodeString(200), StringDecoder.decodeString(201), StringDecoder.decodeString(202), StringDecoder.decodeString(203), StringDecoder.decodeString(204), StringDecoder.decodeString(205), StringDecoder.decodeString(206), StringDecoder.decodeString(207), StringDecoder.decodeString(208), StringDecoder.decodeString(209), StringDecoder.decodeString(210)};
        if (StringDecoder.decodeString(211).equals(selector)) return new String[]{StringDecoder.decodeString(212), StringDecoder.decodeString(213), StringDecoder.decodeString(214), StringDecoder.decodeString(215), StringDecoder.decodeString(216), StringDecoder.decodeString(217), StringDecoder.decodeString(218), StringDecoder.decodeString(219), StringDecoder.decodeString(220), StringDecoder.decodeString(221), StringDecoder.decodeString(222)};
        if (StringDecoder.decodeString(223).equals(selector)) return new String[]{StringDecoder.decodeString(224), StringDecoder.decodeString(225), StringDecoder.decodeString(226), StringDecoder.decodeString(227), StringDecoder.decodeString(228), StringDecoder.decodeString(229), StringDecoder.decodeString(230), StringDecoder.decodeString(231), StringDecoder.decodeString(232), StringDecoder.decodeString(233), StringDecoder.decodeString(234)};
        if (StringDecoder.decodeString(235).equals(selector)) return new String[]{StringDecoder.decodeString(236), StringDecoder.decodeString(237), StringDecoder.decodeString(238), StringDecoder.decodeString(239), StringDecoder.decodeString(240), StringDecoder.decodeString(241), StringDecoder.decodeString(242), StringDecoder.decodeString(243), StringDecoder.decodeString(244), StringDecoder.decodeString(245), StringDecoder.decodeString(246)};
        if (StringDecoder.decodeString(247).equals(selector)) return new String[]{StringDecoder.decodeString(248), StringDecoder.decodeString(249), StringDecoder.decodeString(250), StringDecoder.decodeString(251), StringDecoder.decodeString(252), StringDecoder.decodeString(253), StringDecoder.decodeString(254), StringDecoder.decodeString(255), StringDecoder.decodeString(256), StringDecoder.decodeString(257), StringDecoder.decodeString(258)};
        if (StringDecoder.decodeString(259).equals(selector)) return new String[]{StringDecoder.decodeString(260), StringDecoder.decodeString(261), StringDecoder.decodeString(262), StringDecoder.decodeString(263), StringDecoder.decodeString(264), StringDecoder.decodeString(265), StringDecoder.decodeString(266), StringDecoder.decodeString(267), StringDecoder.decodeString(268), StringDecoder.decodeString(269), StringDecoder.decodeString(270)};
        // A null or unknown selector ends up here, because equals against null is false for every
        // key. The call uses the first key, which matches the first test, so the recursion ends
        // after one step.
        return lookupAliases(StringDecoder.decodeString(35));
    }

    // Trims and drops a leading "v"/"V" (plus following whitespace) before a letter or digit
    public static String normalize(String s) {
        // Null becomes the empty string, which matchLevel treats as not comparable.
        if (s == null) return "";
        String value = s.trim();
        // Strings under two characters keep their v, so "v", and "v " once trimmed, are returned
        // as "v".
        if (value.length() < 2 || (value.charAt(0) != 'v' && value.charAt(0) != 'V')) return value;
        // Skips whitespace between the v and the rest, so "v  2" resumes at '2'. trim removes only
        // characters up to U+0020, so "v" followed by an em space survives trimming, and the loop
        // then runs to the end.
        int index = 1;
        while (index < value.length() && Character.isWhitespace(value.charAt(index))) index++;
        // When the loop ran to the end, as in the em-space case, the value is returned unchanged.
        // Any letter after the v triggers stripping, so "version" becomes "ersion", while "v-1"
        // stays unchanged because '-' is neither a letter nor a digit. codePointAt lets a
        // supplementary letter or digit count as well.
        return index != value.length() && Character.isLetterOrDigit(value.codePointAt(index)) ? value.substring(index) : value;
    }
}
