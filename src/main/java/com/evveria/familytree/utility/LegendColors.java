/*
 * Holds a fixed list of ten HTML font snippets, each wrapping the same character entity in a
 * different color; callers reach it through the static field or getColors.
 */
package com.evveria.familytree.utility;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class LegendColors {
    public static final List<String> colors = CollectionsKt.listOf("<font color=#fd0107>&#9724;</font>",
            "<font color=#10ccdc>&#9724;</font>",
            "<font color=#c303d4>&#9724;</font>",
            "<font color=#f8b80a>&#9724;</font>",
            "<font color=#149403>&#9724;</font>",
            "<font color=#fe53cc>&#9724;</font>",
            "<font color=#c3cf07>&#9724;</font>",
            "<font color=#5e78a4>&#9724;</font>",
            "<font color=#4edf07>&#9724;</font>",
            "<font color=#964f04>&#9724;</font>");

    /**
     * Returns the shared list itself, so every caller sees the same ten entries in the same order.
     */
    public final static List<String> getColors() {
        return colors;
    }


}
