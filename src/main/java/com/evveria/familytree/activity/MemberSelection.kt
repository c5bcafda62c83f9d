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

    private lateinit var viewModel: RelationViewModel
    private var contactId: Long = 0
    private var addType = -1
    private var phoneNumber: String = ""
    private var contactName: String = ""
    private var dialogTitle: String = ""

    private lateinit var availableContacts: MutableList<ContactSelection>
    private lateinit var selectedContacts: MutableList<ContactSelection>
    private lateinit var adapter: MemberSelectionAdapter
    private var pendingContactId: Long = 0
    private var contactsPermissionGranted = false
    private lateinit var phoneCallListener: FamilyInfoDialog.PhoneCallListener
    private lateinit var editContactListener: FamilyInfoDialog.EditContactListener

    private fun showContactDetails(contactId_pvt: Long) {
        val contact = viewModel.loadContact(contactId_pvt)
        val wPicture = contact.wPicture
        val fileName = contact.pictureFile
        val name = contact.name
        val gender = contact.gender
        val motherId = contact.motherId
        val nickname = if (gender == "F") getString(R.string.female_proper)
                       else getString(R.string.male_proper)
        val age = AppUtils.formatAge(contact.birthDate, contact.deathDate)
        phoneNumber = contact.phone.trim()
        val address = contact.address.trim()
        // A date equal to -9876987654321 renders as "". Any other value is formatted with the
        // default locale's date format.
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
        var mumNotes = ""
        var wifeNotes = ""
        var allSiblings = ""
        var dynamicRoles = ""
        var dynamicTags = ""
        var notesCousins = ""
        // When gender is "F", the notes come from her first child id, her roles and her tags.
        // Otherwise they come from the cousin ids, with legend prefixes.
        if (gender == "F") {
            val childIds = viewModel.loadChildIds(contactId_pvt)
            if (childIds.isNotEmpty()) {
                wifeNotes = viewModel.loadNote(childIds[0])
            }
            val roles = viewModel.loadRoles(contactId_pvt)
            if (roles.isNotEmpty()) {
                var roleData = ""
                for (line in roles) { roleData += line + "<br/>" }
                // Each line was joined with a trailing "<br/>", which is 5 characters, so this
                // drops only the last one. For example, "a<br/>b<br/>" becomes "a<br/>b". This
                // only runs on a non-empty list, so the length is always at least 5.
                dynamicRoles = roleData.substring(0, roleData.length - 5)
            }
            val tags = viewModel.loadTags(contactId_pvt)
            if (tags.isNotEmpty()) {
                var tagData = ""
                for (line in tags) { tagData += line + "<br/>" }
                dynamicTags = tagData.substring(0, tagData.length - 5)
            }
        } else {
            val cousinIds = viewModel.loadCousinIds(contactId_pvt)
            // Lines get a legend prefix when more than one entry has relations
            var hasMultipleCousins = false
            if (cousinIds.size > 1) {
                for (cousinId in cousinIds) {
                    if (viewModel.countRelations(cousinId) > 0) hasMultipleCousins = true
                }
            }
            if (cousinIds.isNotEmpty()) {
                var cous = ""
                var j = 0
                for (cousinId in cousinIds) {
                    if (hasMultipleCousins) {
                        // j advances once per cousin, so LegendColors.getColors() must hold at
                        // least cousinIds.size entries.
                        cous = cous + LegendColors.getColors()[j] + ' ' +
                                viewModel.loadNote(cousinId) + "<br/>"
                        j++
                    } else {
                        cous = cous + viewModel.loadNote(cousinId) + "<br/>"
                    }
                }
                notesCousins = cous.substring(0, cous.length - 5)

                dynamicRoles = ""
                // index advances for every cousin, even one with no roles. This keeps each cousin
                // on the same legend entry in the notes, roles and tags.
                var index = 0
                for (cousinId in cousinIds) {
                    val roles = viewModel.loadRoles(cousinId)
                    if (roles.isNotEmpty()) {
                        dynamicRoles += formatRelationLines(index, roles, hasMultipleCousins)
                    }
                    index++
                }
                if (dynamicRoles.isNotEmpty()) {
                    // formatRelationLines leaves a trailing "<br/>" after each cousin's block.
                    // Only the final one is cut here, so the blocks stay separated.
                    dynamicRoles = dynamicRoles.substring(0, dynamicRoles.length - 5)
                }

                index = 0
                dynamicTags = ""
                for (cousinId in cousinIds) {
                    val tags = viewModel.loadTags(cousinId)
                    if (tags.isNotEmpty()) {
                        dynamicTags += formatRelationLines(index, tags, hasMultipleCousins)
                    }
                    index++
                }
                if (dynamicTags.isNotEmpty()) {
                    dynamicTags = dynamicTags.substring(0, dynamicTags.length - 5)
                }
            }
        }
        var relationNotes = ""
        var bundleNotes = ""
        // A motherId of 0 means no mother, so every mother-derived note stays "".
        if (motherId != 0L) {
            mumNotes = viewModel.loadNote(motherId)
            val queryGrandMa = viewModel.loadParentIds(motherId)
            // Only the first parent id of the mother is used.
            if (queryGrandMa.isNotEmpty()) { allSiblings = viewModel.loadNote(queryGrandMa[0]) }
            val relationData = viewModel.loadRelationNames(motherId, contactId_pvt)
            if (relationData.isNotEmpty()) {
                var data = ""
                for (line in relationData) { data += line + "<br/>" }
                relationNotes = data.substring(0, data.length - 5)
            }
            val bundleData = viewModel.loadPairLabels(motherId, contactId_pvt)
            if (bundleData.isNotEmpty()) {
                var data = ""
                for (line in bundleData) { data += line + "<br/>" }
                bundleNotes = data.substring(0, data.length - 5)
            }
        }
        val dialog = FamilyInfoDialog(this, contactsPermissionGranted, contactId_pvt, name,
                wPicture, fileName, nickname, age, phoneNumber, address, birthDate,
                weddingDate, deathDate, notesCousins, wifeNotes, dynamicRoles, dynamicTags,
                mumNotes, allSiblings, relationNotes, bundleNotes, notes,
                phoneCallListener, editContactListener)
        dialog.show()
    }

    /**
     * index is the cousin's position in cousinIds, not a line count. Every line of one cousin
     * therefore shares one legend prefix. An empty list returns "".
     */
    private fun formatRelationLines(index: Int, lines: List<String>, hasMultiple: Boolean): String {
        var result = ""
        if (lines.isNotEmpty()) {
            for (line in lines) {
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
     * This dials the phoneNumber field that showContactDetails filled in when the dialog opened.
     * On API 23 and up, a missing CALL_PHONE permission triggers a request with code 20 and
     * returns. The call is then made from onRequestPermissionsResult.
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

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // This handles the CALL_PHONE request made by makePhoneCall. On a grant it places the
            // call that was held back, using the phoneNumber last stored by showContactDetails.
            20 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        android.os.Build.VERSION.SDK_INT >= 23 &&
                        checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    val phoneCallIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
                    startActivity(phoneCallIntent)
                }
            }
            // This handles the READ_CONTACTS request made by requestContactsPermission. A grant
            // sets the flag before the details open. A denial with a rationale shows the denied
            // dialog, which opens the details on dismiss. A denial without a rationale falls
            // through and opens them with the flag still false. Below API 23 it returns without
            // showing anything.
            40 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
                // pendingContactId was stored by the name-click listener before the permission
                // request, because the result arrives asynchronously.
                showContactDetails(pendingContactId)
            }
        }
    }

    /**
     * Code 40 is handled in onRequestPermissionsResult. When the permission is already held, or
     * the API is below 23, the details open at once with the flag set.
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

    private fun showPermissionDeniedDialog() {
        val dialog = TitleMessageOkDialog(this, getString(R.string.permission_denied),
                getString(R.string.read_contacts_permission_denied), PermissionDeniedCallback())
        // The details still open after the dialog is dismissed, with contactsPermissionGranted
        // left false. PermissionDeniedCallback itself does nothing.
        dialog.setOnDismissListener { showContactDetails(pendingContactId) }
        dialog.show()
    }

    /**
     * The mother's next child serial is her current child count plus one. For example, a mother
     * with 2 children gets serial 3 for this contact.
     */
    private fun addMother() {
        val mumId = selectedContacts[0].id
        val cycle = viewModel.countChildren(mumId) + 1
        viewModel.addRelation(mumId, cycle, contactId)
        viewModel.addChild("Y", mumId)

        val mumIntent = Intent()
        mumIntent.putExtra("MUM_ID", mumId)
        setResult(Activity.RESULT_OK, mumIntent)
        finish()
    }

    /**
     * The cycle here counts contactId's spouses. Spouse gets the selected contact first and
     * contactId second. addWifeCycle uses the opposite order and counts the selected contact's
     * spouses instead.
     */
    private fun addMotherAndCycle() {
        val wifeId = selectedContacts[0].id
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
     * Serials continue after the existing children. With 2 children already present and 3
     * selected, the new rows get 3, 4 and 5.
     */
    private fun addChildrenToFamily() {
        var familyMember = ""
        val cycle = viewModel.countChildren(contactId)
        var serial = cycle
        var count = 0
        for (member in selectedContacts) {
            if (member.selected == "Y") {
                count++
                familyMember = member.name
                serial++
                viewModel.addRelation(contactId, serial, member.id)
            }
        }
        viewModel.addChild("Y", contactId)

        val hubbyWifeIntent = Intent()
        // With exactly one child the message names it. familyMember holds the last selected name,
        // which is the only one in that case. Otherwise the message shows the count.
        hubbyWifeIntent.putExtra("WHAT_ADDED", if (count == 1) getString(R.string.family_member_name_added, familyMember)
              else getString(R.string.num_child_added_to_family_unit, count))
        setResult(Activity.RESULT_OK, hubbyWifeIntent)
        finish()
    }

    /**
     * Only WIFE_CYCLE_NUM goes back to the caller here, while addMotherAndCycle also returns
     * MUM_ID.
     */
    private fun addWifeCycle() {
        val wifeId = selectedContacts[0].id
        val cycle = viewModel.countSpouses(wifeId) + 1
        val spouseObj = Spouse(contactId, wifeId, cycle)
        viewModel.addSpouse(spouseObj)

        val wifeIntent = Intent()
        wifeIntent.putExtra("WIFE_CYCLE_NUM", cycle)
        setResult(Activity.RESULT_OK, wifeIntent)
        finish()
    }

    /**
     * selectedContacts is rebuilt from the adapter here, so the add methods only ever see chosen
     * entries. Since an empty selection is rejected first, selectedContacts[0] always exists in
     * those methods.
     */
    private fun confirmSelection() {
        if (availableContacts.isEmpty()) {
            val coordinatorLayout = ViewIds.coordinatorLayout
            val coordinatorView = findViewById<CoordinatorLayout>(coordinatorLayout)
            val message = getString(R.string.no_contact_for_selection)
            val snackBar = AppUtils.makeInfoSnackbar(this, coordinatorView, message)
            snackBar.show()
        } else {
            selectedContacts = adapter.getContacts().filter { it.selected == "Y" }.toMutableList()
            val noContactSelected = selectedContacts.isEmpty()
            if (noContactSelected) {
                val coordinatorLayout = ViewIds.coordinatorLayout
                val coordinatorView = findViewById<CoordinatorLayout>(coordinatorLayout)
                val message = getString(R.string.click_thumbnail_to_select_contact)
                val snackBar = AppUtils.makeInfoSnackbar(this, coordinatorView, message)
                snackBar.show()
            } else {
                // Types 8, 9 and 11 use only the first selected contact. Type 10 adds every
                // selected one. Any other addType does nothing.
                when (addType) {
                    8 -> addMother()
                    9 -> addMotherAndCycle()
                    10 -> addChildrenToFamily()
                    11 -> addWifeCycle()
                    else -> {}
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // This is the result of the edit screen opened by editContactListener, forwarded to
            // this activity's caller. The activity finishes whatever the result is. With
            // RESULT_CANCELED and null data, no result is set here.
            30 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("W_PIC", data.getStringExtra("W_PIC"))
                    returnIntent.putExtra("IS_FROM_EDIT_CONTACT", true)
                    returnIntent.putExtra("DELETE_OR_EDIT", "editContact")
                    returnIntent.putExtra("IS_DATA_CHANGED", data.getBooleanExtra("IS_DATA_CHANGED", false))
                    returnIntent.putExtra("CONTACT_NAME", data.getStringExtra("CONTACT_NAME"))
                    val isPicEdited = data.getBooleanExtra("IS_PIC_EDITED", false)
                    returnIntent.putExtra("IS_PIC_EDITED", isPicEdited)
                    // BITE_ARRAY is only copied when the edit reports that the picture changed.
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
        // CONTACT_ID and ADD_TYPE must be in the extras, or the !! throws.
        contactId = intent.extras!!.getLong("CONTACT_ID")
        val contactData = viewModel.loadContact(contactId)
        // ADD_TYPE must be 8 to 11. Only those branches of loadAvailableContacts assign
        // availableContacts, which is lateinit and is read further down in onCreate.
        addType = intent.extras!!.getInt("ADD_TYPE")
        val transactionData = intent.extras!!
        phoneCallListener = object : FamilyInfoDialog.PhoneCallListener {
            override fun onPhoneCall(hpNumber: String) { makePhoneCall() }
        }
        editContactListener = object : FamilyInfoDialog.EditContactListener {
            override fun onEditContact(currentContactId: Long) {
                val editIntent = Intent(this@MemberSelection, AddEditContact::class.java)
                editIntent.putExtra("ADD_TYPE", 2)
                editIntent.putExtra("CONTACT_ID", currentContactId)
                startActivityForResult(editIntent, 30)
            }
        }

        // This must run before the adapter is built below, which reads availableContacts.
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
        // The picture loads only when wPicture is "Y". If the file is missing from the app's "pic"
        // folder, the view is cleared instead.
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
                // READ_CONTACTS is only asked for when WhatsApp is installed. Otherwise the
                // details open with contactsPermissionGranted unchanged.
                val isWhatsAppInstalled = AppUtils.isWhatsAppInstalled(this@MemberSelection)
                if (isWhatsAppInstalled) { requestContactsPermission() } else { showContactDetails(pendingContactId) }
            }
        }
        val selectionLimitListener = object : MemberSelectionAdapter.SelectionLimitListener {
            override fun onLimitReached() {
                try {
                    val inputMethodManager: InputMethodManager
                    inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    // currentFocus can be null. The cast then throws, and only the keyboard hiding
                    // is skipped; the warning still shows.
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
        // With no candidates the list is hidden and the placeholder text shown. The adapter is
        // still created, so confirmSelection can reference it.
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
     * Each branch starts from a candidate list and then removes relatives that must not be
     * offered. remove and removeAll match by equality, so an entry that is not in the list is
     * ignored. An id of 0 from the loaders means none, and that exclusion step is skipped.
     */
    private fun loadAvailableContacts(transactionData: Bundle) {
        when (addType) {
            8 -> {
                // Mother candidates, minus excluded relatives
                availableContacts = viewModel.loadCousinRelations(contactId)
                val nickname = viewModel.loadNickname(contactId)
                if (nickname == "F") {
                    val queryGrandChildren = viewModel.loadGrandchildIds(contactId)
                    if (queryGrandChildren.isNotEmpty()) {
                        // Only the first id returned is used for the exclusions.
                        val latestGrandChildId = queryGrandChildren[0]
                        val wifeId = viewModel.loadLatestId(latestGrandChildId)
                        if (wifeId != 0L) {
                            val wifeId2 = viewModel.loadRelation(wifeId)
                            availableContacts.remove(wifeId2)

                            val uncleRelations = viewModel.loadUncleRelations(wifeId)
                            if (uncleRelations.isNotEmpty()) {
                                availableContacts.removeAll(uncleRelations)
                            }

                            val siblings = viewModel.loadSiblingRelations(contactId)
                            if (siblings.isNotEmpty()) {
                                availableContacts.removeAll(siblings)
                            }
                            val wives = viewModel.loadSpouseIds(contactId)
                            var wifeId5 = 0L
                            for (i in wives.indices) {
                                wifeId5 = wives[i]
                                val relationsList = viewModel.loadSiblingRelations(wifeId5)
                                if (relationsList.isNotEmpty()) {
                                    availableContacts.removeAll(relationsList)
                                }
                            }
                        }
                    }
                } else {
                    val nieces = viewModel.loadNieceRelations(contactId)
                    if (nieces.isNotEmpty()) {
                        availableContacts.removeAll(nieces)
                    }

                    val queryForSiblings = viewModel.loadSiblingIds(contactId)
                    if (queryForSiblings.isNotEmpty()) {
                        var siblingId: Long
                        for (i in queryForSiblings.indices) {
                            siblingId = queryForSiblings[i]
                            val siblings = viewModel.loadSiblingRelations(siblingId)
                            if (siblings.isNotEmpty()) {
                                availableContacts.removeAll(siblings)
                            }
                            val wives = viewModel.loadSpouseIds(siblingId)
                            var wifeId: Long
                            var j = 0
                            while (j < wives.size) {
                                wifeId = wives[j]
                                val relationsList = viewModel.loadSiblingRelations(wifeId)
                                if (relationsList.isNotEmpty()) {
                                    availableContacts.removeAll(relationsList)
                                }
                                j++
                            }
                        }
                    }
                }
            }
            9 -> {
                // Wife candidates, minus excluded relatives
                availableContacts = viewModel.loadRecentRelations()
                val queryForParent = viewModel.loadParentId(contactId)
                if (queryForParent != 0L) {
                    val parentId = viewModel.loadRelation(queryForParent)
                    availableContacts.remove(parentId)

                    val parents = viewModel.loadUncleRelations(queryForParent)
                    if (parents.isNotEmpty()) {
                        availableContacts.removeAll(parents)
                    }
                }

                val queryForSiblings = viewModel.loadSiblingIds(contactId)
                if (queryForSiblings.isNotEmpty()) {
                    var siblingId: Long
                    var i = 0
                    while (i < queryForSiblings.size) {
                        siblingId = queryForSiblings[i]
                        val siblings = viewModel.loadSiblingRelations(siblingId)
                        if (siblings.isNotEmpty()) {
                            availableContacts.removeAll(siblings)
                        }
                        val wife = viewModel.loadLatestId(siblingId)
                        if (wife != 0L) {
                            val wifeId = viewModel.loadRelation(wife)
                            availableContacts.remove(wifeId)
                        }
                        i++
                    }
                }
            }
            10 -> {
                // Child candidates, minus excluded relatives
                val wifeId = transactionData.getLong("DAD_ID")
                availableContacts = viewModel.loadRelations(contactId, wifeId)

                val queryForParent = viewModel.loadParentId(contactId)
                if (queryForParent != 0L) {
                    val parentId = viewModel.loadRelation(queryForParent)
                    availableContacts.remove(parentId)

                    val step = viewModel.loadParentIds(queryForParent)
                    if (step.isNotEmpty()) {
                        val stepParentId = step[0]
                        val stepParent = viewModel.loadRelation(stepParentId)
                        availableContacts.remove(stepParent)
                    }
                }

                var wifeId5: Long
                val queryForGrandChild = viewModel.loadGrandchildIds(contactId)
                if (queryForGrandChild.isNotEmpty()) {
                    wifeId5 = queryForGrandChild[0]
                    val wifeId6 = viewModel.loadLatestId(wifeId5)
                    if (wifeId6 != 0L) {
                        val wifeId2 = viewModel.loadRelation(wifeId6)
                        availableContacts.remove(wifeId2)

                        val parents = viewModel.loadParentIds(wifeId6)
                        if (parents.isNotEmpty()) {
                            val parentId = parents[0]
                            val parent = viewModel.loadRelation(parentId)
                            availableContacts.remove(parent)
                        }
                    }

                    val nieces = viewModel.loadNieceRelations(wifeId5)
                    if (nieces.isNotEmpty()) {
                        availableContacts.removeAll(nieces)
                    }
                }
            }
            11 -> {
                // Husband candidates, minus excluded relatives
                availableContacts = viewModel.loadAllRelations()
                val aunts = viewModel.loadAuntRelations(contactId)
                if (aunts.isNotEmpty()) {
                    availableContacts.removeAll(aunts)
                }
                val queryForWives = viewModel.loadSpouseIds(contactId)
                if (queryForWives.isNotEmpty()) {
                    var wifeId: Long
                    for (i in queryForWives.indices) {
                        wifeId = queryForWives[i]
                        val concertAunts = viewModel.loadAuntRelations(wifeId)
                        if (concertAunts.isNotEmpty()) {
                            availableContacts.removeAll(concertAunts)
                        }
                    }
                }
                val queryForDescendants = viewModel.loadDescendantIds(contactId)
                if (queryForDescendants.isNotEmpty()) {
                    var descendantId: Long
                    for (i in queryForDescendants.indices) {
                        descendantId = queryForDescendants[i]
                        val queryForDescSibling = viewModel.loadSiblingIds(descendantId)
                        if (queryForDescSibling.isNotEmpty()) {
                            var descSiblingId: Long
                            for (j in queryForDescSibling.indices) {
                                descSiblingId = queryForDescSibling[j]
                                val concert = viewModel.loadAuntRelations(descSiblingId)
                                if (concert.isNotEmpty()) {
                                    availableContacts.removeAll(concert)
                                }
                            }
                        }
                    }
                }
                // These exclusions apply only when loadLatestId returns a non-zero id for
                // contactId.
                val latestWifeId = viewModel.loadLatestId(contactId)
                if (latestWifeId != 0L) {
                    val latestWife = viewModel.loadRelationsFor(latestWifeId)
                    if (latestWife.isNotEmpty()) {
                        availableContacts.removeAll(latestWife)
                    }
                    val queryForWifeAncestors = viewModel.loadAncestorIds(latestWifeId)
                    if (queryForWifeAncestors.isNotEmpty()) {
                        var ancestorId: Long
                        for (i in queryForWifeAncestors.indices) {
                            ancestorId = queryForWifeAncestors[i]
                            val concertAunts = viewModel.loadAuntRelations(ancestorId)
                            if (concertAunts.isNotEmpty()) {
                                availableContacts.removeAll(concertAunts)
                            }
                        }
                    }

                    val queryForWifeSiblings = viewModel.loadMemberIds(latestWifeId)
                    if (queryForWifeSiblings.isNotEmpty()) {
                        var sibId: Long
                        for (i in queryForWifeSiblings.indices) {
                            sibId = queryForWifeSiblings[i]
                            val queryForWifeSibling = viewModel.loadSiblingIds(sibId)
                            if (queryForWifeSibling.isNotEmpty()) {
                                var steId: Long
                                for (j in queryForWifeSibling.indices) {
                                    steId = queryForWifeSibling[j]
                                    val concert = viewModel.loadAuntRelations(steId)
                                    if (concert.isNotEmpty()) {
                                        availableContacts.removeAll(concert)
                                    }
                                }
                            }
                        }
                    }

                    val queryForWifeChild = viewModel.loadGrandchildIds(latestWifeId)
                    if (queryForWifeChild.isNotEmpty()) {
                        val wifeChild = queryForWifeChild[0]
                        val wifeChildDetails = viewModel.loadRelation(wifeChild)
                        availableContacts.remove(wifeChildDetails)
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_member_selection, menu)

        val menuItem = menu.findItem(R.id.search_contact)
        val searchView = menuItem?.actionView as SearchView

        searchView.queryHint = getString(R.string.search_contact_dot_dot_dot)
        val searchEditText = searchView.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        searchEditText.setTextColor(Color.WHITE)
        searchEditText.setHintTextColor(Color.LTGRAY)
        searchView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // This filters the full availableContacts each time, not the last result, so
                // deleting characters widens the list again. Entries whose selected flag is "Y"
                // always stay visible. confirmSelection reads selections from the adapter's
                // current list, so they must survive any query.
                val filteredData = availableContacts.filter { filter ->
                    filter.selected == "Y" || filter.name.lowercase(Locale.ROOT)
                        .contains(newText.lowercase(Locale.ROOT))
                }
                adapter.setAvailableContacts(filteredData)
                findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
                return true
            }
            override fun onQueryTextSubmit(query: String): Boolean { return false }
        })
        // While the search field has focus, the header shows the dialog title. Otherwise it shows
        // "for" plus the name.
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            val isFirstItem = hasFocus
            findViewById<TextView>(ViewIds.forContactName).text = if (isFirstItem) dialogTitle else contactName
        }

        return true
    }

    override fun onPause() {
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
            // The toolbar's home button goes through onBackPressed. The method returns true for
            // every item.
            android.R.id.home -> { onBackPressed() }
            else -> { super.onOptionsItemSelected(item) }
        }
        return true
    }

    internal class PermissionDeniedCallback : TitleMessageOkDialog.OnDialogTitleMessageOkEventListener {
        override fun onOptionSelected(optionSelected: Int) {
        }
    }
}
