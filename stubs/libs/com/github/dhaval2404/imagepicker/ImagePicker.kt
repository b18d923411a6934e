/*
 * Stand-in for dhaval2404 imagepicker, a library that no registry here serves. It keeps only what
 * the app calls: ImagePicker.with(fragment or activity), the crop/compress/size options and
 * start(), which opens Android's own image chooser (ACTION_GET_CONTENT for image/ *) for a result
 * in the fragment or activity given. The result Intent carries the picked image's Uri as chosen:
 * this stand-in does not crop, compress or scale the image.
 */
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

class ImagePicker {

    companion object {
        /** Request code of start() without an argument. */
        const val REQUEST_CODE = 2404

        @JvmStatic
        fun with(fragment: Fragment): Builder = Builder(fragment, null)

        @JvmStatic
        fun with(activity: Activity): Builder = Builder(null, activity)
    }

    class Builder internal constructor(private val fragment: Fragment?, private val activity: Activity?) {

        /** Asks for a square crop; the stand-in returns the image uncropped. */
        fun cropSquare(): Builder = this

        /** Asks for a final size under [maxSizeKb] KB; the stand-in returns the image as picked. */
        fun compress(maxSizeKb: Int): Builder = this

        /** Asks for at most [width] x [height] pixels; the stand-in returns the image as picked. */
        fun maxResultSize(width: Int, height: Int): Builder = this

        fun start() {
            start(REQUEST_CODE)
        }

        @Suppress("DEPRECATION")
        fun start(requestCode: Int) {
            // The real picker also lets the user take a photo with the camera; this stub only
            // opens stored images.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                activity?.startActivityForResult(intent, requestCode)
            }
        }
    }
}
