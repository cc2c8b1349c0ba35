// Stand-in for the Audience Network SDK's AdSize, which no registry here serves: the banner size
// that LessonWords asks for, as a height in dp.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    /**
     * Only the height is kept; the SDK's AdSize also has a width.
     */
    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
