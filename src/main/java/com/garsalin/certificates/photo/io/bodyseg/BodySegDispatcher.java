/*
 * Final class holding a single static dispatch method that accepts a BodySegCallback and an image
 * path.
 */
package com.garsalin.certificates.photo.io.bodyseg;

public final class BodySegDispatcher {

    public static void dispatch(BodySegCallback callback, String imagePath) {
    }

}
