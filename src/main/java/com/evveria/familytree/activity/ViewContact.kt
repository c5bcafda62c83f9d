/*
 * Shows one family-tree contact read-only, picked by the CONTACT_ID extra and loaded through
 * NoteViewModel, and shows only the rows that hold data. onCreate fills in personal fields,
 * spouses, children, parents and siblings. Children are listed under a woman directly and under a
 * man grouped by wife, with colour prefixes. Delete and edit never change data here: delete
 * returns a RESULT_OK intent tagged "deleteContact", and edit opens AddEditContact and forwards
 * its result tagged "editContact". Runtime permission requests drive phone calls and the WhatsApp
 * button, and the banner ad follows the activity's pause, resume and destroy.
 */
package com.evveria.familytree.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders
import app.dialog.TitleMessageOkDialog
import com.evveria.familytree.R
import com.evveria.familytree.utility.AppUtils
import com.evveria.familytree.utility.LegendColors
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import family.viewmodel.NoteViewModel
import java.io.File
import java.text.DateFormat
import java.util.Date

class ViewContact : AppCompatActivity() {

    private lateinit var viewModel: NoteViewModel
    /**
     * Computed once in onCreate before the delete listener is attached; it picks the delete
     * dialog's message and becomes the REMOVE_RELATION extra.
     */
    private var hasRelations = false
    /**
     * Set to true by requestContactsPermission or by a granted READ_CONTACTS result, and checked
     * first by showWhatsAppIcon.
     */
    private var contactsGranted = false
    /**
     * Trimmed copy of the contact's phone, shared by callPhone, the CALL_PHONE permission result
     * and showWhatsAppIcon.
     */
    private var phoneNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_contact_activity)
        setSupportActionBar(findViewById(R.id.view_contact_toolbar))

        viewModel = ViewModelProviders.of(this).get(NoteViewModel::class.java)

        // Extras are required: with none, the !! throws before anything is shown. A missing
        // CONTACT_ID reads as 0L from getLong.
        val extras = intent.extras!!
        val pId = extras.getLong("CONTACT_ID")
        val hideFab = extras.getBoolean("HIDE_FAB")
        // Both FABs are given the edit FAB's own LayoutParams object with its anchor cleared, so
        // neither stays attached to its anchor view while hidden.
        if (hideFab) {
            with(findViewById<FloatingActionButton>(R.id.view_contact_edit_fab)) {
                val params = (layoutParams as CoordinatorLayout.LayoutParams).apply {
                    anchorId = View.NO_ID
                }

                this@ViewContact.findViewById<FloatingActionButton>(R.id.view_contact_edit_fab).run {
                    layoutParams = params
                    hide()
                }

                this@ViewContact.findViewById<FloatingActionButton>(R.id.view_contact_delete_fab).run {
                    layoutParams = params
                    hide()
                }
            }
        }

        // checkHasRelations loads the contact again on its own and does not reuse the contact
        // loaded on the next line.
        hasRelations = checkHasRelations(pId)

        val contact = viewModel.loadContact(pId)
        val stName = contact.name
        // Any gender value other than "F", including an empty one, is shown as male and takes the
        // wife branch further down.
        val stGender =
            if (contact.gender == "F") getString(R.string.female_proper)
            else getString(R.string.male_proper)

        val bSex = contact.gender == "F"

        phoneNumber = contact.phone.trim()

        // The permission request is asynchronous, so showWhatsAppIcon here acts only if access was
        // already granted. Otherwise onRequestPermissionsResult calls it again after a grant.
        val pkInstalled = AppUtils.isWhatsAppInstalled(this)
        if (pkInstalled) {
            requestContactsPermission()
            showWhatsAppIcon()
        }

        val stAddress = contact.address
        val longBirthDate: Long = contact.birthDate
        val longWeddingDate: Long = contact.weddingDate
        val longDeathDate: Long = contact.deathDate
        val stNotes = contact.notes.trim()

        val dMotherid = contact.motherId

        val thnFile = contact.thumbnailFile
        val picFile = contact.pictureFile
        val imgPer = contact.wPicture

        val hasTelephony = AppUtils.hasTelephony(this)

        val callTel =
            findViewById<ImageView>(R.id.telCall)
        // The listener is always set; the icon is hidden later when the phone is blank or the
        // device has no telephony.
        callTel.setOnClickListener { callPhone() }

        setupToolbar(stName)

        // The picture comes from the app's external "pic" directory under the pictureFile name,
        // and only when wPicture is "Y". The !! throws if that storage is unavailable, a missing
        // file clears the view, and errors from setImageURI are ignored.
        if (imgPer == "Y") {
            val storage0 : File? = getExternalFilesDir ("pic")
            val absRely0 : String = storage0!!.absolutePath
            val file = File(absRely0, picFile)
            if (file.exists()) {
                try {
                    findViewById<ImageView>(R.id.contactPicView).setImageURI(Uri.fromFile(file))
                } catch (e: Exception) {
                }
            } else {
                findViewById<ImageView>(R.id.contactPicView).setImageURI(null)
            }
        }

        findViewById<TextView>(R.id.editName).text = stName

        findViewById<TextView>(R.id.editGender).text = stGender

        // The predicate trim drops spaces and control characters at both ends, so a
        // whitespace-only number keeps the mobile row hidden.
        if (phoneNumber.trim { it <= ' ' } != "") {
            findViewById<TableRow>(R.id.rowMobile).visibility = View.VISIBLE
            findViewById<TextView>(R.id.editMobile).text = phoneNumber
            findViewById<ImageView>(R.id.telCall).visibility =
                if (hasTelephony) View.VISIBLE else View.GONE
        }

        if (stAddress.trim { it <= ' ' } != "") {
            findViewById<TableRow>(R.id.rowAddress).visibility = View.VISIBLE
            findViewById<TextView>(R.id.editAddress).text = stAddress
        }

        // Each date row stays hidden while its value equals -9876987654321L. Any other value, zero
        // included, is formatted in the default locale and time zone.
        if (longBirthDate != -9876987654321L) {
            findViewById<TableRow>(R.id.rowBirthDate).visibility = View.VISIBLE
            val df = DateFormat.getDateInstance()
            val strBCT = df.format(Date(longBirthDate))
            findViewById<TextView>(R.id.editBirthDate).text = strBCT
        }

        if (longWeddingDate != -9876987654321L) {
            findViewById<TableRow>(R.id.rowWeddiDate).visibility = View.VISIBLE
            val df = DateFormat.getDateInstance()
            val strBCT = df.format(Date(longWeddingDate))
            findViewById<TextView>(R.id.editWeddiDate).text = strBCT
        }

        if (longDeathDate != -9876987654321L) {
            findViewById<TableRow>(R.id.rowDeathDate).visibility = View.VISIBLE
            val df = DateFormat.getDateInstance()
            val strBCT = df.format(Date(longDeathDate))
            findViewById<TextView>(R.id.editDeathDate).text = strBCT
        }

        // The age row depends only on the birth date; the death date is passed as it stands, even
        // when it holds -9876987654321L.
        if (longBirthDate != -9876987654321L) {
            findViewById<TableRow>(R.id.rowShowAge).visibility = View.VISIBLE
            AppUtils.setAgeText(findViewById(R.id.editShowAge), longBirthDate, longDeathDate)
        }

        // stNotes was trimmed when read, so notes holding only whitespace leave both notes views
        // hidden.
        if (stNotes.isNotEmpty()) {
            findViewById<TextView>(R.id.textNotes).visibility = View.VISIBLE
            findViewById<TextView>(R.id.editNotes).visibility = View.VISIBLE
            findViewById<TextView>(R.id.editNotes).text = stNotes
        }

        with(findViewById<FloatingActionButton>(R.id.view_contact_delete_fab)) {
            // The lambda captures the name, file names and relation flag as they were in onCreate,
            // and the dialog sends them back to the caller.
            setOnClickListener { showDeleteDialog(pId, stName, thnFile, picFile, hasRelations) }
        }

        // Uses EDIT_CONTACT (2) both as the ADD_TYPE extra and as the request code that
        // onActivityResult matches.
        findViewById<FloatingActionButton>(R.id.view_contact_edit_fab).setOnClickListener {
            val intent = Intent(this, AddEditContact::class.java)
            intent.putExtra("ADD_TYPE", EDIT_CONTACT)
            intent.putExtra("CONTACT_ID", pId)
            startActivityForResult(intent, EDIT_CONTACT)
        }

        // A woman's husband and children are looked up by her own id. A man's children are
        // gathered per wife below so they can share that wife's colour.
        if (bSex) {
            val husbandIds = viewModel.loadHusbandIds(pId)

            if (husbandIds.isNotEmpty()) {
                findViewById<TableRow>(R.id.rowHubby).visibility = View.VISIBLE
                // Only the first id from loadHusbandIds is shown as the husband.
                val stHubby = viewModel.loadContactName(husbandIds[0])
                findViewById<TextView>(R.id.editHubby).text = stHubby
            }

            showChildren(pId)
        } else {
            val wifeIds = viewModel.loadWifeIds(pId)
            var showColors = false
            var count = 0
            // Colour prefixes appear only when there are two or more wives and at least one has
            // children. A single wife is never coloured.
            if (wifeIds.size > 1) {
                // For example, wives A with no children and B with two children make showColors
                // true, so both wife lines get a colour prefix.
                for (wifeId in wifeIds) {
                    if (viewModel.countChildren(wifeId) > 0) {
                        showColors = true
                    }
                }
            }

            if (wifeIds.isNotEmpty()) {
                findViewById<TableRow>(R.id.rowWife).visibility = View.VISIBLE
                var strWife = ""

                for (wifeId in wifeIds) {
                    if (showColors) {
                        // count is the wife's position, so LegendColors.getColors() must hold
                        // at least as many entries as there are wives whenever showColors is
                        // set.
                        strWife += LegendColors.getColors()[count] + " "
                        strWife += viewModel.loadContactName(wifeId) + "<br/>"
                        count++
                    } else {
                        strWife += viewModel.loadContactName(wifeId) + "<br/>"
                    }
                }
                // Each wife entry ends in "<br/>", which is five characters, so this cuts off only
                // the last one. wifeIds is non-empty here, so at least one entry is present and the
                // index cannot go below zero.
                val iWife = strWife.length - 5
                // For example, "Ann<br/>Beth<br/>" has length 16, and substring(0, 11) leaves
                // "Ann<br/>Beth".
                strWife = strWife.substring(0, iWife)
                findViewById<TextView>(R.id.editWife).text = AppUtils.htmlToSpanned(strWife)

                count = 0
                var strSon = ""
                for (wifeId in wifeIds) {
                    // loadSonNames is called twice for each wife with sons, once for the check and
                    // once for the list.
                    if (viewModel.loadSonNames(wifeId).isNotEmpty()) {
                        strSon += buildNameList(count, viewModel.loadSonNames(wifeId), showColors)
                    }
                    // count moves on even for a wife with no sons, so each son line keeps the
                    // same colour as the matching wife line above.
                    count++
                }

                if (strSon.isNotEmpty()) {
                    // buildNameList ends every name with "<br/>", so cutting five characters
                    // removes only the last separator. strSon is non-empty here.
                    val iSon = strSon.length - 5
                    strSon = strSon.substring(0, iSon)
                    findViewById<TableRow>(R.id.rowSon).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.editSon).text = AppUtils.htmlToSpanned(strSon)
                }

                count = 0
                var strDau = ""
                for (wifeId in wifeIds) {
                    if (viewModel.loadDaughterNames(wifeId).isNotEmpty()) {
                        // Each daughter's prefix uses the colour index of her mother in wifeIds,
                        // the same as in the son loop.
                        strDau += buildNameList(count, viewModel.loadDaughterNames(wifeId), showColors)
                    }
                    // count moves on even for a wife with no daughters, so each daughter's colour
                    // matches her mother's line in the wife row.
                    count++
                }

                if (strDau.isNotEmpty()) {
                    // The same five-character cut as for sons, which is safe because strDau is
                    // non-empty.
                    val iDau = strDau.length - 5
                    strDau = strDau.substring(0, iDau)
                    findViewById<TableRow>(R.id.rowDau).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.editDau).text = AppUtils.htmlToSpanned(strDau)
                }
            }
        }

        // A motherId of 0 means no mother is recorded. Father, brothers and sisters are all found
        // through the mother, so without her none of those rows appear.
        if (dMotherid != 0L) {
            findViewById<TableRow>(R.id.rowMum).visibility = View.VISIBLE
            val stMum = viewModel.loadContactName(dMotherid)
            findViewById<TextView>(R.id.editMum).text = stMum

            // The father is found from the mother's id, not from this contact's id.
            val parents = viewModel.loadFatherIds(dMotherid)
            if (parents.isNotEmpty()) {
                findViewById<TableRow>(R.id.rowDad).visibility = View.VISIBLE
                // Only the first id from loadFatherIds is shown as the father.
                val stDad = viewModel.loadContactName(parents[0])
                findViewById<TextView>(R.id.editDad).text = stDad
            }

            val brotherNames = viewModel.loadBrotherNames(dMotherid, pId)
            if (brotherNames.isNotEmpty()) {
                findViewById<TableRow>(R.id.rowBro).visibility = View.VISIBLE
                var stBro = ""
                for (item in brotherNames) {
                    stBro += "$item\n"
                }
                // Drops the trailing "\n" after the last name. brotherNames is non-empty here, so
                // there is always at least one.
                val iBro = stBro.length - 1
                stBro = stBro.substring(0, iBro)
                findViewById<TextView>(R.id.editBro).text = stBro
            }

            val sisterNames = viewModel.loadSisterNames(dMotherid, pId)
            if (sisterNames.isNotEmpty()) {
                findViewById<TableRow>(R.id.rowSis).visibility = View.VISIBLE
                var stSis = ""
                for (item in sisterNames) {
                    stSis += "$item\n"
                }
                // Drops the trailing "\n" after the last name. sisterNames is non-empty here.
                val iSis = stSis.length - 1
                stSis = stSis.substring(0, iSis)
                findViewById<TextView>(R.id.editSis).text = stSis
            }
        }

        // The ad is loaded last, after every row has been filled in.
        AppUtils.loadAd(this, findViewById(R.id.adView))
    }

    /**
     * Appends "<br/>" after every name. When colored is true, each name gets the same prefix
     * getColors()[index]; for example, index 1 and [Tom, Sam] give "c Tom<br/>c Sam<br/>", where c
     * is that entry's text. An empty list returns "".
     */
    private fun buildNameList(index: Int, names: List<String>, colored: Boolean): String {
        var result = ""
        if (names.isNotEmpty()) {
            for (item in names) {
                result += if (colored) LegendColors.getColors()[index].toString() + " $item<br/>"
                else "$item<br/>"
            }
        }
        return result
    }

    override fun onDestroy() {
        // The AdView is destroyed before the activity's own teardown in super.onDestroy.
        findViewById<AdView>(R.id.adView).destroy()
        super.onDestroy()
    }

    /**
     * The count is only compared with zero, so any single relation makes the result true. Women
     * are checked by husbands and children, men by wives, and anyone by a mother.
     */
    private fun checkHasRelations(pId: Long): Boolean {
        var iCheckCount = 0
        val contact = viewModel.loadContact(pId)

        // A contact with a mother already has a relation
        if (contact.motherId != 0L) iCheckCount++

        if (contact.gender == "F") {
            if (viewModel.loadHusbandIds(pId).isNotEmpty()) iCheckCount += 1

            // For a woman, children counted under her own id also count as a relation.
            if (viewModel.countChildren(pId) > 0) iCheckCount++
        } else {
            if (viewModel.loadWifeIds(pId).isNotEmpty()) iCheckCount++
        }

        return iCheckCount > 0
    }

    /**
     * Lists a woman's sons and daughters one per line, joined with "\n" as plain text with no
     * colours, and shows each row only when it has names.
     */
    private fun showChildren(pId: Long) {
        var iChildren: Int
        var strNames: String

        /*
         * SONS
         */
        iChildren = 0
        strNames = ""
        val sonNames = viewModel.loadSonNames(pId)
        if (sonNames.isNotEmpty()) {
            for (item in sonNames) {
                strNames += "$item\n"
            }
            // Drops the last "\n". Reached only when sonNames is non-empty, so the length is at least
            // 1.
            iChildren = strNames.length - 1
            strNames = strNames.substring(0, iChildren)

            findViewById<TableRow>(R.id.rowSon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.editSon).text = strNames
        }

        /*
         * DAUGHTERS
         */
        iChildren = 0
        strNames = ""
        val daughterNames = viewModel.loadDaughterNames(pId)
        if (daughterNames.isNotEmpty()) {
            for (item in daughterNames) {
                strNames += "$item\n"
            }
            // Drops the trailing "\n"; daughterNames is non-empty here, so the length is at least
            // 1.
            iChildren = strNames.length - 1
            strNames = strNames.substring(0, iChildren)
            findViewById<TableRow>(R.id.rowDau).visibility = View.VISIBLE
            findViewById<TextView>(R.id.editDau).text = strNames
        }
    }

    /**
     * Asks for confirmation but deletes nothing. On "yes" the contact id, name, file names and
     * relation flag go back to the caller, which does the removal.
     */
    private fun showDeleteDialog(pId: Long, cName: String, thm_f: String, pic_f: String, hasRelations: Boolean) {
        AlertDialog.Builder(this).apply {

            setTitle(getString(R.string.delete_contact))

            val message =
                if (hasRelations) getString(R.string.relationships_have_been_set)
                else getString(R.string.are_you_sure_to_delete_contact)

            setMessage(message)

            val positiveClickListener = object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    val intent = Intent()
                    intent.putExtra("CONTACT_ID", pId)
                    intent.putExtra("REMOVE_RELATION", hasRelations)
                    intent.putExtra("DELETE_OR_EDIT", "deleteContact")
                    intent.putExtra("CONTACT_NAME", cName)
                    intent.putExtra("THM_FILE", thm_f)
                    intent.putExtra("PIC_FILE", pic_f)
                    // setResult must come before finish so that the caller receives these extras.
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }

            val negativeClickListener = object : DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // On "no" the activity stays open and only a snackbar reports the
                    // cancellation.
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.view_contact_root), getString(R.string.delete_cancelled), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()
                }
            }

            setPositiveButton(getString(R.string.yes), positiveClickListener)
            setNegativeButton(getString(R.string.no), negativeClickListener )
        }.create().show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_view_contact, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) button goes back.
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow behaves exactly like the back button.
                onBackPressed()
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)

            }
        }
    }

    override fun onPause() {
        findViewById<AdView>(R.id.adView).pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<AdView>(R.id.adView).resume()
    }

    /**
     * ACTION_CALL places the call directly. From API 23 on, a missing CALL_PHONE permission leads
     * to a request with code 10, and the call is made from onRequestPermissionsResult after a
     * grant. Below API 23 permissions are granted at install time, so the call goes straight
     * through.
     */
    private fun callPhone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                val permission = Manifest.permission.CALL_PHONE
                val requestCode = 10
                ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
            } else {
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
                startActivity(intent)
            }
        } else {
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
            startActivity(intent)
        }
    }

    /**
     * Its handler is empty, so choosing an option in the denial dialog only closes it.
     */
    private class PermissionDeniedListener : TitleMessageOkDialog.OnDialogTitleMessageOkEventListener {
        override fun onOptionSelected(which: Int) {}
    }

    /**
     * Below API 23, or when access is already granted, the flag is set at once. Otherwise a
     * request with code 20 is sent and the flag waits for the result.
     */
    private fun requestContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                val permission = Manifest.permission.READ_CONTACTS
                val requestCode = REQUEST_CONTACTS_PERMISSION
                ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
            } else {
                contactsGranted = true
            }
        } else {
            contactsGranted = true
        }
    }

    /**
     * Shown only from the READ_CONTACTS denial path, with a listener that takes no action.
     */
    private fun showPermissionDenied() {
        val title = getString(R.string.permission_denied)
        val message = getString(R.string.read_contacts_permission_denied)
        val listener =
            PermissionDeniedListener()
        val dialog = TitleMessageOkDialog(this, title, message, listener)
        dialog.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CONTACTS_PERMISSION -> {
                // An empty grantResults means the request was interrupted, and it is handled like
                // a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                            contactsGranted = true
                            showWhatsAppIcon()
                        }
                    }
                } else {
                    // Permission denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The explanation appears only while the system would still show a
                        // rationale, so it is skipped after the user has chosen not to be asked
                        // again.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                            showPermissionDenied()
                        }
                    }
                }
            }

            // Code 10 is the literal used by callPhone. After a grant the call is placed with the
            // current phoneNumber.
            10 -> {
                // Call phone

                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            val intent =
                                Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
                            startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a number of at least two characters starting with "+" whose next character is not "0".
     * For example, "+447..." passes, while "+0..." and "+" alone fail.
     */
    private fun showWhatsAppIcon() {
        // Check if contacts permission is granted and phone number is valid
        if (contactsGranted && phoneNumber.length > 1 && phoneNumber.startsWith("+")) {
            val second = phoneNumber.substring(1, 2)

            if (second != "0" && AppUtils.isWhatsAppInstalled(this)) {
                AppUtils.setupWhatsAppButton(this, findViewById(R.id.whatsApp), phoneNumber)
            }
        }
    }

    companion object {
        private const val EDIT_CONTACT = 2 // Request code for editing a contact.
        /**
         * Kept apart from the call request code 10 so that onRequestPermissionsResult can tell the
         * two requests apart.
         */
        private const val REQUEST_CONTACTS_PERMISSION = 20
    }

    /**
     * Any result for EDIT_CONTACT finishes this screen. OK forwards the edit flags, name, picture
     * state and, when the picture was edited, its bytes; CANCELED forwards only IS_DATA_CHANGED.
     * Other codes, or null data, finish with the default cancelled result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == EDIT_CONTACT) {
            if (resultCode == RESULT_OK && data != null) {
                val intent = Intent()
                intent.putExtra("W_PIC", data.getStringExtra("W_PIC"))
                intent.putExtra("DELETE_OR_EDIT", "editContact")

                var b = data.getBooleanExtra("IS_DATA_CHANGED", false)
                intent.putExtra("IS_DATA_CHANGED", b)

                b = data.getBooleanExtra("IS_DATE_CHANGED", false)
                intent.putExtra("IS_DATE_CHANGED", b)

                intent.putExtra("CONTACT_NAME", data.getStringExtra("CONTACT_NAME"))

                b = data.getBooleanExtra("IS_PIC_EDITED", false)
                intent.putExtra("IS_PIC_EDITED", b)
                // BITE_ARRAY is copied only when IS_PIC_EDITED is true, so the caller should read
                // it only in that case.
                if (b) intent.putExtra("BITE_ARRAY", data.getByteArrayExtra("BITE_ARRAY"))

                intent.putExtra("IS_THM_EDITED", data.getBooleanExtra("IS_THM_EDITED", false))
                setResult(RESULT_OK, intent)
            } else if (resultCode == RESULT_CANCELED && data != null) {
                val intent = Intent()
                intent.putExtra("DELETE_OR_EDIT", "editContact")
                intent.putExtra("IS_DATA_CHANGED", data.getBooleanExtra("IS_DATA_CHANGED", false))
                setResult(RESULT_CANCELED, intent)
            }
            finish()
        }
    }

    /**
     * Clears the toolbar's title and subtitle and sets it as the action bar again. It then puts
     * the contact's name and the up arrow on the action bar in a block posted to the toolbar,
     * which runs after onCreate returns.
     */
    private fun setupToolbar(name: String) {
        if (findViewById<Toolbar>(R.id.view_contact_toolbar) != null) {
            findViewById<Toolbar>(R.id.view_contact_toolbar).title = ""
            findViewById<Toolbar>(R.id.view_contact_toolbar).subtitle = ""
            setSupportActionBar(findViewById(R.id.view_contact_toolbar))
        }

        findViewById<Toolbar>(R.id.view_contact_toolbar).post {
            supportActionBar?.run {
                setDisplayHomeAsUpEnabled(true)
                title = name
                subtitle = ""
            }
        }
    }
}
