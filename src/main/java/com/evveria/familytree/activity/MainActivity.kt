/*
 * Runs the main screen of a family tree app. It shows the contact list fed by the view model's
 * LiveData, a header with the picture of the last chosen contact, and birthday and wedding badges
 * that count anniversaries falling inside a day window. onCreate reads shared preferences (launch
 * data, day windows, consent status, header contact) and, outside landscape, wires the buttons and
 * the list. List callbacks update the header, persist the chosen id and start child activities
 * under request codes 20, 30, 40 and 50. Their results come back through onActivityResult, which
 * updates the view model, the header and the badges.
 */
package com.evveria.familytree.activity

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ids.ViewIds
import app.family.adapter.AnniversaryAdapter
import app.family.adapter.ContactAdapter
import app.dialog.AddFamilyMembersDialog
import app.dialog.AnniSettingsDialog
import app.dialog.AnniversaryDialog
import app.dialog.AvatarSettingDialog
import app.dialog.ConsentFormDialog
import app.dialog.DbDownloadDialog
import app.dialog.DbUploadDialog
import app.dialog.ExitAppDialog
import app.dialog.FamilyUnitTreeOptionDialog
import app.dialog.HelpDialog
import app.dialog.PrivacyPolicyDialog
import app.family.model.Contact
import app.family.model.ContactAnniversary
import app.family.model.MainContact
import family.viewmodel.FavoritesViewModel as MainActivityVm
import com.evveria.familytree.R
import com.evveria.familytree.utility.AppUtils
import com.evveria.familytree.utility.TreeImageGetter
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The lateinit fields below are only usable once onCreate has set sharedPref and mainActivityVm
 * and setupRecycler has set adapter. setupRecycler runs only when the orientation is not
 * landscape.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Taken from ViewModelProviders in onCreate. The delete branch of onActivityResult replaces it
     * with an instance built directly from the application.
     */
    private lateinit var mainActivityVm: MainActivityVm

    /**
     * Opened in onCreate on a private preferences file. It holds the launch data, reminder
     * settings, consent status, licence flags, avatar number and the header contact id.
     */
    private lateinit var sharedPref: SharedPreferences

    /**
     * Rebuilt on every setupRecycler call, so showAvatarSettings gets a fresh adapter by calling
     * setupRecycler again.
     */
    private lateinit var adapter: ContactAdapter
    /**
     * Assigned in showConsentForm just before load(), because the onConsentFormLoaded callback
     * reads this field to show the form.
     */
    private lateinit var consentForm: ConsentForm

    /**
     * Birthday window in days, from prefBirthDayNum (default 7) and replaced by the settings
     * dialog. countUpcoming and showUpcomingList count 0..birthDayNum inclusive.
     */
    private var birthDayNum = 0
    /**
     * Wedding window in days, from prefWeddiDayNum (default 7), used the same way as birthDayNum
     * for wedding anniversaries.
     */
    private var weddiDayNum = 0
    /**
     * Set by showUpcomingList to the window of the kind being listed.
     */
    private var selectedDaysWindow = 0
    /**
     * Whether the birthday badge may show at all. It is read from prefShowBirthDayReminderBtn in
     * the portrait branch of onCreate and changed by the settings dialog.
     */
    private var showBirthDayReminder = false
    /**
     * Same as showBirthDayReminder, for the wedding badge and prefShowWeddiDayReminderBtn.
     */
    private var showWeddiDayReminder = false
    /**
     * When true, onActivityResult recounts the badges. Only the delete and addFamilyMember results
     * set it to true, and edit and add results overwrite it from IS_DATE_CHANGED. Otherwise it
     * keeps its last value across results.
     */
    private var dateChanged = false
    /**
     * Captured in onCreateOptionsMenu so that onResume can clear a leftover query.
     */
    private var searchEditText: EditText? = null
    /**
     * Id of the contact shown in the header, where 0 means none. It is persisted as
     * prefPicContactId by saveContactId and setPicture, and also kept in the saved instance state.
     */
    private var picContactId: Long = 0
    /**
     * Holds resources.configuration.orientation. The value 2 is
     * Configuration.ORIENTATION_LANDSCAPE, which selects the header-only layout in onCreate.
     */
    private var orientation = 0
    /**
     * Copy of prefWLicence2 taken in onCreate. It skips the consent request and hides the
     * appLicence menu item.
     */
    private var hasLicence: Boolean = false
    /**
     * "Y" when the header contact has a picture, otherwise "N". In landscape it picks which
     * container is shown.
     */
    private var picWPic: String = "N"
    /**
     * Passed to DbMainDwload as DB_DWLOAD_TYPE. The restore dialog's radio buttons set it to 1
     * (incremental) or 2 (complete), and it starts at 1.
     */
    private var dbDownloadType = 1
    /**
     * Absolute path of the app's external "thm" folder, set in onCreate. It holds thumbnails and
     * is where backupDatabase writes its copies.
     */
    private var thumbnailDir: String = ""
    /**
     * Absolute path of the app's external "pic" folder, where setPicture and contact deletion look
     * for full pictures.
     */
    private var pictureDir: String = ""

    // ── Reminders: compute + render ──────────────────────────────────────

    private fun countUpcoming(isBirthday: Boolean): Int {
        // Counts anniversaries whose next occurrence falls within the window for that kind:
        // birthDayNum with loadBirthdays() when isBirthday, otherwise weddiDayNum with
        // loadWeddingAnniversaries().
        val list = if (isBirthday) mainActivityVm.loadBirthdays() else mainActivityVm.loadWeddingAnniversaries()
        // The window comes from the field at call time, so showAnniversarySettings must assign the
        // new values before counting.
        val window = if (isBirthday) birthDayNum else weddiDayNum
        val today = todayMillis()
        var count = 0
        for (a in list) {
            val anniMillis = daysUntilAnniversary(a.anniDate)
            // Skips entries whose day and month do not exist in the current year. For example, 29
            // February in a non-leap year makes daysUntilAnniversary return the sentinel, so that
            // entry is not counted.
            if (anniMillis == -9876987654321L) continue
            // Both values are local midnight from the same pattern, so this is a day count, rounded
            // because a daylight-saving change makes a day 23 or 25 hours long.
            // Example: an occurrence 3 days ahead gives 259200000 / 86400000 = 3.
            val days = Math.round((anniMillis - today) / 86400000.0)
            // The range is inclusive at both ends. With a window of 7, an anniversary today (0)
            // and one 7 days ahead are both counted, which covers 8 calendar days.
            if (days in 0..window.toLong()) count++
        }
        return count
    }

    /**
     * Shows the badge icon and its count, then runs a freshly inflated bounce animator on the icon
     * for 800 ms. Used when settings are saved, while onCreate and updateReminderBadges set the
     * badges without animation.
     */
    private fun animateBadge(imageView: ImageView, textView: TextView, count: Int) {
        imageView.visibility = View.VISIBLE
        textView.visibility = View.VISIBLE
        textView.text = count.toString()
        val set = AnimatorInflater.loadAnimator(
            this,
            R.animator.message_bounce
        ) as AnimatorSet
        set.setTarget(imageView)
        set.duration = 800
        set.start()
    }

    // ── Backup ───────────────────────────────────────────────────────────

    // Checked-copy helper. Errors propagate to backupDatabase's catch.
    @Throws(IOException::class)
    private fun copyFile(srcSt: String, destSt: String) {
        // FileOutputStream creates or truncates destSt. The use blocks close both streams even
        // when copyTo throws.
        val src = File(srcSt)
        FileInputStream(src).use { input ->
            FileOutputStream(destSt).use { output ->
                input.copyTo(output)
            }
        }
    }

    // Copies the database file and its -shm and -wal files into the thumbnail folder
    private fun backupDatabase(context: Context): Boolean {
        // The three copies run in order: main file, -shm, then -wal. If any source is missing or a
        // write fails, the exception skips the remaining copies, the method returns false, and
        // files already copied stay in thumbnailDir.
        try {
            val db = context.getDatabasePath("familytree.db")

            // Main database file
            val mainInputPath = db.path
            val mainOutputPath = "$thumbnailDir/familytree.db"
            copyFile(mainInputPath, mainOutputPath)

            val dbShm = context.getDatabasePath("familytree.db-shm")

            // Shared memory file
            val shmInputPath = dbShm.path
            val shmOutputPath = "$thumbnailDir/familytree.db-shm"
            copyFile(shmInputPath, shmOutputPath)

            val dbWal = context.getDatabasePath("familytree.db-wal")

            // Write-ahead log file
            val walInputPath = dbWal.path
            val walOutputPath = "$thumbnailDir/familytree.db-wal"
            copyFile(walInputPath, walOutputPath)

            return true
        } catch (ioe: Exception) {
            ioe.printStackTrace()
        }
        return false
    }

    // ── Anniversary countdown helpers ────────────────────────────────────

    // Returns the next occurrence (today or later) of the day and month of the given date,
    // in millis, or -9876987654321 when that day does not exist in the year.
    private fun daysUntilAnniversary(anniversaryMillis: Long): Long {
        // Only the day and month of the recorded date are used, since its year is ignored. Both
        // calendars use the default time zone, so results are local midnights.
        val annCalendar = Calendar.getInstance()
        val curCalendarMilli = Calendar.getInstance()

        annCalendar.time = Date(anniversaryMillis)
        curCalendarMilli.time = Date()

        // Current year + date:
        val curYear = curCalendarMilli.get(Calendar.YEAR)
        val curMonth = curCalendarMilli.get(Calendar.MONTH) + 1
        val curDay = curCalendarMilli.get(Calendar.DAY_OF_MONTH)

        // Recorded anniversary date.
        val annMonth = annCalendar.get(Calendar.MONTH) + 1
        val annDay = annCalendar.get(Calendar.DAY_OF_MONTH)

        // The parts are not zero-padded, for example "5/3/2024". SimpleDateFormat still parses
        // "dd/MM/yyyy" from one-digit fields.
        val strCurDate = "$curDay/$curMonth/$curYear"
        val strAnnDateCurYr = "$annDay/$annMonth/$curYear"
        val strAnnDateCurYrPlus1 = "$annDay/$annMonth/${curYear + 1}"

        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)

        // Convert the date to dateMilli
        val curDateMilli = sdf.parse(strCurDate).time
        // From here on, a day that does not exist in its year makes parse throw instead of rolling
        // over. Without this, 29/2/2023 would become 1 March.
        sdf.isLenient = false

        val nextOccAnnMilli = try {
            // find next occurrence
            var annMilli = sdf.parse(strAnnDateCurYr).time
            // An occurrence equal to today gives 0 and stays in the current year. Example: today
            // is 10/6/2024 and the recorded date is 5 March, so 5/3/2024 is negative and 5/3/2025
            // is returned instead.
            if (annMilli - curDateMilli < 0) {
                // Wrapped into next year
                annMilli = sdf.parse(strAnnDateCurYrPlus1).time
            }
            annMilli
        } catch (e: Exception) {
            -9876987654321L
        }
        return nextOccAnnMilli
    }

    /**
     * Builds the list shown when a badge is tapped. It uses the same filter as countUpcoming, so
     * the list length matches the badge count for the same window.
     */
    private fun showUpcomingList(isBirthday: Boolean) {
        val events = if (isBirthday)
            mainActivityVm.loadBirthdays() else mainActivityVm.loadWeddingAnniversaries()
        selectedDaysWindow = if (isBirthday) birthDayNum else weddiDayNum
        val upcoming = ArrayList<ContactAnniversary>()
        val today = todayMillis()
        for (a in events) {
            val anniMillis = daysUntilAnniversary(a.anniDate)
            if (anniMillis == -9876987654321L) continue
            // Converted to Int because ContactAnniversary takes the day count as Int. The range
            // check below is inclusive like the badge count.
            val days = Math.round((anniMillis - today) / 86400000.0).toInt()
            if (days !in 0..selectedDaysWindow) continue
            // The copy replaces the recorded date with the next-occurrence millis and adds the day
            // count. Because of that, the sort below orders by upcoming date, not by the original
            // date.
            upcoming.add(ContactAnniversary(a.contactId, a.name, a.gender, a.thumbnailFile, a.wThumbnail, anniMillis, days))
        }
        // Sorted ascending by next occurrence, with ties broken by name. For example, two
        // birthdays on the same day appear in alphabetical order.
        val upcoming2 = upcoming.sortedWith(compareBy({ it.anniDate }, { it.name }))


        AnniversaryDialog(
            this, isBirthday, upcoming2,
            object : AnniversaryAdapter.OnItemClickListener {
                override fun onItemClick(contactId: Long) {
                    val intent =
                        Intent(this@MainActivity, ViewContact::class.java)
                    intent.putExtra("HIDE_FAB", true)
                    intent.putExtra("CONTACT_ID", contactId)
                    // HIDE_FAB is true here but false when a name is tapped in the main list.
                    // Request code 20 routes the result to the delete/edit handling in
                    // onActivityResult.
                    startActivityForResult(intent, 20)
                }
            }
        ).show()
    }

    /**
     * Called from onActivityResult after a contact is added (request 40). It loads the new contact
     * to show its name and thumbnail in the dialog. Only btnContinue acts, opening FamilyUnit
     * under request 20.
     */
    private fun showContactOptions(newContactId: Long) {
        val contact = mainActivityVm.loadContact(newContactId)
        val name = contact.name
        val wThumbnail = contact.wThumbnail
        val thumbnailFile = contact.thumbnailFile

        AddFamilyMembersDialog(
            this, name, wThumbnail, thumbnailFile,
            object : AddFamilyMembersDialog.OnAddFamilyMembersListener {
                override fun onOptionSelected(id: Int) {
                    if (id == R.id.btnContinue) {
                        val intent = Intent(this@MainActivity, FamilyUnit::class.java)
                        intent.putExtra("CONTACT_ID", newContactId)
                        startActivityForResult(intent, 20)
                    }
                }
            }
        ).show()
    }

    /**
     * Only the id is written to preferences. wPic is kept in the field and in the saved instance
     * state, and onCreate reloads it from the contact.
     */
    private fun saveContactId(id: Long, wPic: String) {
        picContactId = id
        picWPic = wPic
        val editor = sharedPref.edit()
        editor.putLong("prefPicContactId", id)
        editor.apply()
    }

    /**
     * Formats today's date and parses it back, which yields local midnight. Because of this,
     * subtracting it from daysUntilAnniversary results gives whole days, give or take a
     * daylight-saving hour.
     */
    private fun todayMillis(): Long {
        val cal = Calendar.getInstance()
        cal.time = Date()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        return sdf.parse("$day/$month/$year").time
    }

    // ── Ads & consent ────────────────────────────────────────────────────
    private fun requestConsentInfo() {
        // Asks the consent SDK for the user's status. Success stores PrefIsInEeaOrUnknown, which
        // drives the consentUpdate menu item, and prefConsentStatus. A non-empty stored status
        // stops onCreate from asking again.
        ConsentInformation.getInstance(this).requestConsentInfoUpdate(
            arrayOf("pub-0000000000000000"), object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    val instance = ConsentInformation.getInstance(this@MainActivity)
                    // User's consent status successfully updated.
                    // Determine if the user should be shown a consent form.
                    val isInEeaOrUnknown = instance.isRequestLocationInEeaOrUnknown()
                    val editor = sharedPref.edit()
                    editor.putBoolean("PrefIsInEeaOrUnknown", isInEeaOrUnknown)
                    editor.putString("prefConsentStatus", consentStatus.name)
                    editor.apply()

                    // Only users in the EEA or of unknown location are asked whether to change ad
                    // relevancy.
                    if (isInEeaOrUnknown) {
                        showAdRelevancy()
                    }
                }

                // Tells a failed request apart from having no network by checking connectivity
                // again when the failure arrives.
                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    if (AppUtils.isNetworkConnected(this@MainActivity)) {
                        Toast.makeText(
                            this@MainActivity,
                            R.string.failed_to_update_consent_status,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this@MainActivity,
                            getString(R.string.no_internet_connection) +
                                    "\n\n" +
                                    this@MainActivity.getString(R.string.internet_connection_is_required),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        )
    }

    // Connect ContactAdapter
    private fun setupRecycler() {

        // Each of the four callbacks first updates the header with setPicture and then persists
        // the id with saveContactId. That order matters: setPicture resets the stored id to 0 for
        // a contact without a picture, and saveContactId then stores the tapped id again.
        val listener = object : ContactAdapter.ThumbnailClickListener {
            override fun onThumbnailClick(
                id: Long, contactName: String, picFile: String, wPic: String, anniDate: Long
            ) {
                setPicture(contactName, picFile, wPic)
                val pulse = AnimatorInflater.loadAnimator(
                    this@MainActivity,
                    R.animator.dim_than_back
                ) as AnimatorSet
                // A short 200 ms dim-and-back pulse on the header picture confirms which contact
                // was picked.
                pulse.setTarget(findViewById<ImageView>(ViewIds.contactPicView))
                pulse.duration = 200
                pulse.start()
                saveContactId(id, wPic)
            }
        }

        val starClickListener = object : ContactAdapter.StarClickListener {
            override fun onStarClick(
                favorite: String,
                id: Long,
                contactName: String,
                picFile: String,
                wPic: String
            ) {
                setPicture(contactName, picFile, wPic)
                saveContactId(id, wPic)
                // Passes the star state the adapter reports straight to the view model. This
                // activity does not change the list itself.
                mainActivityVm.updateFavorite(favorite, id)
            }
        }

        val nameClickListener = object : ContactAdapter.NameClickListener {
            override fun onNameClick(id: Long, contactName: String, picFile: String, wPic: String) {
                setPicture(contactName, picFile, wPic)
                saveContactId(id, wPic)

                val intent =
                    Intent(this@MainActivity, ViewContact::class.java)
                intent.putExtra("HIDE_FAB", false)
                intent.putExtra("CONTACT_ID", id)
                startActivityForResult(intent, 20)
            }
        }

        val treeClickListener = object : ContactAdapter.FamilyUnitClickListener {
            override fun onFamilyUnitClick(
                contactId: Long, contactName: String, picFile: String, wPic: String, showOption: String
            ) {
                setPicture(contactName, picFile, wPic)
                saveContactId(contactId, wPic)
                // "Y" opens a chooser between FamilyUnit and FamilyTree. Any other value opens
                // FamilyUnit directly, and both routes use request 20.
                if (showOption == "Y") {
                    showFamilyMenu(contactId)
                } else {
                    val intent = Intent(this@MainActivity, FamilyUnit::class.java)
                    intent.putExtra("CONTACT_ID", contactId)
                    startActivityForResult(intent, 20)
                }
            }
        }

        // A new adapter on each call. The observer below reads the adapter field when data
        // arrives, so observers left from earlier calls also feed the newest adapter.
        adapter =
            ContactAdapter(this, listener, nameClickListener, starClickListener, treeClickListener)

        val recyclerView = findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter

        // The observer is tied to this activity's lifecycle. A null list is ignored, so the
        // previous rows stay on screen.
        mainActivityVm.contacts.observe(this, Observer<List<MainContact>> { newContacts ->
            // Update the cached copy and
            // recreate the list on screen
            if (newContacts != null) {
                adapter.setContacts(newContacts)
            }
        })
    }

    /**
     * The switches come from preferences with default true, and the windows come from the fields.
     * Only the save button applies the result.
     */
    private fun showAnniversarySettings() {
        val birthFlag = sharedPref.getBoolean("prefShowBirthDayReminderBtn", true)
        val weddiFlag = sharedPref.getBoolean("prefShowWeddiDayReminderBtn", true)

        AnniSettingsDialog(
            this, birthFlag, birthDayNum, weddiFlag, weddiDayNum,
            object : AnniSettingsDialog.AnniSettingsListener {
                override fun onSettingsSaved(
                    id: Int, birthFlag: Boolean, birthNum: Int,
                    weddiFlag: Boolean, weddiNum: Int
                ) {
                    if (id == R.id.save) {
                        // The fields are updated before countUpcoming is called, so the counts
                        // below use the new windows.
                        birthDayNum = birthNum
                        weddiDayNum = weddiNum
                        showBirthDayReminder = birthFlag
                        showWeddiDayReminder = weddiFlag
                        val editor = sharedPref.edit()
                        editor.putBoolean("prefShowBirthDayReminderBtn", birthFlag)
                        editor.putBoolean("prefShowWeddiDayReminderBtn", weddiFlag)
                        editor.putInt("prefBirthDayNum", birthNum)
                        editor.putInt("prefWeddiDayNum", weddiNum)
                        editor.apply()
                        val count7 = countUpcoming(true)
                        val count21 = countUpcoming(false)
                        // A badge animates only when it is enabled and its count is above zero.
                        // Otherwise both its icon and number are hidden.
                        if (birthFlag && count7 > 0) {
                            animateBadge(
                                findViewById(ViewIds.birthDayReminder),
                                findViewById(ViewIds.birthNum), count7
                            )
                        } else {
                            findViewById<ImageView>(ViewIds.birthDayReminder).visibility =
                                View.INVISIBLE
                            findViewById<TextView>(ViewIds.birthNum).visibility =
                                View.INVISIBLE
                        }
                        if (weddiFlag && count21 > 0) {
                            animateBadge(
                                findViewById(ViewIds.weddiDayReminder),
                                findViewById(ViewIds.weddiNum), count21
                            )
                        } else {
                            findViewById<ImageView>(ViewIds.weddiDayReminder).visibility =
                                View.INVISIBLE
                            findViewById<TextView>(ViewIds.weddiNum).visibility =
                                View.INVISIBLE
                        }
                        AppUtils.makeOkSnackbar(
                            this@MainActivity,
                            findViewById(ViewIds.recyclerViewContainer),
                            getString(R.string.anni_settings_saved)
                        ).show()
                    }
                }
            }
        ).show()
    }

    private fun showAvatarSettings() {
        // Default avatar number is 1. A save writes prefAvNum and rebuilds the list through
        // setupRecycler.
        val avNum = sharedPref.getInt("prefAvNum", 1)
        AvatarSettingDialog(
            this, avNum,
            object : AvatarSettingDialog.AvatarSettingListener {
                override fun onAvatarSaved(id: Int, av_num: Int) {
                    if (id == R.id.save) {
                        val editor = sharedPref.edit()
                        editor.putInt("prefAvNum", av_num)
                        editor.apply()
                        setupRecycler()
                    }
                }
            }
        ).show()
    }

    // Asks the user whether to change the ad relevancy setting now.
    private fun showAdRelevancy() {
        // Reached only from requestConsentInfo for users in the EEA or of unknown location. An
        // IllegalStateException from building the form gets a different warning from any other
        // exception.
        ConsentFormDialog(
            this@MainActivity,
            object : ConsentFormDialog.ConsentFormListener {
                override fun onConsentChoice(optionId: Int) {
                    if (optionId == R.id.changeNow) {
                        try {
                            showConsentForm()
                        } catch (e: IllegalStateException) {
                            AppUtils.makeWarningSnackbar(
                                this@MainActivity,
                                findViewById(ViewIds.recyclerViewContainer),
                                getString(R.string.not_able_to_make_ad_relevancy_changes_now)
                            ).show()
                        } catch (e: Exception) {
                            AppUtils.makeWarningSnackbar(
                                this@MainActivity,
                                findViewById(ViewIds.recyclerViewContainer),
                                getString(R.string.error_not_able_to_make_ad_relevancy_changes)
                            ).show()
                        }
                    }
                }
            }
        ).show()
    }

    /**
     * Back presses do not close the activity directly. Only the exitYes choice calls finish.
     */
    private fun confirmExit() {
        val exitAppDialog = ExitAppDialog(
            this@MainActivity, object : ExitAppDialog.ExitAppListener {
                override fun onExitChoice(optionId: Int) {
                    if (optionId == R.id.exitYes) {
                        finish()
                    }
                }
            }
        )
        try {
            // The window may be null. Any failure while making the background transparent is
            // ignored and the dialog is still shown.
            exitAppDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        } catch (e: Exception) {
        }
        exitAppDialog.show()
    }

    private fun showPrivacyPolicy() {
        val pvcDialog = PrivacyPolicyDialog(
            this@MainActivity, object : PrivacyPolicyDialog.OnDialogPrivacyPolicyEventListener {
                override fun onOptionSelected(optionId: Int) {
                    // Only the detail_capital option acts. It opens the privacy policy page with
                    // an ACTION_VIEW intent.
                    if (optionId == R.id.detail_capital) {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse("http://www.appmaker.example/privacypolicy/familytree_privacy_policy.html")
                        startActivity(i)
                    }
                }
            }
        )
        pvcDialog.show()
    }

    private fun showHelp() {
        val helpText = this@MainActivity.getString(R.string.main_activity_help)
        // The help string is HTML. TreeImageGetter supplies the drawables for its embedded images.
        val helpSpan: Spanned = AppUtils.htmlToSpanned(
            helpText,
            TreeImageGetter(this@MainActivity)
        )
        HelpDialog(this, helpSpan).show()
    }

    // Shows the consent form
    private fun showConsentForm() {
        // privacyUrl stays null when the URL cannot be built, and the builder is still created
        // with it.
        var privacyUrl: URL? = null

        try {
            privacyUrl = URL("http://www.appmaker.example/privacypolicy/familytree_privacy_policy.html")
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        // Use the Builder to construct the consent form object, then load it.
        // The form is shown once it has been loaded.
        val builder = ConsentForm.Builder(this, privacyUrl)
        builder.withListener(object : ConsentFormListener() {
            override fun onConsentFormLoaded() {
                // Consent form loaded: show it.
                consentForm.show()
            }

            override fun onConsentFormClosed(
                consentStatus: ConsentStatus, userPrefersAdFree: Boolean
            ) {
                val editor = sharedPref.edit()
                editor.putString("prefConsentStatus", consentStatus.name)
                editor.apply()

                // Statuses other than the two named ones show no snackbar and load no ad. The name
                // is still stored above.
                when (consentStatus.name) {
                    "PERSONALIZED" -> {
                        // User prefers personalized ads
                        AppUtils.makeOkSnackbar(
                            this@MainActivity,
                            findViewById(ViewIds.recyclerViewContainer),
                            getString(R.string.set_to_see_relevant_ads)
                        ).show()
                        val adView = findViewById<AdView>(ViewIds.adView)
                        AppUtils.loadAd(this@MainActivity, adView)
                    }

                    "NON_PERSONALIZED" -> {
                        // User prefers non-personalized ads
                        AppUtils.makeOkSnackbar(
                            this@MainActivity,
                            findViewById(ViewIds.recyclerViewContainer),
                            getString(R.string.set_to_see_ads_that_are_less_relevant)
                        ).show()
                        val adView = findViewById<AdView>(ViewIds.adView)
                        AppUtils.loadAd(this@MainActivity, adView)
                    }
                }
                // Choosing the ad-free option opens the licence screen without a request code, so
                // no result comes back here.
                if (userPrefersAdFree) {
                    val intent = Intent(this@MainActivity, AppLicence::class.java)
                    startActivity(intent)
                }
            }

            override fun onConsentFormError(errorDescription: String?) {
                Toast.makeText(this@MainActivity, errorDescription, Toast.LENGTH_SHORT).show()
            }

            override fun onConsentFormOpened() {
            }
        })
        // Ad options offered on the form
        builder.withPersonalizedAdsOption()
        builder.withNonPersonalizedAdsOption()
        builder.withAdFreeOption()

        // Consent form is now fully configured. Build it.
        consentForm = builder.build()

        // Load it.
        consentForm.load()
    }

    /**
     * Recounts and sets both badges without animation, using the enable flags held in the fields.
     * Called after results that may have changed dates.
     */
    private fun updateReminderBadges() {
        val count7 = countUpcoming(true)
        val count21 = countUpcoming(false)
        if (showBirthDayReminder && count7 > 0) {
            findViewById<ImageView>(ViewIds.birthDayReminder).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.birthNum).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.birthNum).text = count7.toString()
        } else {
            findViewById<ImageView>(ViewIds.birthDayReminder).visibility =
                View.INVISIBLE
            findViewById<TextView>(ViewIds.birthNum).visibility = View.INVISIBLE
        }
        if (showWeddiDayReminder && count21 > 0) {
            findViewById<ImageView>(ViewIds.weddiDayReminder).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.weddiNum).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.weddiNum).text = count21.toString()
        } else {
            findViewById<ImageView>(ViewIds.weddiDayReminder).visibility =
                View.INVISIBLE
            findViewById<TextView>(ViewIds.weddiNum).visibility = View.INVISIBLE
        }
    }

    /**
     * Offers unit or tree for a contact. Any other option id returns from onOptionSelected without
     * starting anything.
     */
    fun showFamilyMenu(contactId: Long) {
        FamilyUnitTreeOptionDialog(
            this, object : FamilyUnitTreeOptionDialog.OnDialogFamilyUnitTreeOptionEventListener {
                override fun onOptionSelected(id: Int) {
                    val intent = when (id) {
                        R.id.familyUnitFab -> Intent(this@MainActivity, FamilyUnit::class.java)
                        R.id.familyTreeFab -> Intent(this@MainActivity, FamilyTree::class.java)
                        else -> return
                    }
                    intent.putExtra("CONTACT_ID", contactId)
                    startActivityForResult(intent, 20)
                }
            }
        ).show()
    }

    /**
     * With wPic "Y" and an existing file, it shows the picture and name and returns, clearing the
     * header if that throws. With "Y" but no file, it falls through to the clearing lines below
     * and leaves the stored id unchanged. With anything else, it also resets picContactId and
     * prefPicContactId to 0.
     */
    fun setPicture(contactName: String, picFile: String, wPic: String) {
        if (wPic == "Y") {
            val bitmapFile = File(pictureDir, picFile)
            if (bitmapFile.exists()) {
                try {
                    findViewById<ImageView>(ViewIds.contactPicView).setImageURI(
                        Uri.fromFile(bitmapFile)
                    )
                    findViewById<TextView>(ViewIds.contact_name).text = contactName
                    return
                } catch (e: Exception) {
                    findViewById<ImageView>(ViewIds.contactPicView).setImageDrawable(
                        null
                    )
                    findViewById<TextView>(ViewIds.contact_name).text =
                        resources.getString(R.string.app_name)
                    return
                }
            }
        } else {
            // Clear
            picContactId = 0
            val editor = sharedPref.edit()
            editor.putLong("prefPicContactId", 0)
            editor.apply()
        }
        findViewById<ImageView>(ViewIds.contactPicView).setImageDrawable(null)
        findViewById<TextView>(ViewIds.contact_name).text =
            resources.getString(R.string.app_name)
    }

    /**
     * Request codes: 20 for contact, unit and tree screens; 30 for database upload or download; 40
     * for adding a contact; 50 for the licence screen.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 20) {

            // Delete contact
            if (resultCode == RESULT_OK && data != null) {
                val deleteOrEdit = data.getStringExtra("DELETE_OR_EDIT")
                if (deleteOrEdit == "deleteContact") {
                    val removeRelations2 = data.getBooleanExtra("REMOVE_RELATION", false)
                    val contactId2 = data.getLongExtra("CONTACT_ID", -1L)
                    val contactName2 = data.getStringExtra("CONTACT_NAME")
                    val thumbnailFile = data.getStringExtra("THM_FILE")
                    val pictureFile = data.getStringExtra("PIC_FILE")
                    // -1 is the default when CONTACT_ID is missing, and then the whole delete
                    // branch is skipped.
                    if (contactId2 != -1L) {
                        mainActivityVm = MainActivityVm(application)
                        // A blank record with "N" flags and the sentinel date in the three date
                        // fields. Saved under the deleted contact's id, it overwrites that row's
                        // data even when the row itself is kept.
                        val contact = Contact(
                            "", "", "",
                            "", -9876987654321L, -9876987654321L, -9876987654321L, "N", "",
                            0, 0L, "", "N", "", "N", "N"
                        )
                        var file: File

                        // The thumbnail and picture files are removed only if they exist. The
                        // result of delete is not checked.
                        if (thumbnailFile != null) {
                            file = File(thumbnailDir, thumbnailFile)

                            if (file.exists()) {
                                file.delete()
                            }
                        }

                        if (pictureFile != null) {
                            file = File(pictureDir, pictureFile)

                            if (file.exists()) {
                                file.delete()
                            }
                        }

                        // motherId is read before the blank record is saved and is the key for the
                        // child count and flag below.
                        val motherId = mainActivityVm.loadMotherId(contactId2)
                        contact.id = contactId2
                        mainActivityVm.saveContact(contact)
                        findViewById<TextView>(ViewIds.contact_name).text = null
                        findViewById<ImageView>(ViewIds.contactPicView).setImageDrawable(
                            null
                        )
                        // Sets the child flag of motherId to "Y" or "N" according to its current
                        // child count.
                        val children = mainActivityVm.countChildren(motherId)
                        if (children > 0) {
                            mainActivityVm.updateWChild("Y", motherId)
                        } else {
                            mainActivityVm.updateWChild("N", motherId)
                        }
                        // Only with REMOVE_RELATION is the record itself deleted and its relationships
                        // removed.
                        if (removeRelations2) {
                            mainActivityVm.deleteContact(contactId2)
                            mainActivityVm.removeRelationships(contactId2)
                        }
                        // Forces the badge recount below, since the deleted contact's
                        // anniversaries may have been counted.
                        dateChanged = true
                        AppUtils.makePurpleSnackbar(
                            this, findViewById(ViewIds.recyclerViewContainer),
                            "$contactName2 ${getString(R.string.deleted)}"
                        ).show()
                    }
                } else if (deleteOrEdit == "editContact") {
                    val isDataChanged = data.getBooleanExtra("IS_DATA_CHANGED", false)
                    if (isDataChanged) {
                        val contactName = data.getStringExtra("CONTACT_NAME")
                        val wPic = data.getStringExtra("W_PIC")

                        // Without a picture, the header shows the family_tree string and its image
                        // is cleared.
                        if (wPic == "Y") {
                            findViewById<TextView>(ViewIds.contact_name).text = contactName
                        } else {
                            findViewById<TextView>(ViewIds.contact_name).text =
                                getString(R.string.family_tree)
                            findViewById<ImageView>(ViewIds.contactPicView).setImageDrawable(
                                null
                            )
                        }

                        val picChanged = data.getBooleanExtra("IS_PIC_EDITED", false)
                        if (picChanged) {
                            // The edited picture arrives as encoded bytes. decodeByteArray returns
                            // null on undecodable data, and setImageBitmap(null) then clears the
                            // header image.
                            val byteImageArray = data.getByteArrayExtra("BITE_ARRAY")
                            if (byteImageArray != null) {
                                val bitmap =
                                    BitmapFactory.decodeByteArray(
                                        byteImageArray,
                                        0, byteImageArray.size
                                    )
                                findViewById<ImageView>(ViewIds.contactPicView).setImageBitmap(
                                    bitmap
                                )
                            }
                        }

                        val thmChanged = data.getBooleanExtra("IS_THM_EDITED", false)
                        if (thmChanged) {
                            // Setting the same adapter again makes the RecyclerView rebind every
                            // row, which reloads the changed thumbnail.
                            findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
                        }

                        dateChanged = data.getBooleanExtra("IS_DATE_CHANGED", false)
                        AppUtils.makeOkSnackbar(
                            this, findViewById(ViewIds.recyclerViewContainer),
                            getString(R.string.data_changes_saved)
                        ).show()

                    } else {
                        AppUtils.makeWarningSnackbar(
                            this, findViewById(ViewIds.recyclerViewContainer),
                            getString(R.string.no_change_of_contact_data)
                        ).show()
                    }
                } else if (deleteOrEdit == "addFamilyMemberWithDateChanged") {
                    dateChanged = true
                }

                // Runs for every RESULT_OK result under code 20 while dateChanged is true,
                // including one left true by an earlier result.
                if (dateChanged) updateReminderBadges()
            } else if (resultCode == RESULT_CANCELED && data != null) {
                val deleteOrEdit = data.getStringExtra("DELETE_OR_EDIT")
                val isDataChanged = data.getBooleanExtra("IS_DATA_CHANGED", false)
                if (deleteOrEdit == "editContact") {

                    if (isDataChanged) {
                        AppUtils.makeWarningSnackbar(
                            this, findViewById(ViewIds.recyclerViewContainer),
                            getString(R.string.data_changes_not_saved)
                        ).show()
                    } else {
                        AppUtils.makeInfoSnackbar(
                            this, findViewById(ViewIds.recyclerViewContainer),
                            getString(R.string.no_change_of_contact_data)
                        ).show()
                    }
                }
            }
        } else if (requestCode == 30) {

            if (resultCode == RESULT_OK && data != null) {
                val interrupted = data.getBooleanExtra("DOWNLOAD_INTERRUPTED", false)
                // A download that was not interrupted closes this activity. An interrupted one
                // keeps it open with a warning, and a result other than RESULT_OK does nothing.
                if (!interrupted) {
                    finish()
                } else {
                    AppUtils.makeWarningSnackbar(
                        this, findViewById(ViewIds.recyclerViewContainer),
                        getString(R.string.data_restoring_interrupted)
                    ).show()
                }
            }
        } else if (requestCode == 40) {
            if (resultCode == RESULT_OK && data != null) {
                // Falls back to 0 when NEW_CONTACT_ID is missing, and showContactOptions then
                // loads contact 0.
                val newContactId: Long = data.getLongExtra("NEW_CONTACT_ID", 0)

                // New contact added
                showContactOptions(newContactId)
                dateChanged = data.getBooleanExtra("IS_DATE_CHANGED", false)
                if (dateChanged) updateReminderBadges()
            }
        } else if (requestCode == 50) {
            // The result code is ignored here. The banner is requested again whenever
            // prefWLicence2 is true after returning from the licence screen.
            if (sharedPref.getBoolean("prefWLicence2", false)) {
                val adView: AdView = findViewById(ViewIds.adView)
                AppUtils.loadAd(this, adView)
            }
        }
    }

    /**
     * Routes Back through the confirmation dialog.
     */
    override fun onBackPressed() {
        confirmExit()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        sharedPref = getSharedPreferences("com.evveria.familytree.shared_pref", MODE_PRIVATE)
        val editorLaunch = sharedPref.edit()
        // Stores the first launch time once. Later launches find a non-zero value and keep it.
        if (sharedPref.getLong(
                "prefDateMilliLaunchStart",
                0L
            ) == 0L
        ) {
            editorLaunch.putLong("prefDateMilliLaunchStart", System.currentTimeMillis()).apply()
        }

        val appLaunchCount = sharedPref.getInt("prefAppLaunchCount", 0)
        // The launch counter stops at 10. For example, a stored 9 becomes 10, and 10 stays 10 on
        // later launches.
        if (appLaunchCount < 10) {
            editorLaunch.putInt("prefAppLaunchCount", appLaunchCount + 1).apply()
        }

        mainActivityVm = ViewModelProviders.of(this).get(MainActivityVm::class.java)
        sharedPref.getBoolean("prefWLicence1", false)
        hasLicence = sharedPref.getBoolean("prefWLicence2", false)

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")

        // getExternalFilesDir also creates the app-specific folders when they are missing.
        thumbnailDir = getExternalFilesDir("thm")!!.absolutePath
        pictureDir = getExternalFilesDir("pic")!!.absolutePath
        getExternalFilesDir("tre")!!.absolutePath

        birthDayNum = sharedPref.getInt("prefBirthDayNum", 7)
        weddiDayNum = sharedPref.getInt("prefWeddiDayNum", 7)
        // An empty default means no status has been stored yet, which is the only case that leads
        // to a consent request.
        val consentStatus = sharedPref.getString("prefConsentStatus", "")


        // Consent is requested only without licence and with a network connection
        if (hasLicence || (consentStatus != "")) {
            // No need for consent option
        } else {
            if (AppUtils.isNetworkConnected(this)) {
                requestConsentInfo()
            }
        }

        if (findViewById<Toolbar?>(ViewIds.main_activity_toolbar) != null) {
            val toolbar = findViewById<Toolbar>(ViewIds.main_activity_toolbar)
            toolbar.title = ""
            setSupportActionBar(findViewById(ViewIds.main_activity_toolbar))
        }

        // Restores the header contact. If loading or displaying it throws, picSet stays false and
        // the header falls back to the app name and no picture.
        picContactId = sharedPref.getLong("prefPicContactId", 0)
        var picSet = false
        if (picContactId != 0L) {
            try {
                // Check if contact exists
                val contact = mainActivityVm.loadContact(picContactId)
                picWPic = contact.wPicture
                setPicture(contact.name, contact.pictureFile, picWPic)
                picSet = true
            } catch (e: Exception) {
            }
        }
        if (!picSet) {
            findViewById<ImageView>(ViewIds.contactPicView).setImageDrawable(null)
            findViewById<TextView>(ViewIds.contact_name).text =
                resources.getString(R.string.app_name)
            picWPic = "N"
        }

        // Request banner ad
        val adView: AdView = findViewById(ViewIds.adView)
        // A banner is requested on every create, whatever the licence state.
        AppUtils.loadAd(this, adView)

        //Check configuration on device
        orientation = resources.configuration.orientation

        // In landscape, only one header container is shown and tapping it asks the user to rotate.
        // Badges, buttons and the list are not set up in this branch.
        if (orientation == 2) {
            if (picWPic == "N") {
                findViewById<LinearLayout>(ViewIds.picTextContainer).visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(ViewIds.picViewContainer).visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(ViewIds.picTextContainer).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        Toast.makeText(
                            this@MainActivity,
                            getString(R.string.rotate_the_device_to_portrait_position),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            )
            findViewById<ConstraintLayout>(ViewIds.picViewContainer).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    Toast.makeText(
                        this@MainActivity,
                        getString(R.string.rotate_the_device_to_portrait_position),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            })
        } else {
            //Display Toolbar
            setSupportActionBar(findViewById(ViewIds.main_activity_toolbar))

            // Check if list is empty
            val countAll = mainActivityVm.countAll()
            // A count of zero or less shows the welcome panel, and any contacts hide it.
            if (countAll <= 0) {
                findViewById<LinearLayout>(ViewIds.welcomeContainer).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(ViewIds.welcomeContainer).visibility =
                    View.INVISIBLE
            }

            val addFamilyMembers = getString(R.string.add_family_members)
            val addFamilyMembersSpan = AppUtils.htmlToSpanned(
                addFamilyMembers,
                TreeImageGetter(this@MainActivity)
            )

            findViewById<TextView>(
                ViewIds.addFamilyMembers
            ).text = addFamilyMembersSpan

            // Only show reminders for enabled options, and only if dates fall within
            // the chosen number of days.
            showBirthDayReminder = sharedPref.getBoolean("prefShowBirthDayReminderBtn", true)
            showWeddiDayReminder = sharedPref.getBoolean("prefShowWeddiDayReminderBtn", true)
            // The same enable-and-count rule as updateReminderBadges, applied once at start-up.
            val count7 = countUpcoming(true)
            val count21 = countUpcoming(false)
            if (showBirthDayReminder && count7 > 0) {
                findViewById<ImageView>(ViewIds.birthDayReminder).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.birthNum).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.birthNum).text = count7.toString()
            } else {
                findViewById<ImageView>(ViewIds.birthDayReminder).visibility = View.INVISIBLE
                findViewById<TextView>(ViewIds.birthNum).visibility = View.INVISIBLE
            }
            if (showWeddiDayReminder && count21 > 0) {
                findViewById<ImageView>(ViewIds.weddiDayReminder).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.weddiNum).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.weddiNum).text = count21.toString()
            } else {
                findViewById<ImageView>(ViewIds.weddiDayReminder).visibility = View.INVISIBLE
                findViewById<TextView>(ViewIds.weddiNum).visibility = View.INVISIBLE
            }
            // Tapping the wedding badge lists upcoming wedding anniversaries, and the birthday
            // badge below lists birthdays.
            findViewById<ImageView>(ViewIds.weddiDayReminder).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        showUpcomingList(false)
                    }
                }
            )

            findViewById<ImageView>(ViewIds.birthDayReminder).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        showUpcomingList(true)
                    }
                }
            )

            // Floating Action Button, i.e. fab, for add new contacts
            findViewById<FloatingActionButton>(ViewIds.addContactFab).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (findViewById<LinearLayout>(ViewIds.welcomeContainer).visibility == View.VISIBLE)
                            findViewById<LinearLayout>(ViewIds.welcomeContainer).visibility =
                                View.INVISIBLE
                        val addContact = Intent(
                            this@MainActivity,
                            AddEditContact::class.java
                        )
                        addContact.putExtra("ADD_TYPE", 1)
                        startActivityForResult(addContact, 40)
                    }
                }
            )

            findViewById<FloatingActionButton>(ViewIds.add_contact2).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (findViewById<LinearLayout>(ViewIds.welcomeContainer).visibility == View.VISIBLE)
                            findViewById<LinearLayout>(ViewIds.welcomeContainer).visibility =
                                View.INVISIBLE
                        val addContact = Intent(
                            this@MainActivity,
                            AddEditContact::class.java
                        )
                        addContact.putExtra("ADD_TYPE", 1)
                        startActivityForResult(addContact, 40)
                    }
                }
            )

            findViewById<ImageView>(ViewIds.info2).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        showHelp()
                    }
                }
            )

            // Connect ContactAdapter
            setupRecycler()
        }
    }

    /**
     * consentUpdate uses the stored preferences at the time the menu is built. appLicence uses the
     * hasLicence field read in onCreate, so a licence bought later hides it only after the
     * activity is recreated.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main_activity, menu)
        val isInEeaOrUnknown = sharedPref.getBoolean("PrefIsInEeaOrUnknown", false)
        val hasLicence2 = sharedPref.getBoolean("prefWLicence2", false)
        menu.findItem(R.id.consentUpdate).setVisible(isInEeaOrUnknown && !hasLicence2)
        menu.findItem(R.id.appLicence).isVisible = !hasLicence

        val searchView = menu.findItem(R.id.search_contact).actionView as SearchView
        searchView.queryHint = getString(R.string.search_contact_dot_dot_dot)
        // Styles the SearchView's inner text field and keeps it so onResume can clear it.
        val hitTextView = searchView.findViewById<EditText>(R.id.search_src_text)
        searchEditText = hitTextView
        hitTextView.setTextColor(Color.WHITE)
        hitTextView.setHintTextColor(Color.LTGRAY)
        searchView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.colorPrimary
            )
        )

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Search on adapter
                val names = mainActivityVm.searchContacts("%$newText%")
                // Replaces the rows with the search result. A later emission from the contacts
                // LiveData replaces them again with the full list.
                adapter.setContacts(names)
                findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit handling to the SearchView, since filtering
                // already happens on each change.
                return false
            }
        })
        return true
    }

    public override fun onDestroy() {
        // The banner is destroyed before super.onDestroy, matching pause in onPause and resume in
        // onResume.
        findViewById<AdView>(ViewIds.adView).destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.addContact -> {
                // Started without a request code, so unlike the buttons no add result returns here
                // and the badges are not recounted.
                val addContact = Intent(this, AddEditContact::class.java)
                addContact.putExtra("ADD_TYPE", 1)
                startActivity(addContact)
                return true
            }

            R.id.backupData -> {
                // The database copy is made into thumbnailDir before the upload dialog is shown.
                // Next then starts DbMainUpload under request 30.
                backupDatabase(this)
                DbUploadDialog(this, object : DbUploadDialog.DbUploadListener {
                    override fun onOptionSelected(optionId: Int) {
                        if (optionId == R.id.btnNext) {
                            val intent = Intent(this@MainActivity, DbMainUpload::class.java)
                            startActivityForResult(intent, 30)
                        }
                    }
                }).show()
                return true
            }

            R.id.restoreData -> {
                DbDownloadDialog(
                    this,
                    object : DbDownloadDialog.DbDownloadListener {
                        override fun onOptionSelected(optionId: Int) {
                            when (optionId) {
                                R.id.btnNext -> {
                                    val intent =
                                        Intent(this@MainActivity, DbMainDwload::class.java)
                                    // Sends whichever type the radio buttons last chose. The field
                                    // keeps that choice across dialog openings for the life of the
                                    // activity.
                                    intent.putExtra("DB_DWLOAD_TYPE", dbDownloadType)
                                    startActivityForResult(intent, 30)
                                }

                                R.id.radioComplete -> {
                                    dbDownloadType = 2
                                }

                                R.id.radioIncremental -> {
                                    dbDownloadType = 1
                                }
                            }
                        }
                    }
                ).show()
                return true
            }

            R.id.anniSettings -> {
                showAnniversarySettings()
                return true
            }

            R.id.avatarSetting -> {
                showAvatarSettings()
                return true
            }

            R.id.privacyPolicy -> {
                showPrivacyPolicy()
                return true
            }

            R.id.info -> {
                showHelp()
                return true
            }

            R.id.consentUpdate ->{
                // Opens the consent form directly, without the ConsentFormDialog step used after a
                // consent update.
                showConsentForm()
                return true
            }

            R.id.appLicence -> {
                startActivityForResult(Intent(this, AppLicence::class.java), 50)
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }

    }

    override fun onPause() {
        // Pauses the banner while the activity is not in the foreground.
        findViewById<AdView>(ViewIds.adView).pause()
        super.onPause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // getLong returns 0 when the key is missing, which means no header contact. picWPic is
        // changed only when a value was saved.
        picContactId = savedInstanceState.getLong("PIC_CONTACT_ID")
        val picWPic2: String? = savedInstanceState.getString("PIC_W_PIC")
        if (picWPic2 != null) {
            picWPic = picWPic2
        }
    }

    public override fun onResume() {
        super.onResume()

        // Clear search field if visible
        when (searchEditText) {
            null -> {}
            else -> {
                val searchEdiText: EditText? = searchEditText
                val visibility = searchEdiText?.visibility

                when (visibility) {
                    View.VISIBLE -> {
                        val toString = searchEdiText?.text
                        when {
                            (toString?.isNotEmpty() == true) -> {
                                searchEdiText?.setText("")
                            }

                            else -> {}
                        }
                    }

                    else -> {}
                }
            }
        }
        // Resumes the banner paused in onPause.
        findViewById<AdView>(ViewIds.adView).resume()
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Saves the header contact id and picture flag for onRestoreInstanceState.
        savedInstanceState.putLong("PIC_CONTACT_ID", picContactId)
        savedInstanceState.putString("PIC_W_PIC", picWPic)
    }

    companion object

}
