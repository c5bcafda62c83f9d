/*
 * Lets the user pick existing family members to attach to one contact as mother, wife, children or
 * husband, chosen by the ADD_TYPE extra. onCreate reads CONTACT_ID and ADD_TYPE, has
 * loadAvailableContacts build a candidate list from RelationViewModel and remove relatives it
 * excludes, then shows the list in a MemberSelectionAdapter with a search filter in the toolbar.
 * The confirm button runs confirmSelection, which writes a relation or spouse row through the view
 * model and finishes with a result intent for the caller. Tapping a name opens a FamilyInfoDialog
 * built by showContactDetails, sometimes after a READ_CONTACTS request. The dialog's call and edit
 * buttons lead to a CALL_PHONE request or to AddEditContact, whose result is passed on and also
 * finishes this screen.
 */
package com.evveria.familytree.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evveria.familytree.R
import com.evveria.familytree.utility.AppUtils
import com.evveria.familytree.utility.LegendColors
import com.evveria.familytree.utility.TreeImageGetter
import com.google.android.gms.ads.AdView

import app.ui.ids.ViewIds
import app.family.adapter.MemberSelectionAdapter
import app.dialog.FamilyInfoDialog
import app.dialog.HelpDialog
import app.dialog.TitleMessageOkDialog
import app.family.model.ContactSelection
import app.family.model.Spouse
import family.viewmodel.RelationViewModel

import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class MemberSelection : AppCompatActivity() {

    /**
     * Assigned in onCreate before any load, so every other method here depends on onCreate having
     * run first.
     */
    private lateinit var viewModel: RelationViewModel
    /**
     * The contact the picked members are attached to, read from the CONTACT_ID extra; it stays 0
     * until onCreate sets it.
     */
    private var contactId: Long = 0
    /**
     * Read from ADD_TYPE. The values 8, 9, 10 and 11 choose the mother, wife, children and husband
     * branches in loadAvailableContacts, in the onCreate title and in confirmSelection.
     */
    private var addType = -1
    /**
     * Overwritten by showContactDetails with the trimmed phone of the member last shown.
     * makePhoneCall and the code-20 permission result dial whatever it holds at that moment.
     */
    private var phoneNumber: String = ""
    private var contactName: String = ""
    /**
     * Shown in place of contactName in the forContactName text while the search view has focus.
     */
    private var dialogTitle: String = ""

    /**
     * The full candidate list after exclusions. Search filters build new lists from it, so the
     * adapter may show a subset while this list keeps every candidate.
     */
    private lateinit var availableContacts: MutableList<ContactSelection>
    /**
     * Assigned only in confirmSelection, to the adapter entries whose selected flag is "Y".
     * addMother, addWife and addHusband read only its first entry.
     */
    private lateinit var selectedContacts: MutableList<ContactSelection>
    private lateinit var adapter: MemberSelectionAdapter
    /**
     * Keeps the tapped member's id across the asynchronous READ_CONTACTS request, so the dialog
     * can open for that member once the answer arrives.
     */
    private var pendingContactId: Long = 0
    /**
     * Passed to FamilyInfoDialog. It is set true when READ_CONTACTS is granted or not needed, and
     * nothing here sets it back to false.
     */
    private var contactsPermissionGranted = false
    private lateinit var phoneCallListener: FamilyInfoDialog.PhoneCallListener
    private lateinit var editContactListener: FamilyInfoDialog.EditContactListener

    /**
     * Loads one member and builds every text FamilyInfoDialog shows: dates, parents, spouses,
     * children and siblings, with multi-line values joined by "<br/>". It also stores the member's
     * phone in phoneNumber, which the dialog's call button later dials.
     */
    private fun showContactDetails(memberId: Long) {
        val contact = viewModel.loadContact(memberId)
        val wPicture = contact.wPicture
        val fileName = contact.pictureFile
        val name = contact.name
        val gender = contact.gender
        val motherId = contact.motherId
        // Any gender other than "F", including an empty one, is shown as male.
        val genderText = if (gender == "F") getString(R.string.female_proper)
                       else getString(R.string.male_proper)
        val age = AppUtils.formatAge(contact.birthDate, contact.deathDate)
        phoneNumber = contact.phone.trim()
        val address = contact.address.trim()
        // A date equal to -9876987654321 becomes "". Any other value is formatted with the
        // default-locale DateFormat.
        val birthDate = if (contact.birthDate != -9876987654321) {
            DateFormat.getDateInstance().format(Date(contact.birthDate))
        } else ""
        val weddingDate = if (contact.weddingDate != -9876987654321) {
            DateFormat.getDateInstance().format(Date(contact.weddingDate))
        } else ""
        val deathDate = if (contact.deathDate != -9876987654321) {
            DateFormat.getDateInstance().format(Date(contact.deathDate))
        } else ""
        val notes = contact.notes.trim()
        var mumName = ""
        var hubbyName = ""
        var dadName = ""
        var sonNames = ""
        var dauNames = ""
        var wifeNames = ""
        // When gender is "F", the notes come from her first husband, her sons and her daughters.
        // Otherwise they come from the wives, with legend prefixes.
        if (gender == "F") {
            // Only the name of the first husband id is shown, even when several are returned.
            val hubbyIds = viewModel.loadHusbandIds(memberId)
            if (hubbyIds.isNotEmpty()) {
                hubbyName = viewModel.loadContactName(hubbyIds[0])
            }
            val sons = viewModel.loadSonNames(memberId)
            if (sons.isNotEmpty()) {
                var sonData = ""
                for (line in sons) { sonData += line + "<br/>" }
                // Each line gets "<br/>" added, and the substring cuts the last 5 characters,
                // which is exactly one "<br/>". For example, ["Ann","Bob"] gives
                // "Ann<br/>Bob<br/>", which becomes "Ann<br/>Bob". The isNotEmpty guard keeps the
                // length at 5 or more.
                sonNames = sonData.substring(0, sonData.length - 5)
            }
            val daughters = viewModel.loadDaughterNames(memberId)
            if (daughters.isNotEmpty()) {
                var daughterData = ""
                for (line in daughters) { daughterData += line + "<br/>" }
                dauNames = daughterData.substring(0, daughterData.length - 5)
            }
        } else {
            val wifeIds = viewModel.loadWifeIds(memberId)
            // Lines get a legend prefix when there are several wives and one has children
            var showColors = false
            // A man with exactly one wife never gets prefixes, even when she has children.
            if (wifeIds.size > 1) {
                for (wifeId in wifeIds) {
                    if (viewModel.countChildren(wifeId) > 0) showColors = true
                }
            }
            if (wifeIds.isNotEmpty()) {
                var wives = ""
                var j = 0
                for (wifeId in wifeIds) {
                    if (showColors) {
                        // j advances once per wife, so LegendColors.getColors() must hold at
                        // least wifeIds.size entries.
                        wives = wives + LegendColors.getColors()[j] + ' ' +
                                viewModel.loadContactName(wifeId) + "<br/>"
                        j++
                    } else {
                        wives = wives + viewModel.loadContactName(wifeId) + "<br/>"
                    }
                }
                // wifeIds is not empty here, so wives holds at least one "<br/>" and the cut of 5
                // characters cannot go below zero.
                wifeNames = wives.substring(0, wives.length - 5)

                sonNames = ""
                // index advances for every wife, even one with no sons. This keeps each wife
                // on the same legend entry in the notes, sons and daughters.
                var index = 0
                for (wifeId in wifeIds) {
                    // Sons are looked up by each wife's id, not by memberId, so the children are
                    // grouped per mother.
                    val sons = viewModel.loadSonNames(wifeId)
                    if (sons.isNotEmpty()) {
                        sonNames += formatRelationLines(index, sons, showColors)
                    }
                    index++
                }
                if (sonNames.isNotEmpty()) {
                    // formatRelationLines leaves a trailing "<br/>" after each wife's block.
                    // Only the final one is cut here, so the blocks stay separated.
                    sonNames = sonNames.substring(0, sonNames.length - 5)
                }

                index = 0
                dauNames = ""
                for (wifeId in wifeIds) {
                    val daughters = viewModel.loadDaughterNames(wifeId)
                    if (daughters.isNotEmpty()) {
                        dauNames += formatRelationLines(index, daughters, showColors)
                    }
                    index++
                }
                if (dauNames.isNotEmpty()) {
                    dauNames = dauNames.substring(0, dauNames.length - 5)
                }
            }
        }
        var broNames = ""
        var sisNames = ""
        // When motherId is 0, the mother, father, brother and sister fields all stay "".
        if (motherId != 0L) {
            mumName = viewModel.loadContactName(motherId)
            // The father is taken from the mother's side: loadFatherIds is called with motherId,
            // not memberId.
            val dadIds = viewModel.loadFatherIds(motherId)
            // Only the first husband of the mother is used.
            if (dadIds.isNotEmpty()) { dadName = viewModel.loadContactName(dadIds[0]) }
            // Siblings are loaded from the mother's children, with memberId passed as well.
            val brothers = viewModel.loadBrotherNames(motherId, memberId)
            if (brothers.isNotEmpty()) {
                var data = ""
                for (line in brothers) { data += line + "<br/>" }
                broNames = data.substring(0, data.length - 5)
            }
            val sisters = viewModel.loadSisterNames(motherId, memberId)
            if (sisters.isNotEmpty()) {
                var data = ""
                for (line in sisters) { data += line + "<br/>" }
                sisNames = data.substring(0, data.length - 5)
            }
        }
        // The two listeners built in onCreate are passed in, so the dialog's call and edit actions
        // run makePhoneCall and start AddEditContact here.
        val dialog = FamilyInfoDialog(this, contactsPermissionGranted, memberId, name,
                wPicture, fileName, genderText, age, phoneNumber, address, birthDate,
                weddingDate, deathDate, wifeNames, hubbyName, sonNames, dauNames,
                mumName, dadName, broNames, sisNames, notes,
                phoneCallListener, editContactListener)
        dialog.show()
    }

    /**
     * index is the wife's position in wifeIds, not a line count. Every line of one wife
     * therefore shares one legend prefix. An empty list returns "".
     */
    private fun formatRelationLines(index: Int, lines: List<String>, hasMultiple: Boolean): String {
        var result = ""
        if (lines.isNotEmpty()) {
            for (line in lines) {
                // With index 1, ["Tom","Sam"] and hasMultiple true, the result is colors[1] + "
                // Tom<br/>" + colors[1] + " Sam<br/>". Every block ends in "<br/>", which
                // showContactDetails trims only once at the end.
                result += if (hasMultiple) {
                    LegendColors.getColors()[index] + ' ' + line + "<br/>"
                } else {
                    line + "<br/>"
                }
            }
        }
        return result
    }

    /**
     * On API 23 and above, if CALL_PHONE is not yet granted, the method requests it with code 20
     * and returns, and onRequestPermissionsResult places the call if the user grants it. Below API
     * 23 it dials at once. The number always comes from the phoneNumber field.
     */
    private fun makePhoneCall() {
        val intent: Intent
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            val whatsAppPermission = Manifest.permission.CALL_PHONE
            if (checkSelfPermission(whatsAppPermission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(whatsAppPermission), 20)
                return
            }
            intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
        } else {
            intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
        }
        startActivity(intent)
    }

    /**
     * Request codes 20 and 40 match the calls in makePhoneCall and requestContactsPermission. Any
     * other code is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            20 -> {
                // ACTION_CALL needs CALL_PHONE, so the permission is checked again before the call
                // starts, even after a granted result.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        android.os.Build.VERSION.SDK_INT >= 23 &&
                        checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    val phoneCallIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
                    startActivity(phoneCallIntent)
                }
            }
            40 -> {
                // If the permission is granted, the flag is set and the dialog opens. If it is
                // denied on API 23 and above, either the denied dialog appears, whose dismiss then
                // opens the details, or the code falls through to showContactDetails with the flag
                // unchanged. Below API 23 a denial returns with no dialog.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If the re-check fails after a granted result, the method returns and no
                    // dialog opens.
                    if (android.os.Build.VERSION.SDK_INT < 23 ||
                            checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                    contactsPermissionGranted = true
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                            showPermissionDeniedDialog()
                            return
                        }
                    } else {
                        return
                    }
                }
                showContactDetails(pendingContactId)
            }
        }
    }

    /**
     * Below API 23, or when READ_CONTACTS is already held, the flag is set and the dialog opens at
     * once. Otherwise the dialog waits for the code-40 result.
     */
    private fun requestContactsPermission() {
        val whatsAppPermission = Manifest.permission.READ_CONTACTS
        val needsPermission = android.os.Build.VERSION.SDK_INT >= 23 &&
                              checkSelfPermission(whatsAppPermission) != PackageManager.PERMISSION_GRANTED
        if (needsPermission) {
            ActivityCompat.requestPermissions(this, arrayOf(whatsAppPermission), 40)
        } else {
            contactsPermissionGranted = true
            showContactDetails(pendingContactId)
        }
    }

    /**
     * PermissionDeniedCallback does nothing, so the member dialog opens only through the dismiss
     * listener. contactsPermissionGranted is not changed on this path.
     */
    private fun showPermissionDeniedDialog() {
        val dialog = TitleMessageOkDialog(this, getString(R.string.permission_denied),
                getString(R.string.read_contacts_permission_denied), PermissionDeniedCallback())
        dialog.setOnDismissListener { showContactDetails(pendingContactId) }
        dialog.show()
    }

    /**
     * Attaches contactId as the next child of the selected mother. The cycle is her current child
     * count plus 1, so a mother with 2 children gets this contact as number 3. The mother's id
     * goes back as MUM_ID.
     */
    private fun addMother() {
        val mumId = selectedContacts[0].id
        val cycle = viewModel.countChildren(mumId) + 1
        viewModel.addRelation(mumId, cycle, contactId)
        viewModel.updateWChild("Y", mumId)

        val mumIntent = Intent()
        mumIntent.putExtra("MUM_ID", mumId)
        setResult(Activity.RESULT_OK, mumIntent)
        finish()
    }

    /**
     * The cycle here counts contactId's spouses. Spouse gets the selected contact first and
     * contactId second. addHusband uses the opposite order and counts the selected contact's
     * spouses instead.
     */
    private fun addWife() {
        val wifeId = selectedContacts[0].id
        // A contact who already has one spouse gets cycle 2 for the new wife.
        val cycle = viewModel.countSpouses(contactId) + 1
        val spouseObj = Spouse(wifeId, contactId, cycle)
        viewModel.addSpouse(spouseObj)

        val mumWifeIntent = Intent()
        mumWifeIntent.putExtra("MUM_ID", wifeId)
        mumWifeIntent.putExtra("WIFE_CYCLE_NUM", cycle)
        setResult(Activity.RESULT_OK, mumWifeIntent)
        finish()
    }

    /**
     * serial starts at the current child count and goes up before each insert, so new children
     * follow the existing ones. With 3 existing children and 2 picked, the new rows get 4 and 5.
     */
    private fun addChildrenToFamily() {
        var familyMember = ""
        val cycle = viewModel.countChildren(contactId)
        var serial = cycle
        var count = 0
        for (member in selectedContacts) {
            // selectedContacts already holds only "Y" entries, so count ends up equal to its size.
            if (member.selected == "Y") {
                count++
                familyMember = member.name
                serial++
                viewModel.addRelation(contactId, serial, member.id)
            }
        }
        // updateWChild is called for contactId even when no entry was added.
        viewModel.updateWChild("Y", contactId)

        val hubbyWifeIntent = Intent()
        // With exactly one child added the message names that child. Any other count uses the
        // message with the number.
        hubbyWifeIntent.putExtra("WHAT_ADDED", if (count == 1) getString(R.string.family_member_name_added, familyMember)
              else getString(R.string.num_child_added_to_family_unit, count))
        setResult(Activity.RESULT_OK, hubbyWifeIntent)
        finish()
    }

    /**
     * Only WIFE_CYCLE_NUM goes back to the caller here, while addWife also returns
     * MUM_ID.
     */
    private fun addHusband() {
        val hubbyId = selectedContacts[0].id
        // The husband's own spouse count sets the cycle: a man with 2 spouses gets cycle 3 for
        // this wife.
        val cycle = viewModel.countSpouses(hubbyId) + 1
        val spouseObj = Spouse(contactId, hubbyId, cycle)
        viewModel.addSpouse(spouseObj)

        val wifeIntent = Intent()
        wifeIntent.putExtra("WIFE_CYCLE_NUM", cycle)
        setResult(Activity.RESULT_OK, wifeIntent)
        finish()
    }

    /**
     * An empty candidate list and an empty pick each show an info snackbar and leave the screen
     * open. Only a non-empty pick reaches one of the add methods.
     */
    private fun confirmSelection() {
        if (availableContacts.isEmpty()) {
            val coordinatorLayout = ViewIds.coordinatorLayout
            val coordinatorView = findViewById<CoordinatorLayout>(coordinatorLayout)
            val message = getString(R.string.no_contact_for_selection)
            val snackBar = AppUtils.makeInfoSnackbar(this, coordinatorView, message)
            snackBar.show()
        } else {
            // adapter.getContacts() may hold a search-filtered list. The search filter always
            // keeps "Y" entries, so earlier picks are still found here.
            selectedContacts = adapter.getContacts().filter { it.selected == "Y" }.toMutableList()
            val noContactSelected = selectedContacts.isEmpty()
            if (noContactSelected) {
                val coordinatorLayout = ViewIds.coordinatorLayout
                val coordinatorView = findViewById<CoordinatorLayout>(coordinatorLayout)
                val message = getString(R.string.click_thumbnail_to_select_contact)
                val snackBar = AppUtils.makeInfoSnackbar(this, coordinatorView, message)
                snackBar.show()
            } else {
                // Any addType other than 8 to 11 does nothing, and the activity stays open.
                when (addType) {
                    8 -> addMother()
                    9 -> addWife()
                    10 -> addChildrenToFamily()
                    11 -> addHusband()
                    else -> {}
                }
            }
        }
    }

    /**
     * Code 30 is the AddEditContact request started by editContactListener. finish() runs for
     * every result on that code, so an edit always closes this screen as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            30 -> {
                // On OK, the edit extras are copied into a new result. BITE_ARRAY is copied only
                // when IS_PIC_EDITED is true.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("W_PIC", data.getStringExtra("W_PIC"))
                    returnIntent.putExtra("IS_FROM_EDIT_CONTACT", true)
                    returnIntent.putExtra("DELETE_OR_EDIT", "editContact")
                    returnIntent.putExtra("IS_DATA_CHANGED", data.getBooleanExtra("IS_DATA_CHANGED", false))
                    returnIntent.putExtra("CONTACT_NAME", data.getStringExtra("CONTACT_NAME"))
                    val isPicEdited = data.getBooleanExtra("IS_PIC_EDITED", false)
                    returnIntent.putExtra("IS_PIC_EDITED", isPicEdited)
                    if (isPicEdited) { returnIntent.putExtra("BITE_ARRAY", data.getByteArrayExtra("BITE_ARRAY")) }
                    returnIntent.putExtra("IS_THM_EDITED", data.getBooleanExtra("IS_THM_EDITED", false))
                    setResult(Activity.RESULT_OK, returnIntent)
                } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("IS_FROM_EDIT_CONTACT", true)
                    returnIntent.putExtra("DELETE_OR_EDIT", "editContact")
                    returnIntent.putExtra("IS_DATA_CHANGED", data.getBooleanExtra("IS_DATA_CHANGED", false))
                    setResult(Activity.RESULT_CANCELED, returnIntent)
                }
                finish()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED, Intent())
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.member_selection)
        val adView = findViewById<AdView>(ViewIds.adView)
        AppUtils.loadAd(this, adView)

        viewModel = ViewModelProviders.of(this).get(RelationViewModel::class.java)
        // The extras bundle must be present, because the !! throws without it. contactId and
        // addType are set before anything reads them.
        contactId = intent.extras!!.getLong("CONTACT_ID")
        val contactData = viewModel.loadContact(contactId)
        addType = intent.extras!!.getInt("ADD_TYPE")
        // The same bundle goes to loadAvailableContacts, which reads DAD_ID from it for addType
        // 10.
        val transactionData = intent.extras!!
        phoneCallListener = object : FamilyInfoDialog.PhoneCallListener {
            // The hpNumber argument is not used. makePhoneCall dials the phoneNumber field.
            override fun onPhoneCall(hpNumber: String) { makePhoneCall() }
        }
        editContactListener = object : FamilyInfoDialog.EditContactListener {
            override fun onEditContact(currentContactId: Long) {
                val editIntent = Intent(this@MemberSelection, AddEditContact::class.java)
                // ADD_TYPE 2 and request code 30 are sent here, and code 30 is the one
                // onActivityResult handles.
                editIntent.putExtra("ADD_TYPE", 2)
                editIntent.putExtra("CONTACT_ID", currentContactId)
                startActivityForResult(editIntent, 30)
            }
        }

        // This must run before the adapter is created below, because it is the only place
        // availableContacts is assigned.
        loadAvailableContacts(transactionData)

        var activityTitle = ""
        when (addType) {
            8 -> activityTitle = getString(R.string.select_mum)
            9 -> activityTitle = getString(R.string.select_wife)
            10 -> activityTitle = getString(R.string.select_children)
            11 -> activityTitle = getString(R.string.select_hubby)
        }
        val actionBar = findViewById<Toolbar>(ViewIds.activityToolBar)
        actionBar.title = ""
        this.setSupportActionBar(actionBar)
        // The toolbar's own title is blanked. The real title and the up arrow are set in a posted
        // runnable after setSupportActionBar has run.
        actionBar.post(Runnable {
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
            if (supportActionBar != null) {
                supportActionBar!!.setTitle(activityTitle)
            }
        })

        contactName = getString(R.string.for_space) + contactData.name
        dialogTitle = "$activityTitle ${getString(R.string.for_space)}${contactData.name}"
        val contactTextView = findViewById<TextView>(ViewIds.forContactName)
        contactTextView.text = contactName
        val wPicture = contactData.wPicture
        val fileName = contactData.pictureFile
        // The picture is loaded only when wPicture is "Y" and the file exists in the external
        // "pic" directory. A missing file clears the image. Errors from setImageURI are ignored.
        if (wPicture == "Y") {
            val treesImages = File(this.getExternalFilesDir("pic")!!.absolutePath, fileName)
            if (treesImages.exists()) {
                try {
                    val imageView = findViewById<ImageView>(ViewIds.contactPicView)
                    imageView.setImageURI(Uri.fromFile(treesImages))
                } catch (ex: Exception) {
                }
            } else {
                findViewById<ImageView>(ViewIds.contactPicView).setImageURI(null)
            }
        }

        val contactNameClickListener = object : MemberSelectionAdapter.ContactNameClickListener {
            override fun onContactNameClick(contactId_prot: Long) {
                pendingContactId = contactId_prot
                // Only when AppUtils.isWhatsAppInstalled returns true does the READ_CONTACTS flow
                // run first. Otherwise the dialog opens at once with the current flag.
                val isWhatsAppInstalled = AppUtils.isWhatsAppInstalled(this@MemberSelection)
                if (isWhatsAppInstalled) { requestContactsPermission() } else { showContactDetails(pendingContactId) }
            }
        }
        val selectionLimitListener = object : MemberSelectionAdapter.SelectionLimitListener {
            // The keyboard is hidden first. Failures are ignored, such as when no view has focus
            // and the cast of currentFocus throws. Then the one-contact warning is shown.
            override fun onLimitReached() {
                try {
                    val inputMethodManager: InputMethodManager
                    inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow((currentFocus as View).windowToken, 0)
                } catch (ex: Exception) {
                }
                val coordinatorLayout = ViewIds.coordinatorLayout
                val coordinatorView = findViewById<CoordinatorLayout>(coordinatorLayout)
                val message = getString(R.string.can_only_select_one_contact)
                val weekSnackBar = AppUtils.makeWarningSnackbar(this@MemberSelection, coordinatorView, message)
                weekSnackBar.show()
            }
        }
        adapter = MemberSelectionAdapter(this, addType, selectionLimitListener, contactNameClickListener)
        // With no candidates, the list is hidden and the noSelectionText view is shown instead.
        // The adapter still exists, but no RecyclerView uses it.
        if (availableContacts.isNotEmpty()) {
            adapter.setAvailableContacts(availableContacts)
            val recyclerView = findViewById<RecyclerView>(ViewIds.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        } else {
            findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
            findViewById<TextView>(ViewIds.noSelectionText).visibility = View.VISIBLE
        }

        val info = ViewIds.info_member_selection
        // The help text is turned from HTML to a Spanned with TreeImageGetter and shown in a
        // HelpDialog.
        findViewById<ImageView>(info).setOnClickListener { _ ->
            val infoText = getString(R.string.member_selection_help)
            val spannedText = AppUtils.htmlToSpanned(infoText, TreeImageGetter(this))
            val helpDialog = HelpDialog(this, spannedText)
            helpDialog.show()
        }
        val confirm = ViewIds.save_member_selection
        findViewById<ImageView>(confirm).setOnClickListener { _ ->
            confirmSelection()
        }
    }

    /**
     * Builds the candidate list for addType, then removes excluded relatives. remove and removeAll
     * take out only entries that compare equal to the loaded objects, so the loaded
     * ContactSelection values must match list entries for a removal to have any effect.
     */
    private fun loadAvailableContacts(transactionData: Bundle) {
        when (addType) {
            8 -> {
                // Mother candidates, minus excluded relatives
                availableContacts = viewModel.loadFemaleMembers(contactId)
                // For a female contact, every removal below depends on her first husband having a
                // mother id other than 0. Without one, not even her own children or grandchildren
                // are removed.
                val gender = viewModel.loadGender(contactId)
                if (gender == "F") {
                    val hubbyIds = viewModel.loadHusbandIds(contactId)
                    if (hubbyIds.isNotEmpty()) {
                        val hubbyId = hubbyIds[0]
                        val hubbyMumId = viewModel.loadMotherId(hubbyId)
                        if (hubbyMumId != 0L) {
                            val hubbyMum = viewModel.loadRelation(hubbyMumId)
                            availableContacts.remove(hubbyMum)

                            val hubbySisters = viewModel.loadDaughters(hubbyMumId)
                            if (hubbySisters.isNotEmpty()) {
                                availableContacts.removeAll(hubbySisters)
                            }

                            val children = viewModel.loadChildren(contactId)
                            if (children.isNotEmpty()) {
                                availableContacts.removeAll(children)
                            }
                            val childIds = viewModel.loadChildIds(contactId)
                            var childId = 0L
                            for (i in childIds.indices) {
                                childId = childIds[i]
                                val grandchildren = viewModel.loadChildren(childId)
                                if (grandchildren.isNotEmpty()) {
                                    availableContacts.removeAll(grandchildren)
                                }
                            }
                        }
                    }
                } else {
                    // For any other gender, the code removes the contact's wives, each wife's
                    // children and those children's children.
                    val wives = viewModel.loadWives(contactId)
                    if (wives.isNotEmpty()) {
                        availableContacts.removeAll(wives)
                    }

                    val wifeIds = viewModel.loadWifeIds(contactId)
                    if (wifeIds.isNotEmpty()) {
                        var wifeId: Long
                        for (i in wifeIds.indices) {
                            wifeId = wifeIds[i]
                            val children = viewModel.loadChildren(wifeId)
                            if (children.isNotEmpty()) {
                                availableContacts.removeAll(children)
                            }
                            val childIds = viewModel.loadChildIds(wifeId)
                            var childId: Long
                            var j = 0
                            while (j < childIds.size) {
                                childId = childIds[j]
                                val grandchildren = viewModel.loadChildren(childId)
                                if (grandchildren.isNotEmpty()) {
                                    availableContacts.removeAll(grandchildren)
                                }
                                j++
                            }
                        }
                    }
                }
            }
            9 -> {
                // Wife candidates, minus excluded relatives
                availableContacts = viewModel.loadUnmarriedWomen()
                // The contact's mother and her daughters are removed only when loadMotherId
                // returns an id other than 0.
                val dadMumId = viewModel.loadMotherId(contactId)
                if (dadMumId != 0L) {
                    val dadMum = viewModel.loadRelation(dadMumId)
                    availableContacts.remove(dadMum)

                    val dadSisters = viewModel.loadDaughters(dadMumId)
                    if (dadSisters.isNotEmpty()) {
                        availableContacts.removeAll(dadSisters)
                    }
                }

                // For each existing wife, the code removes her children and her mother.
                val wifeIds = viewModel.loadWifeIds(contactId)
                if (wifeIds.isNotEmpty()) {
                    var wifeId: Long
                    var i = 0
                    while (i < wifeIds.size) {
                        wifeId = wifeIds[i]
                        val children = viewModel.loadChildren(wifeId)
                        if (children.isNotEmpty()) {
                            availableContacts.removeAll(children)
                        }
                        val wifeMumId = viewModel.loadMotherId(wifeId)
                        if (wifeMumId != 0L) {
                            val wifeMum = viewModel.loadRelation(wifeMumId)
                            availableContacts.remove(wifeMum)
                        }
                        i++
                    }
                }
            }
            10 -> {
                // Child candidates, minus excluded relatives
                val dadId = transactionData.getLong("DAD_ID")
                availableContacts = viewModel.loadMembersWithoutMother(contactId, dadId)

                // The code removes the contact's mother and that mother's first husband.
                val grandMumId = viewModel.loadMotherId(contactId)
                if (grandMumId != 0L) {
                    val grandMum = viewModel.loadRelation(grandMumId)
                    availableContacts.remove(grandMum)

                    val grandDadIds = viewModel.loadFatherIds(grandMumId)
                    if (grandDadIds.isNotEmpty()) {
                        val grandDadId = grandDadIds[0]
                        val grandDad = viewModel.loadRelation(grandDadId)
                        availableContacts.remove(grandDad)
                    }
                }

                var hubbyId: Long
                // Using only the first husband, the code removes his mother, her first husband and
                // every wife of his.
                val hubbyIds = viewModel.loadHusbandIds(contactId)
                if (hubbyIds.isNotEmpty()) {
                    hubbyId = hubbyIds[0]
                    val hubbyMumId = viewModel.loadMotherId(hubbyId)
                    if (hubbyMumId != 0L) {
                        val hubbyMum = viewModel.loadRelation(hubbyMumId)
                        availableContacts.remove(hubbyMum)

                        val hubbyDadIds = viewModel.loadFatherIds(hubbyMumId)
                        if (hubbyDadIds.isNotEmpty()) {
                            val hubbyDadId = hubbyDadIds[0]
                            val hubbyDad = viewModel.loadRelation(hubbyDadId)
                            availableContacts.remove(hubbyDad)
                        }
                    }

                    val hubbyWives = viewModel.loadWives(hubbyId)
                    if (hubbyWives.isNotEmpty()) {
                        availableContacts.removeAll(hubbyWives)
                    }
                }
            }
            11 -> {
                // Husband candidates, minus excluded relatives
                availableContacts = viewModel.loadMaleMembers()
                // The contact's sons and the sons of each child are removed first.
                val sons = viewModel.loadSons(contactId)
                if (sons.isNotEmpty()) {
                    availableContacts.removeAll(sons)
                }
                val childIds = viewModel.loadChildIds(contactId)
                if (childIds.isNotEmpty()) {
                    var childId: Long
                    for (i in childIds.indices) {
                        childId = childIds[i]
                        val grandsons = viewModel.loadSons(childId)
                        if (grandsons.isNotEmpty()) {
                            availableContacts.removeAll(grandsons)
                        }
                    }
                }
                // For each son, the sons of each of his wives are removed as well, keyed by the
                // wife's id.
                val sonIds = viewModel.loadSonIds(contactId)
                if (sonIds.isNotEmpty()) {
                    var sonId: Long
                    for (i in sonIds.indices) {
                        sonId = sonIds[i]
                        val sonWifeIds = viewModel.loadWifeIds(sonId)
                        if (sonWifeIds.isNotEmpty()) {
                            var sonWifeId: Long
                            for (j in sonWifeIds.indices) {
                                sonWifeId = sonWifeIds[j]
                                val sonWifeSons = viewModel.loadSons(sonWifeId)
                                if (sonWifeSons.isNotEmpty()) {
                                    availableContacts.removeAll(sonWifeSons)
                                }
                            }
                        }
                    }
                }
                // These exclusions apply only when loadMotherId returns a non-zero id for
                // contactId.
                val motherId = viewModel.loadMotherId(contactId)
                if (motherId != 0L) {
                    // The contact's brothers are removed, and then the sons of each sister.
                    val brothers = viewModel.loadSons(motherId)
                    if (brothers.isNotEmpty()) {
                        availableContacts.removeAll(brothers)
                    }
                    val sisterIds = viewModel.loadDaughterIds(motherId)
                    if (sisterIds.isNotEmpty()) {
                        var sisterId: Long
                        for (i in sisterIds.indices) {
                            sisterId = sisterIds[i]
                            val nephews = viewModel.loadSons(sisterId)
                            if (nephews.isNotEmpty()) {
                                availableContacts.removeAll(nephews)
                            }
                        }
                    }

                    // For each brother, the sons of each of his wives are removed.
                    val brotherIds = viewModel.loadSonIds(motherId)
                    if (brotherIds.isNotEmpty()) {
                        var brotherId: Long
                        for (i in brotherIds.indices) {
                            brotherId = brotherIds[i]
                            val brotherWifeIds = viewModel.loadWifeIds(brotherId)
                            if (brotherWifeIds.isNotEmpty()) {
                                var brotherWifeId: Long
                                for (j in brotherWifeIds.indices) {
                                    brotherWifeId = brotherWifeIds[j]
                                    val nephews = viewModel.loadSons(brotherWifeId)
                                    if (nephews.isNotEmpty()) {
                                        availableContacts.removeAll(nephews)
                                    }
                                }
                            }
                        }
                    }

                    // Only the first husband of the mother is removed as the father.
                    val fatherIds = viewModel.loadHusbandIds(motherId)
                    if (fatherIds.isNotEmpty()) {
                        val fatherId = fatherIds[0]
                        val father = viewModel.loadRelation(fatherId)
                        availableContacts.remove(father)
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_member_selection, menu)

        val menuItem = menu.findItem(R.id.search_contact)
        // The cast throws if the search_contact item has no SearchView as its action view.
        val searchView = menuItem?.actionView as SearchView

        searchView.queryHint = getString(R.string.search_contact_dot_dot_dot)
        val searchEditText = searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        searchEditText.setTextColor(Color.WHITE)
        searchEditText.setHintTextColor(Color.LTGRAY)
        searchView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // An entry stays when it is already picked or when its name holds the query,
                // ignoring case under Locale.ROOT. For example, "an" keeps "Ann" and "JOAN". An
                // empty query keeps every entry.
                val filteredData = availableContacts.filter { filter ->
                    filter.selected == "Y" || filter.name.lowercase(Locale.ROOT)
                        .contains(newText.lowercase(Locale.ROOT))
                }
                adapter.setAvailableContacts(filteredData)
                // The adapter is set on the RecyclerView again after each change in the query
                // text.
                findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
                return true
            }
            override fun onQueryTextSubmit(query: String): Boolean { return false }
        })
        // While the search field has focus, the label shows dialogTitle. When focus leaves, it
        // goes back to contactName.
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            val isFirstItem = hasFocus
            findViewById<TextView>(ViewIds.forContactName).text = if (isFirstItem) dialogTitle else contactName
        }

        return true
    }

    override fun onPause() {
        // The ad is paused before super.onPause and destroyed before super.onDestroy, but resumed
        // after super.onResume.
        val adView = findViewById<AdView>(ViewIds.adView)
        adView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val adView = findViewById<AdView>(ViewIds.adView)
        adView.resume()
    }

    override fun onDestroy() {
        val adView = findViewById<AdView>(ViewIds.adView)
        adView.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow acts like back. Every item returns true, including items passed on to
            // super.
            android.R.id.home -> { onBackPressed() }
            else -> { super.onOptionsItemSelected(item) }
        }
        return true
    }

    /**
     * The callback is left empty: the follow-up after the denied dialog is done by its dismiss
     * listener.
     */
    internal class PermissionDeniedCallback : TitleMessageOkDialog.OnDialogTitleMessageOkEventListener {
        override fun onOptionSelected(optionSelected: Int) {
        }
    }
}
