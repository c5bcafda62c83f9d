/*
 * Turns image names found in HTML text into sized drawables: Html calls getDrawable with each img
 * tag's source, and a string switch maps sixteen known names to drawable resources with a width
 * and height given in dp. Each matched case loads the resource through ContextCompat, converts
 * both sizes with AppUtils.Companion.dpToPx and sets bounds from the origin, and those bounds set
 * the size the image takes in the text. Any other name gives null.
 */
package com.evveria.familytree.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import androidx.core.content.ContextCompat;

import com.evveria.familytree.R;

import kotlin.jvm.internal.Intrinsics;

public final class TreeImageGetter implements Html.ImageGetter {
    /**
     * Used for resource lookup and dp conversion on every call; nothing is cached, so each call
     * asks ContextCompat for the drawable again.
     */
    private final Context context;
    public TreeImageGetter( Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }
    // Bounds are given in dp and converted to pixels.
    @Override
    public Drawable getDrawable(String source) {
        // A null source throws here, before the switch; the switch compares with equals, so
        // matching is exact and case-sensitive, and for example "Star" falls through to the null
        // return.
        Intrinsics.checkNotNullParameter(source, "source");
        int intrinsicWidth;
        int intrinsicHeight;
        Drawable drawable;
        switch (source) {
            // 36 by 18 dp gives a box twice as wide as tall; the bounds become (0, 0, dpToPx(36),
            // dpToPx(18)).
            case "wide_family_unit_tree":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_wide_family_unit_family_tree);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 36);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 18);
                // A missing resource ends in a NullPointerException from throwNpe rather than a
                // null return; the throw null after it raises one too, so setBounds is never
                // reached with null.
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                // Bounds start at the origin, so the drawable is drawn from the top-left corner of
                // the space it is given.
                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);


                return drawable;

            // Narrow and tall: 6 by 16 dp.
            case "relationship_flag":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_relationship_flag);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 6);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 16);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                return drawable;
            // The arrow, unit, add-person and switch icons all share an 18 by 18 dp square, as do
            // most of the cases below.
            case "family_to_left":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_family_to_left);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 18);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 18);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                return drawable;

            case "family_unit":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_family_unit);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 18);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 18);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                return drawable;
            case "person_add":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_person_add_white_24dp);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 18);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 18);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                return drawable;
            case "family_to_right":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_family_to_right);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 18);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 18);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                return drawable;
            case "family_to_switch":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_family_to_switch);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 18);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 18);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                return drawable;
            // 23 by 16 dp, wider than tall but narrower than the 36 dp tree icon.
            case "polygamy":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_polygamy);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 23);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 16);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);


                return drawable;

            // Both colored bars use a 12 dp square, the smallest size in this switch.
            case "colored_bar_blue":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_colored_bar_blue);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 12);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 12);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);


                return drawable;
            case "colored_bar_red":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_colored_bar_red);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 12);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 12);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);


                return drawable;

            // 22 dp square, a little larger than the 18 dp icons around it.
            case "check_box_orange":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_check_box_orange_24dp);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 22);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 22);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                return drawable;

            // The two anniversary icons use the common 18 dp square.
            case "anni_birth":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_anni_birth);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 18);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 18);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                return drawable;

            case "anni_weddi":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_anni_weddi);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 18);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 18);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                return drawable;

            // Filled and plain star variants share the same 18 dp bounds, so swapping one for the
            // other does not shift the text.
            case "star":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_star);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 18);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 18);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                return drawable;

            case "star_plain":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_star_plain);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 18);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 18);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);


                return drawable;
            // Last known name; any source not matched by this point falls to the null return.
            case "whats_app":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_whatsapp);
                intrinsicWidth = AppUtils.Companion.dpToPx(context, 18);
                intrinsicHeight = AppUtils.Companion.dpToPx(context, 18);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

                return drawable;

        }
        // Reached for any source not listed above; no drawable or bounds are produced for it.
        return null;

    }
}
