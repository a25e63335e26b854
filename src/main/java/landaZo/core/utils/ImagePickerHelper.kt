/*
 * Builds intents that take a photo with the camera or pick one from the gallery. The path of the
 * last file created for a camera shot is kept in currentPhotoPath, so it can be read after the
 * capture returns.
 */
package landaZo.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class ImagePickerHelper {

    var currentPhotoPath: String? = null

    fun getTakePictureIntent(context: Context): Intent {
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            // If the file cannot be created, the intent is still returned, but without an output
            // URI.
            val photoFile: File? = try {
                createImageFile(context)
            } catch (ex: IOException) {
                null
            }

            photoFile?.let {
                // The authority must match a FileProvider declared by the app for this package
                // name, or getUriForFile throws.
                val photoURI: Uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.im.spot.provider",
                    it
                )
                putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            }
        }
    }

    fun getImageFromGalleryIntent(): Intent {
        return Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        ).apply { type = "image/*" }
    }

    @Throws(IOException::class)
    private fun createImageFile(context: Context): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // May be null, in which case createTempFile uses the default temporary directory.
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        ).apply {
            currentPhotoPath = absolutePath
        }
    }
}
