package net.quaritor.snap.utils

import android.graphics.Typeface

/**
 * The typeface of the native pieces drawn over a web app (the external-widget chips): the
 * system's default, as the app ships no font of its own.
 */
class TypefaceProvider {
    fun getTypeface(): Typeface = Typeface.DEFAULT
}
