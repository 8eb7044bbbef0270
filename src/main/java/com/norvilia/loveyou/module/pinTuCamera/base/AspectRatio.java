/*
 * Represents a width-to-height ratio in lowest terms, shared through a static cache so that equal
 * ratios yield the same instance. of reduces its input by the gcd and looks the result up in the
 * cache. parse, the Parcelable creator and inverse all go through of. compareTo orders ratios by
 * their float value, and matchesSize tests whether a size reduces to this ratio.
 */
package com.norvilia.loveyou.module.pinTuCamera.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

public class AspectRatio  implements Parcelable, Comparable {

    /**
     * Two-level cache keyed first by reduced width, then by reduced height; entries are added but
     * never removed.
     */
    private final static SparseArrayCompat<SparseArrayCompat<AspectRatio>> cache = new SparseArrayCompat<>(16);

    private final int width;
    private final int height;

    private AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AspectRatio of(int width, int height) {
        // For 1920x1080 the gcd is 120, so the lookup key is 16:9, and a later call with 1280x720
        // gets the same object.
        int gcd = gcd(width, height);
        width /= gcd;
        height /= gcd;
        SparseArrayCompat<AspectRatio> arrayW = cache.get(width);
        if (arrayW == null) {
            AspectRatio ratio = new AspectRatio(width, height);
            arrayW = new SparseArrayCompat<>();
            arrayW.put(height, ratio);
            cache.put(width, arrayW);
            return ratio;
        } else {
            AspectRatio ratio = arrayW.get(height);
            if (ratio == null) {
                ratio = new AspectRatio(width, height);
                arrayW.put(height, ratio);
            }
            return ratio;
        }
    }


    public static AspectRatio parse(String s) {
        int position = s.indexOf(':');
        // A string without a colon, such as "16x9", is rejected. Text that is not a number on
        // either side, such as "4:3:2", fails in parseInt and is rethrown as the same exception
        // type.
        if (position == -1) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s);
        }
        try {
            int x = Integer.parseInt(s.substring(0, position));
            int y = Integer.parseInt(s.substring(position + 1));
            return of(x, y);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s, e);
        }
    }


    private static int gcd(int a, int b) {
        // Euclid's algorithm: gcd(1920, 1080) steps through the remainders 840, 240, 120 and 0 and
        // returns 120.
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public int getWidth()
    {
        return width;
    }


    public int compareRatio(@NonNull AspectRatio aspectRatio)
    {
        // Equal ratios give 0; otherwise the sign of the float difference decides, so 4:3 (1.33)
        // against 16:9 (1.78) gives -1.
        return equals(aspectRatio)? 0 : (((this.getRatioValue() - aspectRatio.getRatioValue()) > 0) ? 1 : -1);
    }

    public boolean matchesSize(Size size)
    {
        // The size is reduced the same way as in of, so 1280x720 matches 16:9.
        int gcd = gcd(size.getWidth(), size.getHeight());
        int width = size.getWidth() / gcd;
        int height = size.getHeight() / gcd;
        return getWidth() == width && getHeight() == height;
    }

    public int getHeight()
    {
        return height;
    }

    public float getRatioValue()
    {
        return (float)width / height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(width);
        out.writeInt(height);
    }

    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {

        public AspectRatio readFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first int read is the width, matching
            // the order in writeToParcel.
            return of(in.readInt(), in.readInt());
        }

        public AspectRatio[] newArrayOf(int size) {
            return new AspectRatio[size];
        }

        @Override
        public AspectRatio createFromParcel(Parcel source)
        {
            return readFromParcel(source);
        }

        @Override
        public AspectRatio[] newArray(int size)
        {
            return newArrayOf(size);
        }
    };

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof AspectRatio) {
            AspectRatio other = (AspectRatio)obj;
            return width == other.width && height == other.height;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareRatio((AspectRatio) o);
    }

    @Override
    public String toString()
    {
        return this.width + ":" + this.height;
    }

    public AspectRatio inverse()
    {
        // Swaps the sides through of, so 16:9 returns the cached 9:16 instance.
        return AspectRatio.of(height, width);
    }
}
