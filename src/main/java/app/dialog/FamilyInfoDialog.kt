/*
 * Shows a read-only summary of one family member, built entirely from constructor strings, and
 * passes its icon taps on to the caller's listeners. onCreate inflates the layout, narrows it on
 * wide screens and loads an optional picture from the app's external "pic" directory. It then
 * shows each detail row only when its string is non-empty and hides it otherwise. Multi-name
 * relationship fields go through AppUtils.htmlToSpanned, while single values are set as plain
 * text. onClick acts on the tapped icon's id and then closes the dialog.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.ids.ViewIds
import com.evveria.familytree.R
import com.evveria.familytree.utility.AppUtils
import java.io.File

/**
 * Every detail arrives as a String, and an empty string means the value is absent and its row is
 * hidden. wPic is a flag compared with "Y", and picFile is a file name resolved against the
 * external "pic" directory.
 */
class FamilyInfoDialog(
    activity: Activity,
    private val whatsAppEnabled: Boolean,
    private val contactId: Long,
    private val contactName: String,
    private val wPic: String,
    private val picFile: String,
    private val gender: String,
    private val age: String,
    private val mobile: String,
    private val address: String,
    private val birthDate: String,
    private val weddiDate: String,
    private val deathDate: String,
    private val wifeNames: String,
    private val hubbyName: String,
    private val sonNames: String,
    private val dauNames: String,
    private val contactMumName: String,
    private val contactDadName: String,
    private val broNames: String,
    private val sisNames: String,
    private val contactNote: String,
    private val onPhoneCallEventListener: PhoneCallListener,
    private val onEditContactEventListener: EditContactListener
) : Dialog(activity), View.OnClickListener {

    /**
     * The activity is kept for its window manager, its external files directory and the AppUtils
     * helpers that need a Context or an Activity.
     */
    private val mActivity: Activity = activity

    // Listener interface for phone calls
    interface PhoneCallListener {
        /**
         * Receives the mobile string exactly as it was passed to the constructor, with no
         * reformatting.
         */
        fun onPhoneCall(phoneNumber: String)
    }

    // Listener interface for editing contacts
    interface EditContactListener {
        /**
         * Receives the contactId given to the constructor; onClick closes the dialog right after
         * calling this.
         */
        fun onEditContact(contactId: Long)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before any findViewById below, or those lookups find no views.
        setContentView(R.layout.dialog_family_info)

        // Limit the dialog width on wide screens
        val metrics = DisplayMetrics()
        val windowManager: WindowManager = mActivity.windowManager
        windowManager.getDefaultDisplay().getMetrics(metrics)
        // The cap only applies when the screen is wider than it: a 1440 px screen against a 1200
        // px cap sets the root width to 1200, while a 1080 px screen leaves the layout's own
        // width.
        val screenWidth = metrics.widthPixels
        val maxWidthPx = AppUtils.dpToPx(mActivity, 400)

        if (screenWidth > maxWidthPx) {
            val rootLayout = findViewById<LinearLayout>(ViewIds.root)
            // The existing LayoutParams object is changed in place rather than replaced.
            rootLayout.layoutParams.width = maxWidthPx
        }

        // Read once here and used only to show or hide the call icon.
        val activityHasTelephony = AppUtils.hasTelephony(mActivity)

        // All three icons share this dialog as their listener, so onClick has to tell them apart
        // by view id.
        findViewById<ImageView>(ViewIds.telCall).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.dismissDialog).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.editContact).setOnClickListener(this)

        val titleView = findViewById<TextView>(ViewIds.contactName)
        titleView.text = contactName

        // The picture is attempted only when the flag is exactly "Y" and the file exists.
        // Otherwise the container keeps whatever visibility the layout gives it.
        if (wPic == "Y") {
            val path = File(mActivity.getExternalFilesDir("pic")!!.absolutePath, picFile)
            if (path.exists()) {
                try {
                    val container = findViewById<ConstraintLayout>(ViewIds.picContainer)
                    container.visibility = View.VISIBLE
                    val picImage = findViewById<ImageView>(ViewIds.contactPicView)
                    picImage.setImageURI(Uri.fromFile(path))
                } catch (e: Exception) {
                    val container = findViewById<ConstraintLayout>(ViewIds.picContainer)
                    container.visibility = View.GONE
                }
            }
        }

        var tv = findViewById<TextView>(ViewIds.editGender)
        tv.text = gender

        // Each optional row sets its visibility in both branches, so the result never depends on
        // the layout's default for that row.
        if (age.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowAge)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editAge)
            tv.text = age
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowAge)
            tr.visibility = View.GONE
        }

        if (mobile.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowMobile)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editMobile)
            tv.text = mobile
            // The call icon appears only when there is a number and the device reports telephony;
            // its click listener was registered earlier either way.
            if (activityHasTelephony) {
                val callButton = findViewById<ImageView>(ViewIds.telCall)
                callButton.visibility = View.VISIBLE
            } else {
                val callButton = findViewById<ImageView>(ViewIds.telCall)
                callButton.visibility = View.GONE
            }

            // Set up the WhatsApp button if enabled and the mobile number starts with +
            if (whatsAppEnabled && mobile.length > 1 && mobile.startsWith("+")) {
                val countryCode = mobile.substring(1, 2) // Get after + sign
                // Check if WhatsApp is installed
                if (countryCode != "0" && AppUtils.isWhatsAppInstalled(mActivity)) {
                    val whatsAppButton = findViewById<ImageView>(ViewIds.whatsApp)
                    AppUtils.setupWhatsAppButton(mActivity, whatsAppButton, mobile)
                }
            }
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowMobile)
            tr.visibility = View.GONE
        }

        if (address.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowAddress)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editAddress)
            tv.text = address
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowAddress)
            tr.visibility = View.GONE
        }

        if (birthDate.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowBirthDate)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editBirthDate)
            tv.text = birthDate
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowBirthDate)
            tr.visibility = View.GONE
        }

        if (weddiDate.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowWeddiDate)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editWeddiDate)
            tv.text = weddiDate
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowWeddiDate)
            tr.visibility = View.GONE
        }

        if (deathDate.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowDeathDate)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editDeathDate)
            tv.text = deathDate
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowDeathDate)
            tr.visibility = View.GONE
        }

        if (wifeNames.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowWife)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editWife)
            // Name lists are rendered as HTML-derived spans, unlike the single husband name
            // further down, which is set as plain text.
            tv.text = AppUtils.htmlToSpanned(wifeNames)
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowWife)
            tr.visibility = View.GONE
        }

        if (hubbyName.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowHubby)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editHubby)
            tv.text = hubbyName
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowHubby)
            tr.visibility = View.GONE
        }

        if (sonNames.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowSon)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editSon)
            tv.text = AppUtils.htmlToSpanned(sonNames)
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowSon)
            tr.visibility = View.GONE
        }

        if (dauNames.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowDau)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editDau)
            tv.text = AppUtils.htmlToSpanned(dauNames)
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowDau)
            tr.visibility = View.GONE
        }

        if (contactMumName.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowMum)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editMum)
            tv.text = AppUtils.htmlToSpanned(contactMumName)
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowMum)
            tr.visibility = View.GONE
        }

        if (contactDadName.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowDad)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editDad)
            tv.text = AppUtils.htmlToSpanned(contactDadName)
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowDad)
            tr.visibility = View.GONE
        }

        if (broNames.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowBro)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editBro)
            tv.text = AppUtils.htmlToSpanned(broNames)
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowBro)
            tr.visibility = View.GONE
        }

        if (sisNames.isNotEmpty()) {
            var tr = findViewById<TableRow>(ViewIds.rowSis)
            tr.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editSis)
            tv.text = AppUtils.htmlToSpanned(sisNames)
        } else {
            var tr = findViewById<TableRow>(ViewIds.rowSis)
            tr.visibility = View.GONE
        }

        // The notes label and the notes text are shown or hidden together, so a heading never
        // appears without its text.
        var hasNotes = false
        if (contactNote.isNotEmpty()) {
            hasNotes = true
        }
        tv = findViewById<TextView>(ViewIds.textNotes)
        if (hasNotes) {
            tv.visibility = View.VISIBLE
            tv = findViewById(ViewIds.editNotes)
            tv.visibility = View.VISIBLE
            tv.text = contactNote
        } else {
            tv.visibility = View.GONE
            tv = findViewById(ViewIds.editNotes)
            tv.visibility = View.GONE
        }
    }

    /**
     * Every tap ends at the dismiss() after the when block, so an edit tap also closes the dialog,
     * and so does any id that matches no branch.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.dismissDialog -> {
                dismiss()
            }
            R.id.editContact -> {
                onEditContactEventListener.onEditContact(contactId)
            }
            R.id.telCall -> {
                // The number is not checked again here, because the call icon is only made visible
                // when mobile is non-empty.
                onPhoneCallEventListener.onPhoneCall(mobile)
                dismiss()
            }
        }
        dismiss()
    }
}
