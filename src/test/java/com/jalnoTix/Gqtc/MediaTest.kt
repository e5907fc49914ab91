/*
 * Robolectric tests of the app's media features, driven through the Compose tree, toasts and the
 * shadowed content resolver. Photo and recording tests grant or refuse storage access and then
 * read what landed in the MediaStore collections through album. Gallery tests seed the album with
 * addToAlbum before openGallery, because the gallery reads it when it opens. They then wait for
 * the thumbnails matcher to reach a count, and check layout by comparing node bounds.
 * keepTheAlbumsCursors has to run before the app queries, so that every cursor it is handed lands
 * in cursors.
 */
package com.jalnoTix.Gqtc

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.jalnoTix.Gqtc.utilities.FileUtilities
import java.io.File
import java.io.FileDescriptor
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import tv.danmaku.ijk.media.widget.IjkVideoView

class MediaTest : AppTest() {
    /**
     * Picks out the gallery's thumbnails: clickable nodes whose content description is exactly one
     * empty string. The gallery tests count and tap nodes by this matcher.
     */
    private val thumbnails = SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf("")) and hasClickAction()

    /**
     * Returns the DATA path of every row in cursor order, and use closes the cursor afterwards.
     * The !! fails the test if the resolver returns null. The sequence also ends at the first null
     * DATA value, so such a row would cut the list short.
     */
    private fun album(collection: Uri): List<String> =
        app.contentResolver.query(collection, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use {
            generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
        }

    /**
     * Checks that the last permission request asked for exactly WRITE_EXTERNAL_STORAGE, then feeds
     * the chosen answer back to the activity with the same request code. The 100 ms advance gives
     * the app time to react.
     */
    private fun answerPermission(granted: Boolean) {
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        }
        advance(100)
    }

    @Test
    fun takePhotoSavesItInTheAlbum() {
        // Granted up front, so tapping goes straight to the capture without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        connect()
        compose.onNodeWithText(string(R.string.photographs)).tap()
        advanceUntil { ShadowToast.getTextOfLatestToast() == string(R.string.picSave) }
        // single() fails unless exactly one image row exists, so a duplicate save would also fail
        // here.
        val photo = album(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).single()
        assertTrue(photo.matches(Regex(".*/Pictures/ear\\d+\\.jpg")))
        assertTrue(File(photo).exists())
    }

    @Test
    fun takePhotoWithoutStorageAsksAndARefusalOpensTheAppSettings() {
        // No permission has been granted, so the tap leads to the request that answerPermission
        // answers.
        connect()
        compose.onNodeWithText(string(R.string.photographs)).tap()
        answerPermission(granted = false)
        assertEquals("请允许获得访问文件权限", ShadowToast.getTextOfLatestToast())
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
        // list() is null when the directory doesn't exist, so either a missing or an empty
        // directory passes.
        assertTrue(File(FileUtilities.getPictureDirPath(app)).list().isNullOrEmpty())
        // With the device marked disconnected, the same button shows the not-connected toast
        // instead of asking again.
        viewModel.getDevicesIsConnected().value = false
        compose.onNodeWithText(string(R.string.photographs)).tap()
        assertEquals(string(R.string.isnotconnect), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recordCountsSecondsAndSavesTheVideo() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        connect()
        compose.onNodeWithText(string(R.string.recording)).tap()
        assertEquals(string(R.string.startRecord), ShadowToast.getTextOfLatestToast())
        advance(2000)
        compose.onNodeWithText("00:03").assertIsDisplayed()
        compose.onNodeWithText(string(R.string.recording)).tap()
        assertEquals(string(R.string.stopRecord), ShadowToast.getTextOfLatestToast())
        // After stopping, the seconds counter is back at 0 and no "00:" timer text remains in the
        // tree.
        assertEquals(0, viewModel.getRecord_second().value)
        compose.onNodeWithText("00:", substring = true).assertDoesNotExist()
        val video = album(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).single()
        assertTrue(video.matches(Regex(".*/Movies/ear\\d+\\.mp4")))
        assertTrue(File(video).exists())
    }

    /** An album photo or video as the phone holds it, taken daysAgo. */
    private fun addToAlbum(collection: Uri, name: String, daysAgo: Int): String {
        // The extension decides the folder: .mp4 files go to the video directory, all other names
        // to the picture directory.
        val dir = if (name.endsWith(".mp4")) FileUtilities.getVideoDirPath(app) else FileUtilities.getPictureDirPath(app)
        val file = File(dir, name)
        // A video is a single zero byte, while a photo is a real 64x48 JPEG so that it can be
        // decoded for a thumbnail.
        if (name.endsWith(".mp4")) file.writeBytes(byteArrayOf(0)) else file.outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it)
        }
        // The date is moved back by daysAgo days from now. For example, 2 gives this time two days
        // ago.
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }
        app.contentResolver.insert(collection, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.DATA, file.path)
            // DATE_ADDED is in seconds, hence the division by 1000.
            put(MediaStore.MediaColumns.DATE_ADDED, date.timeInMillis / 1000)
        })
        return file.path
    }

    /** The album's cursors that the app is handed, kept to see that it closes each. */
    private val cursors = mutableListOf<Cursor>()

    /**
     * Registers a provider for MediaStore.AUTHORITY that forwards queries and inserts to album and
     * records each cursor it returns. Because it routes the app's own queries, the test can check
     * afterwards that each cursor was closed. update and delete change nothing and report 0 rows.
     */
    private fun keepTheAlbumsCursors() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?) =
                album.query(uri, projection, selection, args, sortOrder).also { cursors.add(it) }
            override fun insert(uri: Uri, values: ContentValues?) = album.insert(uri, values)
            override fun getType(uri: Uri) = null
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
            override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        })
    }

    /**
     * Formats the day as year.month.day with no zero padding, the form the gallery's day headers
     * are matched by. MONTH is zero-based, so a Calendar.MONTH of 2 with DAY_OF_MONTH 5 gives
     * year.3.5.
     */
    private fun day(daysAgo: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }
        .let { "${it.get(Calendar.YEAR)}.${it.get(Calendar.MONTH) + 1}.${it.get(Calendar.DAY_OF_MONTH)}" }

    private fun openGallery() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        connect()
        // Index 0 is used because onAllNodesWithText is used, so more than one node may carry the
        // gallery text.
        compose.onAllNodesWithText(string(R.string.gallery))[0].tap()
        assertEquals("gallery", route())
        // until the main view's controls have left with its transition
        advanceUntil { compose.onAllNodesWithText(string(R.string.EarCleaning)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun galleryGroupsEarPhotosByDayNewestFirstFourToARow() {
        // Must run before anything queries the album, or those cursors go unrecorded.
        keepTheAlbumsCursors()
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        addToAlbum(images, "ear1.jpg", 2)
        // Five photos today and one two days ago. holiday.jpg is today too, yet only six
        // thumbnails are awaited, so non-ear names must stay out of the gallery.
        for (n in 2..6) addToAlbum(images, "ear$n.jpg", 0)
        addToAlbum(images, "holiday.jpg", 0)
        openGallery()
        advanceUntil { compose.onAllNodes(thumbnails).fetchSemanticsNodes().size == 6 }
        val today = compose.onNodeWithText(day(0)).fetchSemanticsNode().boundsInRoot
        val earlier = compose.onNodeWithText(day(2)).fetchSemanticsNode().boundsInRoot
        assertTrue(today.top < earlier.top)
        val tops = compose.onAllNodes(thumbnails).fetchSemanticsNodes().map { it.boundsInRoot.top }
        // The first four of today's five photos share one row top.
        assertEquals(1, tops.take(4).distinct().size)
        // The fifth starts a second row that still sits above the earlier day's header, and the
        // sixth photo, from two days ago, sits below that header.
        assertTrue(tops[4] > tops[0] && tops[4] < earlier.top && tops[5] > earlier.top)
        // At least two queries must have been made, and every cursor must be closed by now.
        assertTrue(cursors.size >= 2 && cursors.all { it.isClosed })
        compose.onNodeWithText(string(R.string.Videos)).tap()
        // The video tab has no entries, so its empty-state text is shown.
        compose.onNodeWithText("暂无数据").assertIsDisplayed()
        compose.onNodeWithContentDescription("back").tap()
        assertEquals("mainView", route())
    }

    @Test
    fun tappingAPhotoShowsItInTheMediaView() {
        val photo = addToAlbum(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "ear1.jpg", 0)
        openGallery()
        advanceUntil { compose.onAllNodes(thumbnails).fetchSemanticsNodes().size == 1 }
        compose.onNode(thumbnails).tap()
        advance(1000)
        assertEquals("showMedia", route())
        // The preview URL the view model holds is the file path that addToAlbum returned.
        assertEquals(photo, viewModel.getPreviewMediaUrl().value)
        compose.onNodeWithContentDescription("media").assertIsDisplayed()
        compose.onNodeWithContentDescription("back").tap()
        assertEquals("gallery", route())
        // the photo's file deleted meanwhile: the media view opens without it
        File(photo).delete()
        advance(1000)
        compose.onNode(thumbnails).tap()
        advance(1000)
        assertEquals("showMedia", route())
        // The media view still opens, but with no media node in it.
        compose.onNodeWithContentDescription("media").assertDoesNotExist()
        compose.onNodeWithContentDescription("back").tap()
        assertEquals("gallery", route())
    }

    @Test
    fun tappingAVideoPlaysItInVideoActivity() {
        // The host's media framework gives every video the same first frame.
        DataSource.setFileDescriptorTransform { _, _ -> "album video" }
        ShadowMediaMetadataRetriever.addFrame(FileDescriptor(), -1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
        val video = addToAlbum(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "ear1.mp4", 0)
        openGallery()
        compose.onNodeWithText(string(R.string.Videos)).tap()
        advanceUntil { compose.onAllNodes(thumbnails).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(thumbnails).tap()
        // Robolectric records the started activity rather than running it, so the test launches
        // the captured intent itself.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, intent.component!!.className)
        ActivityScenario.launch<VideoActivity>(intent).use { player ->
            advance(500)
            player.onActivity {
                val view = it.findViewById<IjkVideoView>(R.id.video_view)!!
                assertEquals(video, view.currentPath)
                assertTrue(view.isPrepared && view.isPlaying)
                assertEquals("视频", it.findViewById<android.widget.Toolbar>(R.id.toolbar)!!.title)
            }
        }
    }
}
