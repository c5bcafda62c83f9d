/*
 * Gathers the app's stateless helpers in a companion object: tinted snackbars, HTML to Spanned
 * conversion, folder-name formatting and checking, age text, network and telephony checks, bitmap
 * sampling and corner rounding, the messaging-app button setup, and banner ad loading.
 * `formatFolderName` and `isFamtreeFolderName` are two halves of one naming rule: the fixed
 * letters the first inserts are the ones the second tests. `setupWhatsAppButton` chains a phone
 * lookup in the contacts provider, a profile-row query and the network check before it wires its
 * click listener. `loadAd`, `getMaleAvatarResId` and `getFemaleAvatarResId` read the same private
 * shared preferences file, so keys written elsewhere decide what they return.
 */
package com.evveria.familytree.utility

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.evveria.familytree.R
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import java.util.Date
import kotlin.math.roundToInt

class AppUtils {
    /**
     * Members sit in the companion object so callers use `AppUtils.name(...)` without building an
     * instance; none of them keeps state between calls.
     */
    companion object {
        /**
         * Returns the snackbar without showing it, so the caller must call `show()`; the other
         * three builders differ from this one only in the background colour resource.
         */
        fun makeOkSnackbar(context: Context, view: View, message: String): Snackbar {
            val sb = Snackbar.make(
                view, message, Snackbar.LENGTH_LONG
            ).setAction("Action", null)
            val sbView = sb.view
            // `R.id.snackbar_text` is the message view inside the Material snackbar layout;
            // centring it and allowing 5 lines keeps longer messages from being cut to one line.
            val snackbarText =
                sbView.findViewById<TextView>(R.id.snackbar_text)
            snackbarText.textAlignment = View.TEXT_ALIGNMENT_CENTER
            snackbarText.maxLines = 5
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.bgColorOk))
            return sb
        }

        /**
         * Same layout tweaks as the OK snackbar, on the purple background colour.
         */
        fun makePurpleSnackbar(context: Context, view: View, message: String): Snackbar {
            val sb = Snackbar.make(
                view, message, Snackbar.LENGTH_LONG
            ).setAction("Action", null)
            val sbView = sb.view
            val snackbarText =
                sbView.findViewById<TextView>(R.id.snackbar_text)
            snackbarText.textAlignment = View.TEXT_ALIGNMENT_CENTER
            snackbarText.maxLines = 5
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.bgColorPurple))
            return sb
        }

        /**
         * Same layout tweaks as the OK snackbar, on the info background colour.
         */
        fun makeInfoSnackbar(context: Context, view: View, message: String): Snackbar {
            val sb = Snackbar.make(
                view, message, Snackbar.LENGTH_LONG
            ).setAction("Action", null)
            val sbView = sb.view
            val snackbarText =
                sbView.findViewById<TextView>(R.id.snackbar_text)
            snackbarText.textAlignment = View.TEXT_ALIGNMENT_CENTER
            snackbarText.maxLines = 5
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.bgColorInfo))
            return sb
        }

        /**
         * Same layout tweaks as the OK snackbar, on the warning background colour.
         */
        fun makeWarningSnackbar(context: Context, view: View, message: String): Snackbar {
            val sb = Snackbar.make(
                view, message, Snackbar.LENGTH_LONG
            ).setAction("Action", null)
            val sbView = sb.view
            val snackbarText = sbView.findViewById<TextView>(R.id.snackbar_text)
            snackbarText.textAlignment = View.TEXT_ALIGNMENT_CENTER
            snackbarText.maxLines = 5
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.bgColorWarning))
            return sb
        }

        /**
         * On API 24+ the legacy mode flag is passed so both branches parse the HTML the same way;
         * the one-argument call is the only form on older releases.
         */
        fun htmlToSpanned(htmlStr: String): Spanned {
            val spanned: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_LEGACY)
            else
                Html.fromHtml(htmlStr)
            return spanned
        }

        /**
         * The image getter supplies drawables for `<img>` tags, and the tag handler is left
         * `null`, so unknown tags are dropped.
         */
        fun htmlToSpanned(htmlStr: String, imageGetter: Html.ImageGetter): Spanned {
            val spanned: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
            else
                Html.fromHtml(htmlStr, imageGetter, null)
            return spanned
        }

        fun isFamtreeFolderName(famtreeFolderName: String): Boolean {
            // Accepts only 44-character names with "famtree" at 0..6, "a" at 12 and "b" at 18, the
            // layout `formatFolderName` produces from a 40-character id.
            if (famtreeFolderName.length != 44) return false
            val prefixStr = famtreeFolderName.substring(0, 7)
            val middleStr = famtreeFolderName.substring(12, 13)
            val endStr = famtreeFolderName.substring(18, 19)
            return prefixStr + middleStr + endStr == "famtreeab"
        }

        fun formatFolderName(folderId: String): String {
            val length = 5
            val midStartLength = 5
            val existingLength = length + midStartLength
            // Drops the first 5 characters of the id, then takes chars 5..9 and 10..14 and
            // everything from 15 on. An id shorter than 15 characters throws
            // `StringIndexOutOfBoundsException`.
            val seqStart = folderId.substring(length, existingLength)
            val midEndLength = 5
            val endStart = existingLength + midEndLength
            val seqEnd = folderId.substring(existingLength, endStart)
            val end = folderId.substring(endStart)
            // Result layout is "famtree" + 5 chars + "a" + 5 chars + "b" + rest. A 40-character id
            // gives 7+5+1+5+1+25 = 44 characters, which `isFamtreeFolderName` accepts.
            return "famtree$seqStart" + "a$seqEnd" + "b$end"
        }

        fun formatAge(startMillis: Long, endMillis: Long): String {
            val year = 365
            // A start equal to this constant yields an empty string, before any arithmetic.
            if (startMillis == -9876987654321L) {
                return ""
            }
            if (endMillis == -9876987654321L) {
                // An end equal to the constant measures up to now. Millis divided by 86,400,000
                // gives whole days, and dividing by 365 truncates to whole years, so 800 days
                // shows "2".
                return ((Date().time - startMillis) / (1000 * 60 * 60 * 24) / year).toString()
            }

            // With a real end date the years get a trailing "*"; a start after the end gives a
            // negative or "0" count because Long division truncates toward zero.
            return ((endMillis - startMillis) / (1000 * 60 * 60 * 24) / year).toString() + "*"
        }

        //Does the device have telephony support
        fun hasTelephony(context: Context): Boolean {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Any phone type other than NONE, including GSM, CDMA or SIP, counts as telephony
            // support.
            return tm.phoneType != TelephonyManager.PHONE_TYPE_NONE
        }

        @SuppressLint("MissingPermission")
        fun isNetworkConnected(context: Context): Boolean {
            // The nullable cast lets both helpers treat a missing service as "not connected"
            // instead of throwing.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

            return if (Build.VERSION.SDK_INT >= 23) {
                isConnectedAboveMarshmallow(cm)
            } else {
                isConnectedBelowMarshmallow(cm)
            }
        }

        @SuppressLint("MissingPermission")
        @RequiresApi(Build.VERSION_CODES.M)
        private fun isConnectedAboveMarshmallow(cm: ConnectivityManager?): Boolean {
            // Only the active network is checked, and a `null` capabilities result (no active
            // network) means offline.
            if (cm == null) return false
            val activeNetwork = cm.activeNetwork
            val capabilities = cm.getNetworkCapabilities(activeNetwork) ?: return false
            // Only Wi-Fi, cellular and Ethernet transports count; a network exposing only another
            // transport, such as Bluetooth, returns false.
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                else -> false
            }

        }

        @SuppressLint("MissingPermission")
        @Suppress("DEPRECATION")
        private fun isConnectedBelowMarshmallow(cm: ConnectivityManager?): Boolean {
            if (cm == null) return false

            // The deprecated NetworkInfo path is used below API 23, where `activeNetwork` is not
            // available.
            val netInfo = cm.activeNetworkInfo

            // Only Wi-Fi and mobile types count here; Ethernet, which the API 23+ branch accepts,
            // returns false on older devices.
            return netInfo != null && (netInfo.type == ConnectivityManager.TYPE_WIFI
                    || netInfo.type == ConnectivityManager.TYPE_MOBILE)

        }

        /**
         * Null when the file is missing, unreadable or not an image.
         */
        fun decodeSampledBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
            // First decode only the bounds to read the image size
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With `inJustDecodeBounds` the call returns no bitmap and only fills `outWidth` and
            // `outHeight`, which `calculateInSampleSize` reads.
            BitmapFactory.decodeFile(path, options)
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
            // Decode bmp with inSampleSize set
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(path, options)
        }

        private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            // Real images width and height
            val (height: Int, width: Int) = options.run { outHeight to outWidth }
            // A factor of 1 means full resolution; it stays 1 unless the image is larger than
            // requested in at least one dimension.
            var inSampleSize = 1
            if (height > reqHeight || width > reqWidth) {
                // Ratio of the smaller dimension to its requested size
                val div =  if (width > height) height.toFloat() / reqHeight.toFloat()
                    else width.toFloat() / reqWidth.toFloat()
                // Example: a 4000x3000 image for 1000x1000 gives 3000/1000 = 3, a third of each
                // side. A ratio under 0.5 rounds to 0, which BitmapFactory treats like 1.
                inSampleSize = div.roundToInt()
            }
            return inSampleSize
        }

        fun getRoundedCornerBitmap(context: Context, bitmap: Bitmap): Bitmap {
            // Output is always ARGB_8888 at the source size, so it has the alpha channel the
            // masking needs; the input bitmap is left untouched.
            val output =
                Bitmap.createBitmap(bitmap.width,bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val color = 0xff424242.toInt()
            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            val rectF = RectF(rect)
            val roundPx = dpToPx(context, 5).toFloat()
            paint.isAntiAlias = true
            // Clears the output to fully transparent so the corners outside the rounded rectangle
            // stay see-through.
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = color
            // The opaque grey shape is only a mask: its alpha marks where the image will appear,
            // and the corner radius is 5 dp in pixels.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
            // SRC_IN keeps source pixels only where the destination already has alpha, so the
            // bitmap drawn next is clipped to the rounded shape.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, rect, rect, paint)
            return output
        }

        fun dpToPx(context: Context, dp: Int): Int {
            val density = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 2.625 is
            // 13.125, plus 0.5 is 13.625, giving 13.
            return (dp * density + 0.5).toInt()
        }

        private fun  findContactIdByPhone(context: Context, phoneNumber: String): String?{
            // An empty number returns `null` without querying the provider.
            if(TextUtils.isEmpty(phoneNumber)){
                return null
            }
            // PhoneLookup matches the encoded number against stored numbers, so different formats
            // of the same number can find the same contact.
            val contactUri =  Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)
            )
            val projection = arrayOf(ContactsContract.PhoneLookup._ID)
            val cr = context.contentResolver
            val cursor = cr.query(contactUri, projection, null, null, null)
            // Only the first match's `_ID` is returned, and the cursor is closed on both the found
            // and not-found paths.
            return if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val contactID = cursor.getString( cursor.getColumnIndex(ContactsContract.PhoneLookup._ID))
                    cursor.close()
                    contactID
                } else {
                    cursor.close()
                    null
                }
            } else null
        }

        private class WhatsAppClickListener(private val phoneNumber: String, private val context: Context): View.OnClickListener {
            override fun onClick(v: View?) {
                // The `smsto:` URI with SENDTO opens a chat with that number, and `setPackage`
                // limits the targets to that one app package.
                val uri = "smsto:$phoneNumber"
                Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse(uri)
                    setPackage("com.whatsapp")
                    // The chooser is given an empty title, and `context` must be able to start
                    // activities at click time.
                    context.startActivity(Intent.createChooser(this, ""))
                }
            }
        }

        fun isWhatsAppInstalled(context: Context): Boolean {
            val pm = context.packageManager
            var appInstalled : Boolean
            // `getPackageInfo` throws when the package is not visible, and every exception is
            // mapped to false.
            try {
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                appInstalled = true
            } catch (e: Exception) {
                appInstalled = false
            }
            return appInstalled
        }

        fun setupWhatsAppButton(context: Context, whatsAppView: ImageView, hp: String ) {
            // A contact found by phone number is required before the profile row is looked up.
            val contactID = findContactIdByPhone(context, hp)
            var whatsAppID: String? = null
            if (contactID != null) {
                try{
                    whatsAppID = getWhatsAppProfileData(context, contactID)
                }catch (e:Exception){
                    whatsAppID = null
                }
            }
            // Without profile data the view's visibility is not changed, so whatever the layout
            // set stays in place.
            if (whatsAppID != null) {
                whatsAppView.visibility = View.VISIBLE
                if (isNetworkConnected(context)) {
                    whatsAppView.setOnClickListener(WhatsAppClickListener(hp, context))
                } else {
                    // Offline, the button is still shown but disabled and dimmed, and no click
                    // listener is attached in this call.
                    whatsAppView.isEnabled = false
                    whatsAppView.alpha = 0.3f       // 0: invisible transparent, 1: visible opaque
                }
            }
        }

        private fun getWhatsAppProfileData(context: Context, contactId: String): String? {
            val WHATSAPP_STATUS_COLUMN_NAME = ContactsContract.Data.DATA3
            val contactIdColName = ContactsContract.Data.CONTACT_ID
            val mimeTypeColName = ContactsContract.Data.MIMETYPE
            val projection = arrayOf(WHATSAPP_STATUS_COLUMN_NAME)
            val MIME_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.profile"
            // The sort order string ends up after ORDER BY in the provider's SQL, so "1 LIMIT 1"
            // orders by a constant and caps the result at one row.
            val sortOrder = "1 LIMIT 1"
            // Both values are bound as selection arguments, matching the profile MIME type and the
            // given contact id.
            val where = "$mimeTypeColName = ? AND $contactIdColName = ? "
            val cursor = context.contentResolver.query(ContactsContract.Data.CONTENT_URI,
                projection,where, arrayOf(MIME_TYPE, contactId),sortOrder)
            var whatsAppProfileData: String? = null
            if (cursor != null) {
                cursor.moveToFirst()
                // Reads DATA3 from the single row; with no row the cursor is not positioned and
                // `getString` throws, which `setupWhatsAppButton` catches.
                whatsAppProfileData = cursor.getString(0)
                cursor.close()
            }
            return whatsAppProfileData
        }

        fun loadAd(context: Context, mAdView: AdView) {
            val settings =
                context.getSharedPreferences("com.evveria.familytree.shared_pref", Context.MODE_PRIVATE)
            // These preference values are read from the same file on every call, so the current
            // stored settings decide the request.
            val isInEeaOrUnknown = settings.getBoolean("PrefIsInEeaOrUnknown", false)
            val wLicence2 = settings.getBoolean("prefWLicence2", false)
            val adConsentStatus = settings.getString("prefConsentStatus", "")
            // When the licence flag is set or there is no connection, the view is hidden and
            // destroyed and no request is sent.
            if (wLicence2 || !AppUtils.isNetworkConnected(context)) {
                mAdView.visibility = View.GONE
                mAdView.destroy()
            } else {
                mAdView.visibility = View.VISIBLE
                val adRequest: AdRequest
                //noinspection ConstantConditions,StringEqualsCompare
                if (isInEeaOrUnknown && adConsentStatus == "NON_PERSONALIZED") {
                    val extras = Bundle()
                    extras.putString("npa", "1")
                    adRequest = AdRequest.Builder()
                        .addNetworkExtrasBundle(
                            AdMobAdapter::class.java, extras
                        )
                        .build()
                } else {
                    adRequest = AdRequest.Builder().build()   // Load personalised
                }
                mAdView.loadAd(adRequest)
            }
        }

        fun setAgeText(tvTextAge: TextView, startTimeMillis: Long, endTimeMillis: Long) {
            // Same constant as in `formatAge`: a matching start clears the text and leaves the
            // colour unchanged.
            if(startTimeMillis == -9876987654321L) {
                tvTextAge.text = ""
            } else {
                if(endTimeMillis ==  -9876987654321L){
                    tvTextAge.text = ((Date().time - startTimeMillis)/ (1000 * 60 * 60 * 24) / 365).toString()
                    tvTextAge.setTextColor(Color.BLACK)
                } else {
                    // Whole days first, so the sign check below still works when the span is under
                    // a year.
                    val days = (endTimeMillis - startTimeMillis) / (1000 * 60 * 60 * 24)
                    tvTextAge.text = (days / 365).toString() + "*"
                    // A start later than the end, such as -400 days, shows "-1*" in red; zero or
                    // more days shows in black.
                    tvTextAge.setTextColor(if (days < 0) Color.RED else Color.BLACK)
                }
                tvTextAge.refreshDrawableState()
            }
        }

        fun getMaleAvatarResId(context: Context): Int {
            val settings =
                context.getSharedPreferences("com.evveria.familytree.shared_pref",Context.MODE_PRIVATE)
            // Any stored value other than 2 or 3 falls back to avatar 1.
            val maleAvNum = settings.getInt("prefAvNum",1)
            return when (maleAvNum) {
                2 -> R.drawable.av_male2
                3 -> R.drawable.av_male3
                else -> R.drawable.av_male1    //Default value = 1
            }
        }

        fun getFemaleAvatarResId(context: Context): Int {
            val settings =
                context.getSharedPreferences("com.evveria.familytree.shared_pref", Context.MODE_PRIVATE)
            // Reads the same "prefAvNum" key as the male avatar, so one setting picks the style
            // for both genders.
            val femaleAvNum = settings.getInt("prefAvNum",1)
            return when (femaleAvNum) {
                2 -> R.drawable.av_female2
                3 -> R.drawable.av_female3
                else -> R.drawable.av_female1    //Default value = 1
            }
        }

        /**
         * Applies five fixed position swaps. The ten positions are all different, so the order
         * does not matter and applying it twice gives back the input. The input needs at least 211
         * characters, or `substring` throws.
         */
        fun descramble(base64: String) =
            base64
                .swapChars(8, 20)
                .swapChars(6, 210)
                .swapChars(24, 93)
                .swapChars(10, 15)
                .swapChars(67, 110)

        /**
         * Requires `ch1Pos < ch2Pos < length`. Example: "abcde".swapChars(1, 3) = "a" + "d" + "c"
         * + "b" + "e" = "adcbe".
         */
        private fun  String.swapChars( ch1Pos:Int, ch2Pos:Int): String =
            this.substring(0, ch1Pos) +
                    this.substring(ch2Pos, ch2Pos + 1) +
                    this.substring(ch1Pos + 1, ch2Pos) +
                    this.substring(ch1Pos, ch1Pos + 1) +
                    this.substring(ch2Pos + 1)
    }
}
