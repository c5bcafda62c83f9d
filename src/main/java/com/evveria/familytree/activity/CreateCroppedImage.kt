/*
 * Lets the user pick or take a photo, shows it in a CropImageView and returns the cropped picture
 * to the caller as JPEG bytes. The launching intent's "CREATE_TYPE" extra chooses a square or 16:9
 * crop frame. A load click checks the camera permission (request 2), then opens a source chooser
 * with request code 200. onActivityResult resolves the picked URI and, if it cannot be read,
 * stores it in pendingImageUri and asks for read access (request 3) before loading it. The rotate
 * and crop buttons are made visible once an image load starts.
 */
package com.evveria.familytree.activity

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.system.ErrnoException
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.evveria.familytree.R
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException

class CreateCroppedImage : AppCompatActivity() {
    private var cropImageView: CropImageView? = null
    private var rotateRightButton: ImageButton? = null
    private var cropButton: Button? = null
    private var pendingImageUri: Uri? = null
    private var includeCameraIntents = false

    /**
     * Returns true when opening the stream throws FileNotFoundException and the device is older
     * than Lollipop or the cause is an ErrnoException. A null URI or null stream throws a
     * NullPointerException, which the generic branch turns into false, so such a URI goes straight
     * to the load path.
     */
    private fun isUriUnreadable(uri: Uri?): Boolean {
        return try {
            val inputStream =
                contentResolver.openInputStream(uri ?: throw NullPointerException())
                    ?: throw NullPointerException()
            inputStream.close()
            false
        } catch (e: FileNotFoundException) {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || e.cause is ErrnoException
        } catch (ignore: Exception) {
            false
        }

    }

    private fun resolveResultUri(data: Intent?): Uri? {
        // A result counts as a camera capture when there is no intent, no data URI, or the action
        // is ACTION_IMAGE_CAPTURE. The photo is then read from the cache file that
        // createPickerIntent passed as EXTRA_OUTPUT. In the else branch data is known to be
        // non-null, so data!! cannot fail there.
        val isCamera: Boolean = if (data == null || data.data == null) {
            true

        } else {
            val action = data.action
            action == MediaStore.ACTION_IMAGE_CAPTURE
        }
        return if (isCamera) {
            cacheImageUri
        } else data!!.data

    }

    private fun createPickerIntent(): Intent {
        val cacheUri = cacheImageUri
        val allIntents = ArrayList<Intent>()
        val packageManager = packageManager

        if (includeCameraIntents) {
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val listCam = packageManager.queryIntentActivities(captureIntent, 0)
            for (res in listCam) {
                val intent = Intent(captureIntent)
                val activityInfo = res.activityInfo
                intent.component = ComponentName(activityInfo.packageName, activityInfo.name)
                intent.setPackage(res.activityInfo.packageName)
                if (cacheUri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cacheUri)
                }
                allIntents.add(intent)
            }
        }
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.type = "image/*"
        val listGallery = packageManager.queryIntentActivities(galleryIntent, 0)
        for (res in listGallery) {
            val intent = Intent(galleryIntent)
            val activityInfo = res.activityInfo
            intent.component = ComponentName(activityInfo.packageName, activityInfo.name)
            intent.setPackage(res.activityInfo.packageName)
            allIntents.add(intent)
        }
        // The last collected intent is the default main target, but a DocumentsActivity entry
        // takes precedence. The main target is removed from the list so it is not offered twice
        // through EXTRA_INITIAL_INTENTS.
        var mainIntent = allIntents[allIntents.size - 1]
        for (intent in allIntents) {
            if (intent.component!!.className == "com.android.documentsui.DocumentsActivity") {
                mainIntent = intent
                break
            }
        }
        allIntents.remove(mainIntent)
        val chooserIntent = Intent.createChooser(mainIntent, getString(R.string.select_source))
        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS, allIntents.toTypedArray<Parcelable>()
        )
        return chooserIntent

    }

    // Null when there is no external cache directory
    private val cacheImageUri: Uri?
        get() {
            // The file name is fixed, so every capture overwrites the same cache file, and later
            // calls return an equal URI.
            val cachePath = externalCacheDir

            return if (cachePath != null) {
                Uri.fromFile(File(cachePath.path, "pickImageResult.jpeg"))
            } else {
                null
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 200 matches both startActivityForResult calls; other request codes and cancelled results
        // are ignored.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            val imageUri = resolveResultUri(data)
            // On API >= 23, try opening the stream to see whether reading the URI needs a permission.
            val requirePermissions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && isUriUnreadable(imageUri))

            if (requirePermissions) {
                // Kept so the request-3 branch of onRequestPermissionsResult can load the image
                // after the user answers.
                this.pendingImageUri = imageUri
                // API 33 and later use READ_MEDIA_IMAGES; older versions use
                // READ_EXTERNAL_STORAGE.
                val readImages = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
                    else Manifest.permission.READ_EXTERNAL_STORAGE
                ActivityCompat.requestPermissions(this, arrayOf(readImages), 3)
            } else {
                cropImageView!!.setImageUriAsync(imageUri)
                rotateRightButton!!.visibility = View.VISIBLE
                cropButton!!.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_cropped_image)
        cropImageView = findViewById(R.id.cropImageView)
        rotateRightButton = findViewById(R.id.rotateImageRight)
        cropButton = findViewById(R.id.cropImage)

        val intent = getIntent()
        val bundle = intent.extras
        // Extras are required, since bundle!! throws without them. Only the exact text "Change
        // Contact Thumbnail" gives a 1:1 frame; any other value, including null, gives 16:9.
        val type = bundle!!.getString("CREATE_TYPE")
        val name = bundle.getString("CONTACT_NAME")
        if (type == "Change Contact Thumbnail") {
            cropImageView!!.setAspectRatio(1, 1)
        } else {
            cropImageView!!.setAspectRatio(16, 9)
        }
        val contactName = findViewById<TextView>(R.id.contactName)
        contactName.text = name

        val createType = findViewById<TextView>(R.id.createType)
        createType.text = type
    }

    fun onCropImageClick(v: View) {


        // Asks for the crop at 350 by 350. If the result is null, nothing is returned and the
        // activity stays open.
        val bitmap = cropImageView!!.getCroppedImage(350, 350)

        if (bitmap != null) {
            val stream = ByteArrayOutputStream()
            // Encoded as JPEG at quality 100. The caller must read the bytes under the key spelled
            // "BITE_ARRAY".
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val bitMapArray = stream.toByteArray()

            val dataIntent = Intent()
            dataIntent.putExtra("BITE_ARRAY", bitMapArray)
            setResult(Activity.RESULT_OK, dataIntent)
            finish()
        }


    }

    public override fun onDestroy() {
        super.onDestroy()
    }


    fun onLoadImageClick(view: View) {
        // Runtime permission checks only apply from API 23. Older devices skip the request and
        // include camera sources right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this, arrayOf<String>(Manifest.permission.CAMERA), 2
            )
        } else {
            // The shown code never resets this flag, so camera sources stay offered for the rest
            // of the activity's life.
            includeCameraIntents = true
            startActivityForResult(createPickerIntent(), 200)
        }


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The chooser opens whether or not the camera was granted. A denial only leaves camera
        // sources out, unless the flag was already set earlier.
        if (requestCode == 2) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                includeCameraIntents = true
            }
            startActivityForResult(createPickerIntent(), 200)
        } else if (requestCode == 3) {

            // The image loads only if a URI is pending and the first grant succeeded; otherwise a
            // toast is shown and nothing loads.
            if (pendingImageUri != null && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cropImageView!!.setImageUriAsync(pendingImageUri)
                rotateRightButton!!.visibility = View.VISIBLE
                cropButton!!.visibility = View.VISIBLE
            } else {
                Toast.makeText(
                    this, "Required permissions are not granted", Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    fun rotateImageRight(v: View) {
        // Turns the image by 90 degrees on each click.
        cropImageView!!.rotateImage(90)
    }

    companion object
}
