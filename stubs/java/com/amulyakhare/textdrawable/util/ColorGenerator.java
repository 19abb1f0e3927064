// Stand-in for TextDrawable's ColorGenerator (not served by a reachable registry): the app reads only the constant.
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator();

    private ColorGenerator() {
    }
}
