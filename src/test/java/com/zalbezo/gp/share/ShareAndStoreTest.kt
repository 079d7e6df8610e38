/*
 * Checks shareImage and goGooglePlay by the intents they start. ShadowImagesMedia takes the place
 * of MediaStore.Images.Media.insertImage, so the test sees each path the SDK adds and can make the
 * insert fail. The shadow's state is static, so the test clears added and resets fails itself.
 */
package com.zalbezo.gp.share

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.RoutedSdkTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/** The device's media library (Robolectric cannot decode an image file): records what is added. */
@Implements(MediaStore.Images.Media::class)
class ShadowImagesMedia {
    companion object {
        val added = mutableListOf<String>()
        var fails = false

        @JvmStatic
        @Implementation
        fun insertImage(cr: ContentResolver, imagePath: String, name: String?, description: String?): String? {
            added += imagePath
            // The returned address counts up with added, so the first insert after clear() gives
            // ".../media/1", which the test compares with EXTRA_STREAM.
            return if (fails) null else "content://media/external/images/media/${added.size}"
        }
    }
}

@Config(shadows = [ShadowImagesMedia::class])
class ShareAndStoreTest : RoutedSdkTest() {
    @Test
    fun shareImageSendsTheFileAndAMissingFileOnlyToasts() {
        ShadowImagesMedia.added.clear()
        // The file is never created, so this path does not exist.
        EyouApi.shareImage(activity, File(activity.cacheDir, "none.png").path)
        assertEquals("file not exists", latestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // The bytes need not form an image, because the shadow never decodes them.
        val picture = File(activity.cacheDir, "shot.png").apply { writeText("png") }
        EyouApi.shareImage(activity, picture.path)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, "image/*"), listOf(intent.action, intent.type))
        assertEquals(listOf(picture.absolutePath), ShadowImagesMedia.added)
        assertEquals(Uri.parse("content://media/external/images/media/1"), intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // the media library refuses the picture: the share still opens, without it
        ShadowImagesMedia.fails = true
        EyouApi.shareImage(activity, picture.path)
        // Reset right after the call so that a failing assertion below cannot leave the shadow
        // refusing inserts.
        ShadowImagesMedia.fails = false
        assertNull(shadowOf(activity).nextStartedActivity.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun goGooglePlayOpensTheStorePageOfThePackage() {
        EyouApi.goGooglePlay(activity, "com.game.other")
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("details?id=com.game.other"))
    }
}
