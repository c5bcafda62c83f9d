/*
 * Shows a contact's wives in a list, records whether the adapter reports a move, and on save
 * writes each wife's list position back as a 1-based rank through WifeViewModel. Tapping a wife's
 * name opens a FamilyInfoDialog whose relative lists are built from view-model lookups as
 * "<br/>"-separated strings, sometimes after asking for READ_CONTACTS. From that dialog a phone
 * call (gated by CALL_PHONE) or an edit of the contact can start; an edit result is relayed to
 * this activity's caller and the activity then finishes. The fields contactId, phoneNumber,
 * readContactsGranted and rearranged carry state between the tap handlers, the dialog, and the
 * asynchronous permission and activity-result callbacks.
 */
package com.evveria.familytree.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.M
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ids.ViewIds
import app.family.adapter.WifeRearrangeAdapter
import app.dialog.FamilyInfoDialog
import app.dialog.HelpDialog
import app.dialog.TitleMessageOkDialog
import app.touch.SwipeOnlyCallback
import family.viewmodel.WifeViewModel
import com.evveria.familytree.R
import com.evveria.familytree.utility.AppUtils
import com.evveria.familytree.utility.LegendColors
import com.evveria.familytree.utility.TreeImageGetter
import java.io.File
import java.text.DateFormat
import java.util.Date

class RearrangeWives : AppCompatActivity() {

    /**
     * Id of the last tapped name, kept in a field because onRequestPermissionsResult and the
     * denied dialog's dismiss listener need it after the request returns.
     */
    private var contactId = 0L
    private lateinit var viewModel: WifeViewModel
    /**
     * Set only by the adapter's move listener and cleared by applyPositions; it decides between
     * saving and a toast, and whether back shows the unsaved warning.
     */
    private var rearranged = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: WifeRearrangeAdapter
    /**
     * Holds the trimmed phone of the contact most recently shown, so makeCall and the permission
     * callback dial that contact.
     */
    private var phoneNumber = ""
    /**
     * Passed into each dialog; it becomes true once the permission is held or granted and is never
     * set back to false.
     */
    private var readContactsGranted = false
    private lateinit var phoneCallListener: FamilyInfoDialog.PhoneCallListener
    private lateinit var editContactListener: FamilyInfoDialog.EditContactListener
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Builds every dialog field from the view model, with separate relative lookups for women
     * (gender "F") and for everyone else, then shows the dialog.
     */
    private fun showContactDialog(contactId: Long) {
        val contact = viewModel.loadContact(contactId)

        val name = contact.name
        val wPicture = contact.wPicture
        val pictureFile = contact.pictureFile
        val gender = contact.gender
        val motherId = contact.motherId

        // Any gender value other than "F", including empty, is shown as male.
        val genderText = if (gender == "F") getString(R.string.female_proper) else getString(R.string.male_proper)

        val shortInfo = AppUtils.formatAge(contact.birthDate, contact.deathDate)

        // Stored in the field rather than a local so a later call from the dialog dials this
        // number.
        phoneNumber = contact.phone.trim()
        val address = contact.address.trim()

        // Date of birth
        val birthDate =
            if (contact.birthDate != -9876987654321) DateFormat.getDateInstance()
                .format(Date(contact.birthDate)) else ""

        // Date of wedding
        val weddingDate =
            if (contact.weddingDate != -9876987654321) DateFormat.getDateInstance()
                .format(Date(contact.weddingDate)) else ""

        // Date of death
        val deathDate =
            if (contact.deathDate != -9876987654321) DateFormat.getDateInstance()
                .format(Date(contact.deathDate)) else ""

        val notes = contact.notes.trim()

        // Strings a branch does not fill reach the dialog empty, e.g. wifeNames for a woman and
        // hubbyName for a man.
        var wifeNames = ""
        var hubbyName = ""
        var sonNames = ""
        var dauNames = ""
        var mumName = ""
        var dadName = ""
        var broNames = ""
        var sisNames = ""

        if (gender == "F") {
            // sons
            sonNames = viewModel.loadSonNames(contactId).joinToString("") { item -> "$item<br/>" }
            // dropLast removes the final five-character "<br/>": ["A","B"] gives "A<br/>B<br/>"
            // and then "A<br/>B"; an empty list stays "".
            sonNames = sonNames.dropLast("<br/>".length)

            // daughters
            dauNames = viewModel.loadDaughterNames(contactId).joinToString("") { item -> "$item<br/>" }
            dauNames = dauNames.dropLast("<br/>".length)

            // Only the first husband's name is shown.
            val hubbyIds = viewModel.loadHusbandIds(contactId)
            // With no husband ids the husband name stays empty.
            if (hubbyIds.isNotEmpty()) {
                hubbyName = viewModel.loadContactName(hubbyIds[0])
            }

            // A motherId of 0 skips the parent and sibling lookups, so those fields stay empty.
            if (motherId != 0L) {
                mumName = viewModel.loadContactName(motherId)
                // The father is not stored on the contact; his id comes from the husbands recorded
                // for the mother.
                val dadIds = viewModel.loadFatherIds(motherId)
                if (dadIds.isNotEmpty()) {
                    // Only the first husband of the mother is used for dadName.
                    dadName = viewModel.loadContactName(dadIds[0])
                }
                // Brothers and sisters are found only through the shared mother, with the
                // contact's own id also passed in.
                broNames = viewModel.loadBrotherNames(motherId, contactId).joinToString("") { item -> "$item<br/>" }
                broNames = broNames.dropLast("<br/>".length)

                sisNames = viewModel.loadSisterNames(motherId, contactId).joinToString("") { item -> "$item<br/>" }
                sisNames = sisNames.dropLast("<br/>".length)

            }
        } else {
            // wives
            val wifeIds = viewModel.loadWifeIds(contactId)
            // Legend colors are used only when there are two or more wives and at least one of
            // them has children. return@forEach ends only the current iteration, so the remaining
            // wives are still checked; the flag never turns false again.
            var showColors = false
            if (wifeIds.size > 1) {
                wifeIds.forEach { wifeId ->
                    if (viewModel.countChildren(wifeId) > 0) {
                        showColors = true
                        return@forEach
                    }
                }
            }

            if (wifeIds.isNotEmpty()) {
                // index advances once per wife, so the first wife gets color 0, the second color
                // 1, and so on.
                var index = 0
                // Each wife's color is picked by her position, and formatList is given the same
                // position, so a wife's name, sons and daughters share one color.
                wifeIds.forEach { wifeId ->
                    wifeNames += if (showColors)
                        "${LegendColors.getColors()[index++]} ${viewModel.loadContactName(wifeId)}<br/>"
                    else
                        "${viewModel.loadContactName(wifeId)}<br/>"
                }
                // Removes the separator after the last wife's name.
                wifeNames = wifeNames.dropLast("<br/>".length)

                // sons
                var i = 0
                // With colors on, wife 0 with sons [A], wife 1 with none and wife 2 with sons [B]
                // give "c0 A<br/>c2 B<br/>", where cN is that color entry.
                wifeIds.forEach { wifeId ->
                    sonNames += formatList(i++, viewModel.loadSonNames(wifeId), showColors)
                }
                // Wives without sons add nothing, so only the separator after the last listed
                // son is removed.
                sonNames = sonNames.dropLast("<br/>".length)

                // daughters
                i = 0
                wifeIds.forEach { wifeId ->
                    dauNames += formatList(i++, viewModel.loadDaughterNames(wifeId), showColors)
                }
                // Same trailing-separator removal as for sons.
                dauNames = dauNames.dropLast("<br/>".length)

            }

            // Parents and siblings are looked up the same way as in the female branch.
            if (motherId != 0L) {
                mumName = viewModel.loadContactName(motherId)
                val dadIds = viewModel.loadFatherIds(motherId)
                if (dadIds.isNotEmpty()) {
                    dadName = viewModel.loadContactName(dadIds[0])
                }
                broNames = viewModel.loadBrotherNames(motherId, contactId).joinToString("") { item -> "$item<br/>" }
                broNames = broNames.dropLast("<br/>".length)

                sisNames = viewModel.loadSisterNames(motherId, contactId).joinToString("") { item -> "$item<br/>" }
                sisNames = sisNames.dropLast("<br/>".length)
            }
        }

        // phoneCallListener and editContactListener are lateinit but assigned in onCreate, before
        // any name tap can lead here.
        val dialog = FamilyInfoDialog(
            this, readContactsGranted, contactId,
            name, wPicture, pictureFile, genderText, shortInfo, phoneNumber, address,
            birthDate, weddingDate, deathDate, wifeNames, hubbyName, sonNames,
            dauNames, mumName, dadName, broNames, sisNames, notes,
            phoneCallListener, editContactListener
        )
        dialog.show()
    }

    /**
     * Concatenates every item with a trailing "<br/>", prefixed by color entry i when showColors
     * is set; an empty list yields "", and callers drop the final separator.
     */
    private fun formatList(i: Int, items: List<String>, showColors: Boolean) =
        items.fold("") { acc, item ->
            acc + (if (showColors) "${LegendColors.getColors()[i]} $item<br/>" else "$item<br/>")
        }

    /**
     * On API 23+ without CALL_PHONE it only requests the permission and returns;
     * onRequestPermissionsResult places the call if it is granted. Below 23 the call starts at
     * once.
     */
    private fun makeCall() {
        if (SDK_INT >= M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CALL_PHONE),
                    MAKE_CALL_PERMISSION
                )
                return
            } else {
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber")))
            }
        } else {
            startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber")))
        }
    }

    /**
     * Reached only when AppUtils reports WhatsApp installed. If the permission is missing, the
     * dialog appears later from onRequestPermissionsResult; otherwise the flag is set and the
     * dialog opens now.
     */
    private fun loadContactWithPermission() {
        if (SDK_INT >= M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PERMISSION_GRANTED) {
            // checkSelfPermission we don't have permission yet so pop up request
            // permission dialog
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_CONTACTS),
                LOAD_CONTACT_PERMISSION
            )
        } else {
            readContactsGranted = true
            showContactDialog(contactId)
        }
    }

    /**
     * However this dialog is closed, its dismiss listener opens the contact dialog, leaving
     * readContactsGranted unchanged.
     */
    private fun showPermissionDeniedDialog() {
        val title = getString(R.string.permission_denied)
        val message = getString(R.string.read_contacts_permission_denied)
        val dialog = TitleMessageOkDialog(this, title, message, DialogDismissListener())
        dialog.setOnDismissListener { showContactDialog(contactId) }

        dialog.show()
    }

    /**
     * The activity finishes in both cases; without a rearrangement no result is set, so the caller
     * gets Android's default RESULT_CANCELED.
     */
    private fun saveAndFinish() {
        if (rearranged) {
            applyPositions()
            setResult(RESULT_OK, Intent())
        } else {
            val message = getString(R.string.no_wife_rearrangement_made)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
        finish()
    }

    /**
     * Ranks follow adapter order from 1: if the list now reads C, A, B, then C gets rank 1, A rank
     * 2 and B rank 3. The flag is cleared afterwards.
     */
    private fun applyPositions() {
        for (i in 0 until adapter.itemCount) {
            val wifeId = adapter.getWifeId(i)
            val rank = i + 1
            viewModel.updateRank(wifeId, rank)
        }
        rearranged = false
    }

    /**
     * Handles only the edit request started from the dialog. It copies selected extras from the
     * edit screen into a new result for this activity's caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, returnData: Intent?) {
        super.onActivityResult(requestCode, resultCode, returnData)

        // only handle the editContact returns
        if (requestCode == EDIT_CONTACT_REQUEST) {
            if (resultCode == RESULT_OK && returnData != null) {
                val returnIntent = Intent()

                // Indicating that we came from the edit contact activity
                returnIntent.putExtra("IS_FROM_EDIT_CONTACT", true)

                // Editing this contact
                returnIntent.putExtra("DELETE_OR_EDIT", "editContact")

                // Returning wPicture
                returnIntent.putExtra(
                    "W_PIC",
                    returnData.getStringExtra("W_PIC")
                )

                // Returning if data has been changed
                returnIntent.putExtra(
                    "IS_DATA_CHANGED",
                    returnData.getBooleanExtra("IS_DATA_CHANGED", false)
                )

                // Returning contact name
                returnIntent.putExtra(
                    "CONTACT_NAME",
                    returnData.getStringExtra("CONTACT_NAME")
                )

                // Was picture edited
                val isPicEdited = returnData.getBooleanExtra("IS_PIC_EDITED", false)
                // The picture bytes are forwarded only when the picture was edited; the key names
                // must match the ones the edit screen writes.
                returnIntent.putExtra("IS_PIC_EDITED", isPicEdited)
                if (isPicEdited) {
                    // Updating so return byteArray otherwise no need to
                    returnIntent.putExtra(
                        "BITE_ARRAY",
                        returnData.getByteArrayExtra("BITE_ARRAY")
                    )
                }

                // Was thumbnail edited
                val isThmEdited = returnData.getBooleanExtra("IS_THM_EDITED", false)
                returnIntent.putExtra("IS_THM_EDITED", isThmEdited)

                setResult(RESULT_OK, returnIntent)
            } else {
                // A cancelled edit that still returned data forwards only the data-changed flag.
                if (resultCode == RESULT_CANCELED && returnData != null) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("IS_FROM_EDIT_CONTACT", true)
                    returnIntent.putExtra("DELETE_OR_EDIT", "editContact")
                    returnIntent.putExtra(
                        "IS_DATA_CHANGED",
                        returnData.getBooleanExtra("IS_DATA_CHANGED", false)
                    )

                    setResult(RESULT_CANCELED, returnIntent)
                }
            }
            // Finishes for every result of the edit request, including a cancel with no data, in
            // which case no result is set.
            finish()
        }
    }

    /**
     * Only warns; the new order is dropped because applyPositions is not called.
     */
    override fun onBackPressed() {
        if (rearranged) {
            val message =
                getString(R.string.wife_rearrangement_not_saved)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rearrange_wives)

        // The title is cleared first and set in the posted block, which runs after the toolbar has
        // been set as the action bar.
        findViewById<Toolbar>(ViewIds.toolbar).title = ""
        setSupportActionBar(findViewById(ViewIds.toolbar))
        findViewById<Toolbar>(ViewIds.toolbar).post {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.title = getString(R.string.rearrange_wives)
        }

        viewModel = ViewModelProviders.of(this).get(WifeViewModel::class.java)

        // The launching intent must carry extras; a missing CONTACT_ID reads as 0.
        val bundle = intent.extras!!

        val from_id = bundle.getLong("CONTACT_ID")
        val fromContact = viewModel.loadContact(from_id)
        val labelText = getString(R.string.for_space) + fromContact.name
        findViewById<TextView>(ViewIds.forContact).text = labelText

        // Picture
        val wPicture = fromContact.wPicture
        val pictureFile = fromContact.pictureFile

        // A picture is loaded only when the flag is "Y", from the file named pictureFile in the
        // app's external "pic" directory.
        if (wPicture == "Y") {
            val dir = File(getExternalFilesDir("pic")!!.absolutePath)
            val myPicFile = File(dir, pictureFile)
            if (myPicFile.exists()) {
                try {
                    findViewById<ImageView>(ViewIds.contactPicView).setImageURI(
                        Uri.fromFile(
                            myPicFile
                        )
                    )
                } catch (e: Exception) {
                    // picture could not be shown, leave the view as it is
                }
            } else {
                // If the file is missing, the image is cleared.
                findViewById<ImageView>(ViewIds.contactPicView).setImageURI(null)
            }
        }

        // The adapter calls this on a move; only the flag changes, and ranks are written on save.
        val wifeMoveListener = object : WifeRearrangeAdapter.WifeMoveListener {
            override fun onWifeMove() {
                rearranged = true
            }
        }

        // The tapped id goes into the activity field first, so the permission path can read it.
        // Without WhatsApp the dialog opens with no permission request and readContactsGranted
        // stays as it was.
        val contactNameListener = object : WifeRearrangeAdapter.ContactNameClickListener {
            override fun onContactNameClick(contactId: Long) {
                this@RearrangeWives.contactId = contactId
                if (AppUtils.isWhatsAppInstalled(this@RearrangeWives))
                    loadContactWithPermission()
                else
                    showContactDialog(this@RearrangeWives.contactId)
            }
        }

        phoneCallListener = object : FamilyInfoDialog.PhoneCallListener {
            override fun onPhoneCall(hpNumber: String) {
                makeCall()
            }
        }

        // Opens AddEditContact with ADD_TYPE 2 and the contact id; the result comes back in
        // onActivityResult under EDIT_CONTACT_REQUEST.
        editContactListener = object : FamilyInfoDialog.EditContactListener {
            override fun onEditContact(contactId: Long) {
                val addEditContact = Intent(this@RearrangeWives, AddEditContact::class.java)
                addEditContact.putExtra("ADD_TYPE", 2)
                addEditContact.putExtra("CONTACT_ID", contactId)
                startActivityForResult(addEditContact, EDIT_CONTACT_REQUEST)
            }
        }

        // The help text is HTML turned into a Spanned, with images resolved by TreeImageGetter.
        val topImage = findViewById<ImageView>(ViewIds.info_member_selection)
        topImage.setOnClickListener {
            val spanned =
                AppUtils.htmlToSpanned(
                    getString(R.string.rearrange_wives_help),
                    TreeImageGetter(this)
                )
            HelpDialog(this, spanned).show()
        }

        recyclerView = findViewById(R.id.recyclerView)
        adapter = WifeRearrangeAdapter(this, contactNameListener, wifeMoveListener)

        // The touch helper's callback is built around the adapter.
        val swipeOnlyCallback = SwipeOnlyCallback(adapter)
        itemTouchHelper = ItemTouchHelper(swipeOnlyCallback)
        itemTouchHelper?.attachToRecyclerView(recyclerView)

        // Wives are loaded once; this order is the starting order that applyPositions later reads
        // back.
        val wives = viewModel.loadWives(from_id)

        adapter.setWives(wives)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_rearrange_wives, menu)
        return true
    }

    /**
     * Returns true for every item, even after passing unknown ones to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.contact_save -> saveAndFinish()
            android.R.id.home -> onBackPressed()
            else -> super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Finishes the call or contact-dialog flows that were waiting on a permission request.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            MAKE_CALL_PERMISSION -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED)) {
                    // permission granted
                    if (SDK_INT >= M) {
                        // Checked again before ACTION_CALL; the number is the one from the dialog
                        // last shown.
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PERMISSION_GRANTED) {
                            startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber")))
                        }
                    }
                }
            }
            // If granted but the check still fails, or denied below API 23, nothing is shown. If
            // denied with a rationale to show, the denied dialog opens the contact dialog on
            // dismiss. If denied without one, the contact dialog opens at once without the
            // permission.
            LOAD_CONTACT_PERMISSION -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED)) {
                    // permission granted
                    if (SDK_INT < M || checkSelfPermission(Manifest.permission.READ_CONTACTS) != PERMISSION_GRANTED) {
                        return
                    }
                    readContactsGranted = true
                } else {
                    // permission denied
                    if (SDK_INT < M) {
                        return
                    }
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        showPermissionDeniedDialog()
                        return
                    }
                }
                showContactDialog(this.contactId)
            }
        }
    }

    // The ok option needs no handling; the dismiss listener shows the contact dialog
    private class DialogDismissListener : TitleMessageOkDialog.OnDialogTitleMessageOkEventListener {
        /**
         * Empty because the dismiss listener set in showPermissionDeniedDialog does the follow-up
         * work.
         */
        override fun onOptionSelected(option: Int) {}
    }

    companion object {
        /**
         * The request codes are distinct, so each callback can tell its request from the others.
         */
        private const val MAKE_CALL_PERMISSION = 20
        private const val EDIT_CONTACT_REQUEST = 30
        private const val LOAD_CONTACT_PERMISSION = 40
    }
}
