/*
 * Shows a form that either edits an existing contact or adds a new one and links it to the contact
 * given by CONTACT_ID; the ADD_TYPE extra selects the mode. Dates and cropped images come back
 * from DateSetting and CreateCroppedImage through onActivityResult and are held in fields until
 * saveContact runs. saveContact writes any image files, builds a Contact from the fields and
 * widgets, stores it through ContactViewModel, and returns change flags to the caller in the
 * result intent.
 */
package com.evveria.familytree.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProviders
import app.family.model.Contact
import app.family.model.Spouse
import app.ui.ids.ViewIds
import com.evveria.familytree.R
import com.evveria.familytree.utility.AppUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import family.viewmodel.ContactViewModel
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AddEditContact : AppCompatActivity() {

    private lateinit var viewModel: ContactViewModel
    /**
     * 2 means edit, 3 mum, 4 wife, 5 child, 6 husband; any other value is a plain add, as the
     * title switch and saveContact show.
     */
    private var addType = 1
    /**
     * In edit mode this is the contact being edited; in the other modes it is the contact the new
     * one is linked to.
     */
    private var contactId = 0L
    private var contact: Contact? = null
    /**
     * This is the starting value for every date. formatDate shows it as empty text, and
     * ContactDaoImpl's anniversary queries skip rows that hold it.
     */
    private var birthDate = -9876987654321L
    private var weddingDate = -9876987654321L
    private var deathDate = -9876987654321L
    private var childSeq = 0
    private var motherId = 0L
    private var thumbnailFile = ""
    private var wThumbnail = "N"
    private var pictureFile = ""
    private var wPicture = "N"
    private var wChild = "N"
    /**
     * Holds the cropped bytes until saveContact writes them; non-null also means the image was
     * changed.
     */
    private var thmBytes: ByteArray? = null
    private var picBytes: ByteArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_edit_contact)

        viewModel = ViewModelProviders.of(this).get(ContactViewModel::class.java)

        // The !! throws if the activity is started without extras.
        val bundle = intent.extras!!
        addType = bundle.getInt("ADD_TYPE")
        // getLong returns 0 when CONTACT_ID is absent.
        contactId = bundle.getLong("CONTACT_ID")

        val title = when (addType) {
            2 -> getString(R.string.add_edit_title_edit)
            3 -> getString(R.string.add_mum)
            4 -> getString(R.string.add_wife)
            5 -> getString(R.string.add_edit_title_child)
            6 -> getString(R.string.add_hubby)
            else -> getString(R.string.add_contact)
        }
        findViewById<Toolbar>(ViewIds.add_contact_toolbar).title = ""
        setSupportActionBar(findViewById(ViewIds.add_contact_toolbar))
        // The title and up arrow are applied in a posted block, after setSupportActionBar has
        // installed the toolbar.
        findViewById<Toolbar>(ViewIds.add_contact_toolbar).post {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.title = title
        }

        when (addType) {
            // showContact takes a non-null Contact, so in edit mode contactId must refer to an
            // existing row.
            2 -> showContact(viewModel.loadContact(contactId))
            // A new mum has her own wChild set to "Y"; for a new child, saveContact sets the flag
            // on the mother instead.
            3 -> wChild = "Y"
            5 -> {
                // The new child is placed after the mother's existing children; for example, with
                // 2 already, childSeq becomes 3.
                motherId = contactId
                // countSpouses counts the children of the mother (getChildCount).
                childSeq = viewModel.countChildren(contactId) + 1
            }
        }
        // A new mum or wife is a woman and a new husband a man, so the gender is fixed for them.
        if (addType == 3 || addType == 4 || addType == 6) {
            // addType 6 checks male, while 3 and 4 check female; both radios are then disabled.
            findViewById<RadioButton>(if (addType == 6) ViewIds.radioMale else ViewIds.radioFemale).isChecked = true
            findViewById<RadioButton>(ViewIds.radioMale).isEnabled = false
            findViewById<RadioButton>(ViewIds.radioFemale).isEnabled = false
        }

        findViewById<TextView>(ViewIds.textBirthDate).setOnClickListener { startDateSetting("birthDay") }
        findViewById<TextView>(ViewIds.textWeddiDate).setOnClickListener { startDateSetting("weddiDay") }
        findViewById<TextView>(ViewIds.textDeathDate).setOnClickListener { startDateSetting("deathDay") }
        findViewById<FloatingActionButton>(ViewIds.thm_fab).setOnClickListener {
            startCroppedImage(CREATE_THUMBNAIL, THUMBNAIL_REQUEST)
        }
        findViewById<FloatingActionButton>(ViewIds.pic_fab).setOnClickListener {
            startCroppedImage(CREATE_PICTURE, PICTURE_REQUEST)
        }
    }

    private fun showContact(contact: Contact) {
        this.contact = contact
        birthDate = contact.birthDate
        weddingDate = contact.weddingDate
        deathDate = contact.deathDate
        childSeq = contact.childSeq
        motherId = contact.motherId
        thumbnailFile = contact.thumbnailFile
        wThumbnail = contact.wThumbnail
        pictureFile = contact.pictureFile
        wPicture = contact.wPicture
        wChild = contact.wChild

        findViewById<EditText>(ViewIds.textName).setText(contact.name)
        findViewById<RadioButton>(if (contact.gender == "F") ViewIds.radioFemale else ViewIds.radioMale).isChecked = true
        findViewById<EditText>(ViewIds.textMobile).setText(contact.phone)
        findViewById<EditText>(ViewIds.textAddress).setText(contact.address)
        findViewById<CheckBox>(ViewIds.cbxFavorite).isChecked = contact.favorite == "Y"
        findViewById<EditText>(ViewIds.textNotes).setText(contact.notes)
        showDates()

        // Only files flagged "Y" are loaded, and the stored names are relative to the thm and pic
        // external folders.
        if (wThumbnail == "Y") {
            findViewById<ImageView>(ViewIds.contactThm).setImageURI(Uri.fromFile(File(getExternalFilesDir("thm"), thumbnailFile)))
        }
        if (wPicture == "Y") {
            findViewById<ImageView>(ViewIds.contactPic).setImageURI(Uri.fromFile(File(getExternalFilesDir("pic"), pictureFile)))
        }
    }

    private fun showDates() {
        findViewById<TextView>(ViewIds.textBirthDate).text = formatDate(birthDate)
        findViewById<TextView>(ViewIds.textWeddiDate).text = formatDate(weddingDate)
        findViewById<TextView>(ViewIds.textDeathDate).text = formatDate(deathDate)
    }

    private fun formatDate(date: Long) =
        if (date != -9876987654321) DateFormat.getDateInstance().format(Date(date)) else ""

    private fun contactName() = findViewById<EditText>(ViewIds.textName).text.toString().trim()

    private fun startDateSetting(requestFocus: String) {
        val intent = Intent(this, DateSetting::class.java)
        intent.putExtra("NAME", contactName())
        intent.putExtra("BIRTH_DATE", birthDate)
        intent.putExtra("WEDDI_DATE", weddingDate)
        intent.putExtra("DEATH_DATE", deathDate)
        intent.putExtra("REQUEST_FOCUS", requestFocus)
        startActivityForResult(intent, DATE_REQUEST)
    }

    private fun startCroppedImage(createType: String, requestCode: Int) {
        val intent = Intent(this, CreateCroppedImage::class.java)
        intent.putExtra("CREATE_TYPE", createType)
        intent.putExtra("CONTACT_NAME", contactName())
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled child activity or a missing intent leaves every field unchanged.
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            DATE_REQUEST -> {
                // All three dates are replaced together, each falling back to the starting
                // constant if its extra is missing.
                birthDate = data.getLongExtra("BIRTH_DATE", -9876987654321)
                weddingDate = data.getLongExtra("WEDDI_DATE", -9876987654321)
                deathDate = data.getLongExtra("DEATH_DATE", -9876987654321)
                showDates()
            }
            THUMBNAIL_REQUEST -> {
                thmBytes = data.getByteArrayExtra("BITE_ARRAY")
                // The bytes are decoded only for display; the file is written later in
                // saveContact, so leaving without saving creates no file. The !! throws if the
                // result lacks BITE_ARRAY.
                findViewById<ImageView>(ViewIds.contactThm).setImageBitmap(BitmapFactory.decodeByteArray(thmBytes, 0, thmBytes!!.size))
            }
            PICTURE_REQUEST -> {
                picBytes = data.getByteArrayExtra("BITE_ARRAY")
                findViewById<ImageView>(ViewIds.contactPic).setImageBitmap(BitmapFactory.decodeByteArray(picBytes, 0, picBytes!!.size))
            }
        }
    }

    private fun buildContact(name: String): Contact {
        // Gender is "F" only when the female radio is checked; otherwise it is "M", even when
        // neither radio is checked.
        val gender = if (findViewById<RadioButton>(ViewIds.radioFemale).isChecked) "F" else "M"
        val favorite = if (findViewById<CheckBox>(ViewIds.cbxFavorite).isChecked) "Y" else "N"
        return Contact(
            name, gender,
            findViewById<EditText>(ViewIds.textMobile).text.toString().trim(),
            findViewById<EditText>(ViewIds.textAddress).text.toString().trim(),
            birthDate, weddingDate, deathDate, favorite,
            findViewById<EditText>(ViewIds.textNotes).text.toString().trim(),
            childSeq, motherId, thumbnailFile, wThumbnail, pictureFile, wPicture, wChild
        )
    }

    /**
     * Writes the cropped JPEG under a new t/p + timestamp name in the app's thm or pic folder and
     * deletes the file it replaces.
     */
    private fun storeImage(folder: String, prefix: String, oldFile: String, bytes: ByteArray): String {
        // The replaced file is deleted first; an empty oldFile means there is nothing to delete.
        if (oldFile.isNotEmpty()) File(getExternalFilesDir(folder), oldFile).delete()
        // SSSSSS zero-pads the milliseconds to six digits, and Locale.ENGLISH keeps the digits
        // ASCII whatever the device locale.
        val fileName = prefix + SimpleDateFormat("yyyyMMdd_HHmmss_SSSSSS", Locale.ENGLISH).format(Date()) + ".jpg"
        File(getExternalFilesDir(folder), fileName).writeBytes(bytes)
        return fileName
    }

    private fun saveContact() {
        val name = contactName()
        // The name is trimmed, and an empty result stops the save with a snackbar while the form
        // stays open.
        if (name.isEmpty()) {
            AppUtils.makeWarningSnackbar(
                this,
                findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                getString(R.string.add_edit_name_required)
            ).show()
            findViewById<EditText>(ViewIds.textName).requestFocus()
            return
        }
        // Image files are written before buildContact runs, so the new file names and "Y" flags go
        // into the stored contact.
        if (thmBytes != null) {
            thumbnailFile = storeImage("thm", "t", thumbnailFile, thmBytes!!)
            wThumbnail = "Y"
        }
        if (picBytes != null) {
            pictureFile = storeImage("pic", "p", pictureFile, picBytes!!)
            wPicture = "Y"
        }
        val newContact = buildContact(name)
        val old = contact
        // For a new contact, old is null and each date is compared with the starting constant, so
        // any date that was set counts as a change.
        val isDateChanged = birthDate != (old?.birthDate ?: -9876987654321) ||
                weddingDate != (old?.weddingDate ?: -9876987654321) ||
                deathDate != (old?.deathDate ?: -9876987654321)

        val returnIntent = Intent()
        returnIntent.putExtra("IS_DATE_CHANGED", isDateChanged)
        if (addType == 2) {
            // The id is set after construction because the constructor has no id, and the update
            // finds the row by this id.
            newContact.id = contactId
            viewModel.updateContact(newContact)
            // Compares against the loaded copy using Contact's equals; new image bytes count as a
            // change even when every field is equal.
            returnIntent.putExtra("IS_DATA_CHANGED", newContact != old || thmBytes != null || picBytes != null)
            returnIntent.putExtra("CONTACT_NAME", name)
            returnIntent.putExtra("W_PIC", wPicture)
            returnIntent.putExtra("IS_PIC_EDITED", picBytes != null)
            returnIntent.putExtra("BITE_ARRAY", picBytes)
            returnIntent.putExtra("IS_THM_EDITED", thmBytes != null)
        } else {
            // The id returned by the insert is what the linking below uses.
            val newId = viewModel.addContact(newContact)
            when (addType) {
                // linkContacts sets the mother of the second id.
                3 -> viewModel.linkContacts(newId, contactId)
                // The new spouse row gets mumSeq equal to one more than
                // viewModel.countSpouses(contactId).
                4 -> viewModel.addSpouse(Spouse(newId, contactId, viewModel.countSpouses(contactId) + 1))
                5 -> viewModel.updateWChild("Y", contactId)
                // A new husband always gets mumSeq 1 on his spouse row with the existing woman.
                6 -> viewModel.addSpouse(Spouse(contactId, newId, 1))
            }
            returnIntent.putExtra("NEW_CONTACT_ID", newId)
            // The new id is sent under both NEW_CONTACT_ID and CONTACT_ID.
            returnIntent.putExtra("CONTACT_ID", newId)
            returnIntent.putExtra("WHAT_ADDED", getString(R.string.family_member_name_added, name))
        }
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Leaving an edit without saving tells the caller whether changes were dropped.
     */
    override fun onBackPressed() {
        // Only edit mode sets a result here; other modes finish with the Activity default of
        // RESULT_CANCELED and no data.
        if (addType == 2) {
            val returnIntent = Intent()
            returnIntent.putExtra(
                "IS_DATA_CHANGED",
                buildContact(contactName()) != contact || thmBytes != null || picBytes != null
            )
            setResult(RESULT_CANCELED, returnIntent)
        }
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add_edit_contact, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow follows the same path as back, so it also reports dropped edits.
            android.R.id.home -> onBackPressed()
            ViewIds.contact_save -> saveContact()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        /**
         * Distinct request codes let onActivityResult tell the three child activities' results
         * apart.
         */
        private const val DATE_REQUEST = 10
        private const val THUMBNAIL_REQUEST = 20
        private const val PICTURE_REQUEST = 30
        /**
         * These strings are sent as the CREATE_TYPE extra to CreateCroppedImage.
         */
        private const val CREATE_THUMBNAIL = "Change Contact Thumbnail"
        private const val CREATE_PICTURE = "Change Contact Picture"
    }
}
