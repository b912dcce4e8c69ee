/*
 * Caches three Typeface objects loaded from font files in the app's assets and applies them to
 * views. loadFonts fills all three at once and unloadFonts drops them. Each setter loads its own
 * font on first use from the first view's context, so callers need not call loadFonts first.
 * overrideFonts walks a view tree recursively and applies a given typeface to every text view it
 * reaches. The cache is static, so the same typeface objects are shared by every caller in the
 * process.
 */
package com.ralmeria.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

/**
 * <p>a helper class which loads the required fonts and
 *    provides access to them
 */
public class NFontLoader {

    /**
     * These are static caches where null means not yet loaded or released by unloadFonts; every
     * getter and setter reloads its font on null.
     */
    private static Typeface sofiaRegular;
    private static Typeface sofiaSemiBold;
    private static Typeface sofiaMedium;

    /**
     * Eagerly creates all three typefaces, replacing any already cached, and each createFromAsset
     * call reads a font file from the APK assets.
     */
    public static void loadFonts(Context context) {
        sofiaMedium = Typeface.createFromAsset(context.getAssets(), "fonts/sofiapromedium.otf");
        sofiaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/sofiaproregular.otf");
        sofiaSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/sofiaprosemibold_1.otf");
    }

    /**
     * Dropping the references only empties the cache, so later calls to the getter or setters load
     * the fonts again from assets.
     */
    public static void unloadFonts() {
        sofiaMedium = null;
        sofiaSemiBold = null;
        sofiaRegular = null;
    }


    /**
     * Loads the regular font from the given context's assets only when the cache is empty, then
     * returns the shared instance.
     */
    public static Typeface getSofiaRegular(Context context) {
        if (sofiaRegular == null)
            sofiaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/sofiaproregular.otf");
        return sofiaRegular;
    }

    /**
     * When the font is not yet cached it is loaded through the first view's context, so the first
     * argument must be a non-null view. Every later view reuses the cached typeface.
     */
    public static void setSofiaMediumTypeface(View... views) {
        if (views != null) {
            if (sofiaMedium == null) {
                sofiaMedium = Typeface.createFromAsset(views[0].getContext().getAssets(), "fonts/sofiapromedium.otf");
            }
            for (int i = 0; i < views.length; i++) {
                // Any TextView, including subclasses such as Button, EditText and CheckBox, gets
                // the font, while views that are not text views are left unchanged.
                if (views[i] instanceof TextView) {
                    ((TextView) views[i]).setTypeface(sofiaMedium);
                } else if (views[i] instanceof EditText) {
                    ((EditText) views[i]).setTypeface(sofiaMedium);
                } else if (views[i] instanceof RadioButton) {
                    ((RadioButton) views[i]).setTypeface(sofiaMedium);
                } else if (views[i] instanceof CheckBox) {
                    ((CheckBox) views[i]).setTypeface(sofiaMedium);
                } else if (views[i] instanceof AutoCompleteTextView) {
                    ((AutoCompleteTextView) views[i]).setTypeface(sofiaMedium);
                } else if (views[i] instanceof Button) {
                    ((Button) views[i]).setTypeface(sofiaMedium);
                } else if (views[i] instanceof Switch) {
                    ((Switch) views[i]).setTypeface(sofiaMedium);
                }
            }
        }
    }

    /**
     * Works like the medium setter but with the regular font; the add-place dialog uses it for its
     * subtitle and both buttons.
     */
    public static void setSofiaRegularTypeface(View... views) {
        if (views != null) {
            if (sofiaRegular == null) {
                sofiaRegular = Typeface.createFromAsset(views[0].getContext().getAssets(), "fonts/sofiaproregular.otf");
            }
            for (int i = 0; i < views.length; i++) {
                if (views[i] instanceof TextView) {
                    ((TextView) views[i]).setTypeface(sofiaRegular);
                } else if (views[i] instanceof EditText) {
                    ((EditText) views[i]).setTypeface(sofiaRegular);
                } else if (views[i] instanceof RadioButton) {
                    ((RadioButton) views[i]).setTypeface(sofiaRegular);
                } else if (views[i] instanceof CheckBox) {
                    ((CheckBox) views[i]).setTypeface(sofiaRegular);
                } else if (views[i] instanceof AutoCompleteTextView) {
                    ((AutoCompleteTextView) views[i]).setTypeface(sofiaRegular);
                } else if (views[i] instanceof Button) {
                    ((Button) views[i]).setTypeface(sofiaRegular);
                } else if (views[i] instanceof Switch) {
                    ((Switch) views[i]).setTypeface(sofiaRegular);
                }
            }
        }
    }

    /**
     * Follows the same pattern with the semi-bold font, loading it from the first view's context
     * when it is not yet cached.
     */
    public static void setSofiaSemiBoldTypeface(View... views) {
        if (views != null) {
            if (sofiaSemiBold == null) {
                sofiaSemiBold = Typeface.createFromAsset(views[0].getContext().getAssets(), "fonts/sofiaprosemibold_1.otf");
            }
            for (int i = 0; i < views.length; i++) {
                if (views[i] instanceof TextView) {
                    ((TextView) views[i]).setTypeface(sofiaSemiBold);
                } else if (views[i] instanceof EditText) {
                    ((EditText) views[i]).setTypeface(sofiaSemiBold);
                } else if (views[i] instanceof RadioButton) {
                    ((RadioButton) views[i]).setTypeface(sofiaSemiBold);
                } else if (views[i] instanceof CheckBox) {
                    ((CheckBox) views[i]).setTypeface(sofiaSemiBold);
                } else if (views[i] instanceof AutoCompleteTextView) {
                    ((AutoCompleteTextView) views[i]).setTypeface(sofiaSemiBold);
                } else if (views[i] instanceof Button) {
                    ((Button) views[i]).setTypeface(sofiaSemiBold);
                } else if (views[i] instanceof Switch) {
                    ((Switch) views[i]).setTypeface(sofiaSemiBold);
                }
            }
        }
    }

    /**
     * Recurses depth-first into every ViewGroup child, so one call on a root layout restyles
     * nested text views. For example, a LinearLayout holding a Button and a FrameLayout that
     * contains a TextView gets both the Button and the TextView restyled.
     */
    public static void overrideFonts(final View v, final Typeface typeface) {
        try {
            // The ViewGroup test comes first, so containers are only descended into and never get
            // a typeface themselves.
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child, typeface);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            } else if (v instanceof EditText) {
                ((EditText) v).setTypeface(typeface);
            } else if (v instanceof RadioButton) {
                ((RadioButton) v).setTypeface(typeface);
            } else if (v instanceof CheckBox) {
                ((CheckBox) v).setTypeface(typeface);
            } else if (v instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) v).setTypeface(typeface);
            } else if (v instanceof Button) {
                ((Button) v).setTypeface(typeface);
            }
        } catch (Exception e) {
            // Any exception during the walk is printed and ends that call, so the remaining
            // children at that level keep their old font.
            e.printStackTrace();
        }
    }
}
