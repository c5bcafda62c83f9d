/*
 * Lets the user link a Dropbox account, pick a folder, and download the photos that differ from
 * local copies, together with the three SQLite database files, which are then copied into the
 * app's database directory. onResume obtains a token, and applyAccessToken moves through
 * showAuthState to loadFolderList, which either picks the only folder or shows FolderNameAdapter
 * rows to choose from. Choosing a folder calls fetchFileMetadata, which fills the shared
 * filteredMetadataArrayList, thmNum and picNum that the download button later hands to
 * DbDwloadTask. onPause and onBackPressed cancel a running task and set downloadInterrupted, which
 * is reported to the caller as a result extra when the screen closes.
 */
package com.evveria.familytree.activity

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.evveria.familytree.R
import com.evveria.familytree.utility.AppUtils

import app.client.ClientHolder
import app.client.ContactNamesTask
import app.client.ContactFetchTask

import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.Metadata

import com.dropbox.core.v2.files.DownloadErrorException
import com.dropbox.core.v2.files.ListFolderResult
import com.dropbox.core.DbxException
import com.dropbox.core.NetworkIOException


import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections

class DbMainDwload : AppCompatActivity() {
    /**
     * Created anew on each download click, because an AsyncTask instance can be executed only
     * once; lifecycle methods check isInitialized before touching it.
     */
    private lateinit var dbDwloadAsyncTask: DbDwloadTask
    /**
     * Counts of thumbnails and pictures queued by the last fetchFileMetadata run; they only feed
     * the singular or plural wording of the messages.
     */
    private var thmNum = 0
    private var picNum = 0
    private var thmPath = ""
    private var picPath = ""
    /**
     * Replaced by the list the folder-name callback delivers; its size chooses between the
     * no-folder, single-folder and list layouts.
     */
    private lateinit var folderNameArray : ArrayList<String>
    private lateinit var folderNameAdapter : FolderNameAdapter
    private var ownFolderName = ""
    /**
     * Metadata of every file to download, rebuilt on each fetchFileMetadata call; it must be set
     * before the download button starts a task.
     */
    private lateinit var filteredMetadataArrayList : ArrayList<Metadata>
    private var dbDwloadType = DB_DWLOAD_TYPE_INCREMENTAL
    /**
     * Set when a running download is cancelled by pause or back press, so that closing the screen
     * reports DOWNLOAD_INTERRUPTED as true to the caller.
     */
    private var downloadInterrupted = false
    /**
     * Each view accessor calls findViewById on every read instead of caching the view.
     */
    private val btnAuth get() = findViewById<Button>(R.id.btnAuth)
    private val btnCancel get() = findViewById<Button>(R.id.btnCancel)
    private val btnDwload get() = findViewById<Button>(R.id.btnDwload)
    private val tvDbFolderName get() = findViewById<TextView>(R.id.tvDbFolderName)
    private val dbFolderType get() = findViewById<TextView>(R.id.dbFolderType)
    private val dbFolderListView get() = findViewById<ListView>(R.id.dbFolderListView)
    private val dbFolderNameContainer get() = findViewById<View>(R.id.dbFolderNameContainer)
    private val buttonContainer get() = findViewById<View>(R.id.buttonContainer)
    private val myProgressBar get() = findViewById<ProgressBar>(R.id.myProgressBar)
    private val msgTitle get() = findViewById<TextView>(R.id.msgTitle)
    private val msgWarning get() = findViewById<TextView>(R.id.msgWarning)
    private val msgBody get() = findViewById<TextView>(R.id.msgBody)
    private val msgContainer get() = findViewById<View>(R.id.msgContainer)
    /**
     * Reads the mode from the intent, titles the action bar and wires the three buttons; loading
     * the account and folders is left to onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.db_main_dwload)
        // Both paths are resolved once here and used by fetchFileMetadata to find the local copy
        // of each remote photo; a null external directory throws.
        thmPath = getExternalFilesDir(SUB_DIRECTORY_THM)!!.absolutePath
        picPath = getExternalFilesDir(SUB_DIRECTORY_PIC)!!.absolutePath
        getExternalFilesDir(SUB_DIRECTORY_TRE)!!.absolutePath
        // The launching intent must carry extras; getInt yields 0 for a missing key, and any value
        // other than DB_DWLOAD_TYPE_INCREMENTAL selects the complete mode.
        val extras = intent.extras!!
        dbDwloadType = extras.getInt(DB_DWLOAD_TYPE)
        if(dbDwloadType == DB_DWLOAD_TYPE_INCREMENTAL) {
            supportActionBar?.run {
                title = getString(R.string.incremental_mode)
            }
        }else{
            supportActionBar?.run{
                title = getString(R.string.complete_mode)
            }
        }
        folderNameArray = ArrayList<String>()

        // Starts the Dropbox sign-in flow; its token is read back in onResume, which runs when the
        // user returns to this screen.
        btnAuth.setOnClickListener {
            try{
                com.dropbox.core.android.Auth.startOAuth2Authentication(this, DROPBOX_APP_KEY)
            }catch(e:Exception){
                Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
            }
        }

        // The button's label serves as its state: the cancel label closes the screen, the
        // show-folders label returns to the folder list, and any other label, such as the
        // close-app label set after success, just finishes.
        btnCancel.setOnClickListener {
            if(btnCancel.text == getString(R.string.cancel_capital)){
                // Only an interrupted download sets a result here; after a successful one the
                // result was already set by onPostExecute.
                if(downloadInterrupted){
                    val intent = Intent()
                    intent.putExtra(DOWNLOAD_INTERRUPTED, true)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }else if(btnCancel.text == getString(R.string.show_folders_capital)){
                btnCancel.text = getString(R.string.cancel_capital)
                tvDbFolderName.text = ""
                // Only rows that currently exist as child views are unchecked; the adapter reset
                // below covers the rest.
                for(i in 0..dbFolderListView.childCount - 1){
                    val myButton = dbFolderListView.getChildAt(i).findViewById<RadioButton>(R.id.btnRadio)
                    myButton.isChecked = false
                }
                // Rows laid out later are bound from the adapter's selection, so it is cleared too.
                folderNameAdapter.selectedPosition = -1
                val msgStr1: String = resources.getString(R.string.set_text_select_dropbox_folder)
                val msgStr2: String = resources.getString(R.string.set_text_click_at_radio_button)
                showInfoMessage(msgStr1, msgStr2, R.color.white)
                dbFolderListView.visibility = View.VISIBLE
            }else{
                finish()
            }
        }

        // Checks the network first, then either retries the folder scan or starts the download of
        // whatever the last scan queued.
        btnDwload.setOnClickListener {
            if(!AppUtils.isNetworkConnected(this)){
                val msgStr1: String = getString(R.string.no_internet_connection)
                val msgStr2: String = getString(R.string.internet_connection_is_required)
                showMessage(msgStr1, msgStr2, R.color.yellow)
                return@setOnClickListener
            }
            // The retry label is set by onBackPressed after an interrupted download; rescanning
            // rebuilds the queue and resets the label to download.
            if(btnDwload.text == getString(R.string.retry_capital)){
                fetchFileMetadata("/" + tvDbFolderName.text)
                return@setOnClickListener
            }
            // A Dropbox folder must be selected before downloading
            if(tvDbFolderName.text.length > 0){
                // A count of 0 or 1 takes the singular word, so thmNum 1 gives "file" and thmNum 2
                // gives "files".
                val thmFiles = if(thmNum > 1) getString(R.string.files) else getString(R.string.file)
                val picFiles = if(picNum > 1) getString(R.string.files) else getString(R.string.file)
                val msgStr1: String = getString(R.string.download_file)
                val msgStr2: String = getString(R.string.files_downloading, thmNum, thmFiles, picNum, picFiles)
                showInfoMessage(msgStr1, msgStr2, R.color.white)
                // A folder name is shown only after fetchFileMetadata ran for it, so
                // filteredMetadataArrayList is initialised by the time this line is reached.
                dbDwloadAsyncTask = DbDwloadTask(this, ClientHolder.getClient())
                dbDwloadAsyncTask.execute(filteredMetadataArrayList)
            }else{
                val msgStr1: String = getString(R.string.set_text_folder_not_selected)
                val msgStr2: String = getString(R.string.set_text_click_at_radio_button)
                showMessage(msgStr1, msgStr2, R.color.yellow)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancel(true) interrupts the worker thread, so a download in progress is stopped once the
        // screen is destroyed.
        if(::dbDwloadAsyncTask.isInitialized && dbDwloadAsyncTask.status != AsyncTask.Status.FINISHED){
            dbDwloadAsyncTask.cancel(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // A download does not continue in the background: leaving the screen cancels it and
        // unblocks the window for when it returns.
        if(::dbDwloadAsyncTask.isInitialized && dbDwloadAsyncTask.status != AsyncTask.Status.FINISHED){
            dbDwloadAsyncTask.cancel(true)
            // As on back press: the cancelled task never runs onPostExecute, and the caller is
            // told of the interruption.
            myProgressBar.visibility = View.INVISIBLE
            window.clearFlags(FLAG_NOT_TOUCHABLE)
            downloadInterrupted = true
        }
    }

    /**
     * Runs on first start and on return from the Dropbox sign-in, so the token is picked up here
     * whichever way the user arrived.
     */
    override fun onResume() {
        super.onResume()
        if(AppUtils.isNetworkConnected(this)){
            // Shows the link prompt first; a valid token below replaces it with the authorised
            // layout.
            showAuthState(false)
            // Initialising user access token (value)
            val prefs: SharedPreferences = getSharedPreferences("account_prefs", Context.MODE_PRIVATE)
            // A stored token takes priority over a fresh sign-in result.
            var accessToken : String? = prefs.getString(ACCESS_TOKEN, null)
            if (accessToken == null) {
                // No stored token: take the one from the Dropbox authentication flow, if any
                val token = com.dropbox.core.android.Auth.getOAuth2Token()
                if (token == null) {
                    showAuthState(false)
                    return
                } else {
                    accessToken = token
                    // The token is stored so that later visits need no new sign-in.
                    prefs.edit().putString(ACCESS_TOKEN, accessToken).apply()
                }
            }
            applyAccessToken(accessToken)
        }else{
            val msgStr1: String = getString(R.string.no_internet_connection)
            val msgStr2: String = getString(R.string.internet_connection_is_requited_for_download)
            showMessage(msgStr1, msgStr2, R.color.yellow)
            // Without a network only the message stays; the download button is hidden until a
            // later resume finds a connection.
            btnDwload.visibility = View.GONE
        }
    }

    /**
     * A first back press during a download only cancels it and offers retry; a later press closes
     * the screen and reports the interruption through the result.
     */
    override fun onBackPressed() {
        if(::dbDwloadAsyncTask.isInitialized && dbDwloadAsyncTask.status != AsyncTask.Status.FINISHED){
            dbDwloadAsyncTask.cancel(true)
            myProgressBar?.run {
                visibility = View.INVISIBLE
            }
            window.clearFlags(FLAG_NOT_TOUCHABLE)

            val msgStr1: String = getString(R.string.file_download_interrupted)
            val msgStr2: String = getString(R.string.file_download_was_stopped_halfway)
            showMessage(msgStr1, msgStr2, R.color.yellow)
            btnDwload.text = getString(R.string.retry_capital)
            downloadInterrupted = true
            return
        }
        if(downloadInterrupted){
            val intent = Intent()
            intent.putExtra(DOWNLOAD_INTERRUPTED, true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }else{
            // With nothing interrupted the default back handling applies and no result is set
            // here.
            super.onBackPressed()
        }
    }

    /**
     * Any exception from ClientHolder.initialize sends the screen back to the unlinked state; the
     * stored token is left in the preferences.
     */
    private fun applyAccessToken(accessToken: String) {
        try{
            ClientHolder.initialize(accessToken)
            showAuthState(true)
        }catch(e: Exception){
            showAuthState(false)
        }
    }

    /**
     * Expects the 20 digit string built by isValidPhotoName and checks upper bounds only, at
     * offsets 4, 6, 8, 10 and 12; offsets 0 to 3 and 14 to 19 are not checked. A too-short string
     * or a non-numeric field throws inside the try and yields false.
     */
    private fun isValidTimestamp(timestamp: String): Boolean {
        try {
            if (timestamp.substring(4, 6).toInt() > 12) {
                return false
            }
            if (timestamp.substring(6, 8).toInt() > 31) {
                return false
            }
            if (timestamp.substring(8, 10).toInt() > 24) {
                return false
            }
            if (timestamp.substring(10, 12).toInt() > 60) {
                return false
            }
            if (timestamp.substring(12, 14).toInt() > 60) {
                return false
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    /**
     * Expects a 27 character name laid out as a type letter, 8 digits, underscore, 6 digits,
     * underscore, 6 digits and ".jpg"; for example "t" followed by that pattern passes the shape
     * test and then goes to isValidTimestamp. An empty or short name fails the length test before
     * any substring call.
     */
    private fun isValidPhotoName(photoName: String): Boolean{
        try{
            if(photoName.length != FILE_NAME_MAX_LENGTH
                || (photoName.substring(0,1) != FILE_TYPE_THUMBNAIL
                    && photoName.substring(0,1) != FILE_TYPE_PICTURE)
                || photoName.substring(9,10) != UNDERSCORE_SYMBOL
                || photoName.substring(16,17) != UNDERSCORE_SYMBOL
                || photoName.substring(23,27) != FILE_EXTENSION){
                return false
            }
            // The two underscores are dropped, so 8 + 6 + 6 digits form the 20 character string
            // that isValidTimestamp indexes into.
            return isValidTimestamp(photoName.substring(1,9) + photoName.substring(10,16) + photoName.substring(17,23))
        }catch(e: Exception){
            return false
        }
    }

    /**
     * Scans one Dropbox folder and decides which files to download, then either blocks the
     * download with a message or shows the counts and a warning.
     */
    private fun fetchFileMetadata(path: String){

        // Reset the label of the download button
        btnDwload.text = getString(R.string.download_capital)

        filteredMetadataArrayList = ArrayList<Metadata>()
        var anyFile = false
        // These three flags must all end up true, because the download is refused unless every
        // database file is in the folder.
        var dbFileExists = false;
        var shmFileExists = false;
        var walFileExists = false;
        ContactFetchTask(ClientHolder.getClient(), object : ContactFetchTask.ContactFetchCallback {
            override fun onResult(result: ListFolderResult) {
                val metadataList = result.entries
                // Counters are reset inside the callback, so each scan's counts replace those of
                // the previous scan.
                thmNum = 0
                picNum = 0
                for (i in 0 until metadataList.size) {
                    val fileName: String = metadataList[i].name
                    if (isValidPhotoName(fileName)) {
                        // clientModified and lastModified are both in milliseconds; lastModified
                        // returns 0 for a missing file, so a photo not yet present locally is
                        // queued in either mode.
                        val dwlTimestamp: Long = (metadataList[i] as FileMetadata).clientModified.time
                        val localFile: File = if(fileName.substring(0,1) == FILE_TYPE_THUMBNAIL){
                            File(thmPath, fileName)
                        }else{
                            File(picPath, fileName)
                        }
                        val localTimestamp: Long = localFile.lastModified()
                        // Incremental mode queues only photos whose remote time is later than the
                        // local one; complete mode queues any photo whose times differ, including
                        // a local copy newer than the remote one.
                        if(dbDwloadType == DB_DWLOAD_TYPE_INCREMENTAL){
                            if(localTimestamp < dwlTimestamp){
                                if(fileName.substring(0,1) != FILE_TYPE_THUMBNAIL){
                                    picNum++
                                }else{
                                    thmNum++;
                                }
                                filteredMetadataArrayList.add(metadataList[i])
                            }
                        }else{
                            if(localTimestamp != dwlTimestamp){
                                if(fileName.substring(0,1) != FILE_TYPE_THUMBNAIL){
                                    picNum++
                                }else{
                                    thmNum++;
                                }
                                filteredMetadataArrayList.add(metadataList[i])
                            }
                        }
                    }
                    // Marks the folder as holding something usable, so that a folder with only
                    // other files gets the empty-folder message rather than the missing-database
                    // message.
                    if(isValidPhotoName(fileName) ||
                        fileName == DATABASE_FAMILYTREE_DB ||
                        fileName == DATABASE_FAMILYTREE_DB_SHM ||
                        fileName == DATABASE_FAMILYTREE_DB_WAL){
                        anyFile = true
                    }
                    // The database files are queued on every scan regardless of timestamps or
                    // mode.
                    if(fileName == DATABASE_FAMILYTREE_DB){
                        filteredMetadataArrayList.add(metadataList[i])
                        dbFileExists = true
                    }
                    if(fileName == DATABASE_FAMILYTREE_DB_SHM){
                        filteredMetadataArrayList.add(metadataList[i])
                        shmFileExists = true
                    }
                    if(fileName == DATABASE_FAMILYTREE_DB_WAL){
                        filteredMetadataArrayList.add(metadataList[i])
                        walFileExists = true
                    }
                }
                // The checks run in order: an empty folder is reported before missing database
                // files.
                if(!anyFile){
                    val msgStr1: String = getString(R.string.no_file_in_folder)
                    val msgStr2: String = getString(R.string.no_file_in_folder_for_downloading)
                    showMessage(msgStr1, msgStr2, R.color.yellow)
                    btnDwload.visibility = View.GONE
                    btnCancel.text = getString(R.string.cancel_capital)
                    return
                }
                if(!(dbFileExists && shmFileExists && walFileExists)){
                    val msgStr1: String = getString(R.string.database_file_not_in_folder)
                    val msgStr2: String = getString(R.string.database_file_not_in_folder_cannot_download)
                    showMessage(msgStr1, msgStr2, R.color.yellow)
                    btnDwload.visibility = View.GONE
                    btnCancel.text = getString(R.string.cancel_capital)
                    return
                }
                val thmFiles = if(thmNum > 1) getString(R.string.files) else getString(R.string.file)
                val picFiles = if(picNum > 1) getString(R.string.files) else getString(R.string.file)
                val msgStr1: String = getString(R.string.download_file)
                val msgStr2: String = getString(R.string.files_to_download, thmNum, thmFiles, picNum, picFiles)
                val msgStr3: String = getString(R.string.download_warning)
                // Only this path leaves the download button usable; both failure branches above
                // hide it.
                showMessageWithWarning(msgStr1, msgStr2, msgStr3, R.color.white)
            }

            // Any failure while listing the folder ends this visit: the button is hidden and only
            // cancel remains.
            override fun onError(e: Exception) {
                val msgStr1: String = getString(R.string.download_error)
                val msgStr2: String = getString(R.string.an_error_occurred_cannot_proceed_download)
                showInfoMessage(msgStr1, msgStr2, R.color.yellow)
                btnDwload.visibility = View.GONE
                btnCancel.text = getString(R.string.cancel_capital)
            }
        }).execute(path)
    }

    /**
     * Blocks touches and shows the spinner while folder names load; every callback branch clears
     * both again.
     */
    private fun loadFolderList(path: String){
        window.setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE)
        myProgressBar.visibility = View.VISIBLE

        ContactNamesTask(ClientHolder.getClient(), object : ContactNamesTask.ContactNamesCallback {
            override fun onError(e: Exception) {
                window.clearFlags(FLAG_NOT_TOUCHABLE)
                myProgressBar?.run{
                    visibility = View.INVISIBLE
                }
                btnDwload.visibility = View.GONE
                val msgStr1: String = getString(R.string.download_error)
                val msgStr2: String = getString(R.string.failed_to_get_folder_name)
                showMessage(msgStr1, msgStr2, R.color.yellow)
            }

            override fun onNamesLoaded(result: ArrayList<String>, accountId: String) {
                // The formatted account id is compared with folder names to label each folder as
                // the user's own or shared by others.
                this@DbMainDwload.ownFolderName = AppUtils.formatFolderName(accountId)
                folderNameArray = result
                when (folderNameArray.size) {
                    0 -> {
                        dbFolderListView.visibility = View.GONE
                        val msgStr1: String = getString(R.string.set_text_no_folder)
                        val msgStr2: String = getString(R.string.set_text_no_family_tree_folder)
                        showMessage(msgStr1, msgStr2, R.color.yellow)
                        buttonContainer.visibility = View.VISIBLE
                        btnDwload.visibility = View.GONE
                    }
                    // With exactly one folder no choice is offered and its files are scanned at
                    // once.
                    1 -> {
                        val dropboxFolder = folderNameArray[0]
                        tvDbFolderName.text = dropboxFolder
                        dbFolderType.text = getString(if(dropboxFolder == this@DbMainDwload.ownFolderName) R.string.own_dropbox_folder
                        else R.string.folder_shared_by_others)
                        dbFolderListView.visibility = View.GONE
                        fetchFileMetadata("/" + dropboxFolder)
                    }
                    else -> {
                        dbFolderListView.visibility = View.VISIBLE
                        folderNameAdapter = FolderNameAdapter(
                            this@DbMainDwload, R.layout.db_folder_list_view_item,
                            folderNameArray
                        )
                        dbFolderListView.adapter = folderNameAdapter
                        dbFolderListView.visibility = View.VISIBLE
                        val msgStr1: String = resources.getString(R.string.set_text_select_dropbox_folder)
                        val msgStr2: String = resources.getString(R.string.set_text_click_at_radio_button)
                        showInfoMessage(msgStr1, msgStr2, R.color.white)
                        buttonContainer.visibility = View.VISIBLE
                        btnDwload.visibility = View.VISIBLE
                    }
                }
                window.clearFlags(FLAG_NOT_TOUCHABLE)
                myProgressBar?.run{
                    visibility = View.INVISIBLE
                }
            }
        }).execute(path)
    }

    /**
     * Downloads the queued files and maps the outcome to a code that onPostExecute turns into a
     * message: 2 for success, 3 for NetworkIOException, 4 for DownloadErrorException, 5 for other
     * DbxException, 6 for IOException and 7 for anything else. It holds a reference to the
     * activity and writes to its views and result directly.
     */
    @SuppressLint("StaticFieldLeak")
    class DbDwloadTask(private val activity: DbMainDwload, private val mDbxClient: com.dropbox.core.v2.DbxClientV2 ):
        AsyncTask<List<Metadata>, Int, Int>(){

        /**
         * Starts at the success code; it is only read after a catch has replaced it.
         */
        private var resultCode : Int = 2
        private val thmPath : String = activity.getExternalFilesDir(SUB_DIRECTORY_THM)!!.absolutePath
        private val picPath : String = activity.getExternalFilesDir(SUB_DIRECTORY_PIC)!!.absolutePath
        override fun onPreExecute() {
            super.onPreExecute()
            // Touches stay blocked until onPostExecute or a cancel in the activity clears the
            // flag.
            activity.window.setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE)
            activity.myProgressBar?.run{
                visibility = View.VISIBLE
            }
        }

        /**
         * Works on a copy of the list, so a rescan that replaces the activity's list during the
         * download does not change what this loop walks.
         */
        override fun doInBackground(vararg params: List<Metadata>): Int? {
            val filteredMetadata = Collections.unmodifiableList(ArrayList<Metadata>(params[0]))
            try {
                for (i in filteredMetadata.indices) {
                    val kFileMetadata = filteredMetadata[i] as FileMetadata
                    val fileName: String = kFileMetadata.name
                    // Pictures go to the picture folder, everything else (thumbnails, database) to the thumbnail folder
                    val localFilePath: String = if(fileName.substring(0,1) == FILE_TYPE_PICTURE){
                        "$picPath/$fileName"
                    }else{
                        "$thmPath/$fileName"
                    }
                    val dwlTimestamp: Long = kFileMetadata.clientModified.time
                    val localTimestamp: Long = File(localFilePath).lastModified()
                    val localFile = File(localFilePath)
                    // Photos whose local time now equals the remote one are skipped; the database
                    // files are fetched every time.
                    if((activity.isValidPhotoName(fileName) && (dwlTimestamp != localTimestamp))
                        || fileName == DATABASE_FAMILYTREE_DB
                        || fileName == DATABASE_FAMILYTREE_DB_SHM
                        || fileName == DATABASE_FAMILYTREE_DB_WAL){
                        // The output stream replaces any existing local file, and use closes it
                        // even when the download throws; the first exception ends the loop and
                        // files already written stay in place.
                        FileOutputStream(localFile).use { outputStream ->
                            mDbxClient.files().download(kFileMetadata.pathLower, kFileMetadata.rev)
                                .download(outputStream)
                        }
                    }
                }
                // Reached only when every file in the queue was handled without an exception.
                return 2
            }catch (e: NetworkIOException) {
                resultCode = 3
            }catch (e: DownloadErrorException) {
                resultCode = 4
            }catch (e: DbxException) {
                resultCode = 5
            }catch (e: IOException) {
                resultCode = 6
            }catch (e: Exception){
                resultCode = 7
            }
            return resultCode
        }

        /**
         * Copies the three downloaded database files from the thumbnail folder over the app's
         * database files, in the order db, shm, wal; a failure stops at that file and returns
         * false, leaving the files copied before it in place.
         */
        private fun copyDatabaseFiles(context: Context): Boolean {
            try {
                val tempDbFile = thmPath + "/" + DATABASE_FAMILYTREE_DB
                val targetDbFile = context.getDatabasePath(DATABASE_FAMILYTREE_DB).path

                copyFile(tempDbFile, targetDbFile)

                val tempShmFile = thmPath + "/" + DATABASE_FAMILYTREE_DB_SHM
                val targetShmFile = context.getDatabasePath(DATABASE_FAMILYTREE_DB_SHM).path

                copyFile(tempShmFile, targetShmFile)

                val tempWalFile = thmPath + "/" + DATABASE_FAMILYTREE_DB_WAL
                val targetWalFile = context.getDatabasePath(DATABASE_FAMILYTREE_DB_WAL).path

                copyFile(tempWalFile, targetWalFile)

                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        /**
         * Overwrites the target with the source bytes; a missing source raises an IOException to
         * the caller.
         */
        @Throws(IOException::class)
        private fun copyFile(sourcePath: String, targetPath: String) {
            val sourceFile = File(sourcePath)

            FileInputStream(sourceFile).use { input ->
                FileOutputStream(targetPath).use { output ->
                    input.copyTo(output)
                }
            }
        }
        /**
         * Runs on the main thread only when the task was not cancelled, so an interrupted download
         * gets no message from here.
         */
        override fun onPostExecute(result: Int?) {
            activity.window.clearFlags(FLAG_NOT_TOUCHABLE)
            activity.myProgressBar?.run {
                visibility = View.INVISIBLE
            }
            when(result){
                2 -> {
                    // A database that could not be put in place is reported as an I/O error.
                    if(!copyDatabaseFiles(activity)){
                        onPostExecute(6)
                        return
                    }
                    val msgStr1: String =  activity.getString(R.string.set_text_files_successfully_downloaded)
                    val msgStr2: String = activity.getString(R.string.close_the_app_and_start_again)
                    activity.showMessage(msgStr1, msgStr2, R.color.green)
                    activity.btnDwload.visibility = View.GONE
                    activity.btnCancel.text = activity.getString(R.string.close_app_capital)
                    // A false extra tells the caller the download finished completely.
                    val intent = Intent()
                    intent.putExtra(DOWNLOAD_INTERRUPTED, false)
                    activity.setResult(Activity.RESULT_OK, intent)
                }
                // Every failure code hides the download button and leaves only cancel, so a new
                // attempt needs a new visit to the screen.
                3 -> {
                    val msgStr1: String = activity.getString(R.string.failed_accessing_dropbox_file)
                    val msgStr2: String = activity.getString(R.string.fail_to_access_some_of_dropbox_file_for_download)
                    activity.showMessage(msgStr1, msgStr2, R.color.yellow)
                    activity.btnDwload.visibility = View.GONE
                    activity.btnCancel.text = activity.getString(R.string.cancel_capital)
                }
                4 -> {
                    val msgStr1: String = activity.getString(R.string.failed_downloading_dropbox_file)
                    val msgStr2: String = activity.getString(R.string.fail_to_download_some_of_my_family_files)
                    activity.showMessage(msgStr1, msgStr2, R.color.yellow)
                    activity.btnDwload.visibility = View.GONE
                    activity.btnCancel.text = activity.getString(R.string.cancel_capital)
                }
                5 -> {
                    val msgStr1: String = activity.getString(R.string.failed_accessing_dropbox)
                    val msgStr2: String = activity.getString(R.string.fail_to_access_your_dropbox_account)
                    activity.showMessage(msgStr1, msgStr2, R.color.yellow)
                    activity.btnDwload.visibility = View.GONE
                    activity.btnCancel.text = activity.getString(R.string.cancel_capital)
                }
                6 -> {
                    val msgStr1: String = activity.getString(R.string.input_output_error)
                    val msgStr2: String = activity.getString(R.string.general_error_in_input_output)
                    activity.showMessage(msgStr1, msgStr2, R.color.yellow)
                    activity.btnDwload.visibility = View.GONE
                    activity.btnCancel.text = activity.getString(R.string.cancel_capital)
                }
                7 -> {
                    val msgStr1: String = activity.getString(R.string.download_error)
                    val msgStr2: String = activity.getString(R.string.set_text_some_files_have_not_been_downloaded)
                    activity.showMessage(msgStr1, msgStr2, R.color.yellow)
                    activity.btnDwload.visibility = View.GONE
                    activity.btnCancel.text = activity.getString(R.string.cancel_capital)
                }
            }

        }
    }

    /**
     * The only message helper that animates: the container bounces for 2000 ms to draw attention
     * to warnings and results.
     */
    private fun showMessage(title: String, message: String, color: Int) {
        msgTitle.visibility = View.VISIBLE
        msgWarning.visibility = View.GONE
        msgTitle.text = title
        msgTitle.setTextColor(ContextCompat.getColor(this, color))
        msgBody.text = message
        val animator = AnimatorInflater.loadAnimator(this, R.animator.message_bounce) as AnimatorSet
        animator.setTarget(msgContainer)
        animator.duration = 2000
        animator.start()
    }
    /**
     * Used after a successful scan to show the counts along with the extra warning line; there is
     * no animation.
     */
    private fun showMessageWithWarning(title: String, message: String, warning: String, color: Int) {
        msgTitle.visibility = View.VISIBLE
        msgWarning.visibility = View.VISIBLE
        msgTitle.text = title
        msgTitle.setTextColor(ContextCompat.getColor(this, color))
        msgBody.text = message
        msgWarning.text = warning
    }
    /**
     * Hides the title and the warning and leaves only body text, used while the folder list is
     * loading.
     */
    private fun showBodyMessage(message: String) {
        msgTitle.visibility = View.GONE
        msgWarning.visibility = View.GONE
        msgBody.text = message
    }
    /**
     * Like showMessage but without the bounce animation, for prompts and neutral information.
     */
    private fun showInfoMessage(title: String, message: String, color: Int) {
        msgTitle.visibility = View.VISIBLE
        msgWarning.visibility = View.GONE
        msgTitle.text = title
        msgBody.text = message
        msgTitle.setTextColor(ContextCompat.getColor(this, color))
    }

    /**
     * The authorised branch starts loadFolderList with an empty path; the other branch hides the
     * folder and button areas and shows only the link button.
     */
    private fun showAuthState(authorized: Boolean){
        if(authorized){
            btnAuth.visibility = View.GONE
            dbFolderNameContainer.visibility = View.VISIBLE
            dbFolderListView.visibility = View.GONE
            showBodyMessage(getString(R.string.initialising_dot_dot_dot))
            buttonContainer.visibility = View.VISIBLE
            loadFolderList("")
        }else{
            btnAuth.visibility = View.VISIBLE
            dbFolderNameContainer.visibility = View.GONE
            dbFolderListView.visibility = View.GONE
            val msgStr1: String = resources.getString(R.string.set_btn_text_link_with_dropbox)
            val msgStr2: String = resources.getString(R.string.set_text_click_the_button_above)
            showInfoMessage(msgStr1, msgStr2, R.color.white)
            buttonContainer.visibility = View.GONE
        }
    }
    /**
     * Keeps a single radio button checked across recycled rows: selectedPosition records the
     * chosen row and checkedButton the view that shows it, so a new choice can uncheck the old
     * button.
     */
    private inner class FolderNameAdapter (context: Context, private val layoutResId: Int, private val objects: List<String>): ArrayAdapter<String>(context, layoutResId, objects){
        private val inflater : LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        private var checkedButton: RadioButton? = null
        var selectedPosition = -1
        private val adapterContext: Context = context

        private inner class ViewHolder{
            var folderNameView: TextView? = null
            var folderTypeView: TextView? = null
            var radioButton: RadioButton? = null
        }
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val viewHolder: ViewHolder

            if (convertView == null) {
                view = inflater.inflate(R.layout.db_folder_list_view_item, parent, false)
                viewHolder = FolderNameAdapter(adapterContext, layoutResId, objects).ViewHolder()
                viewHolder.folderNameView = view.findViewById<TextView>(R.id.folderName)
                viewHolder.folderTypeView = view.findViewById<TextView>(R.id.folderType)
                viewHolder.radioButton = view.findViewById<RadioButton>(R.id.btnRadio)
                // The holder is stored in the tag so that a recycled row reuses its looked-up
                // views.
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = view.tag as ViewHolder
            }
            // The listener is set on every bind, so the position it captures always matches the
            // row currently shown.
            viewHolder.radioButton!!.setOnClickListener(View.OnClickListener {
                // Unchecks the previously selected button before recording the new one; clicking
                // the same row again leaves it checked.
                if (position != selectedPosition && checkedButton != null) {
                    checkedButton!!.isChecked = false
                }
                selectedPosition = position
                // remember the newly selected RadioButton
                checkedButton = it as RadioButton
                btnDwload.visibility = View.VISIBLE
                // Update Dropbox Folder Name Text View
                val selectedFolderName = viewHolder.folderNameView!!.text.toString()
                tvDbFolderName.text = selectedFolderName

                // Update Folder Type Name
                dbFolderType.text = getString(if(selectedFolderName == ownFolderName) R.string.own_dropbox_folder
                else R.string.folder_shared_by_others)
                // Selecting a row scans that folder at once and hides the list; the cancel button
                // turns into show-folders so the user can choose again.
                fetchFileMetadata("/" + selectedFolderName)
                dbFolderListView.visibility = View.GONE
                btnCancel.text = getString(R.string.show_folders_capital)
            })

            // The checked state is taken from selectedPosition on every bind, so a recycled view
            // does not keep the check of the row it showed before.
            if (selectedPosition != position) {
                viewHolder.radioButton!!.isChecked = false
            } else {
                viewHolder.radioButton!!.isChecked = true
                // a recycled row now shows the selected position: track its button
                if (checkedButton != null && viewHolder.radioButton != checkedButton) {
                    checkedButton = viewHolder.radioButton
                }
            }
            viewHolder.folderNameView!!.text = getItem(position)
            viewHolder.folderTypeView!!.text = getString(
                if(getItem(position) == ownFolderName) R.string.own_dropbox_folder
                else R.string.folder_shared_by_others)
            return view
        }
    }

    /**
     * FILE_NAME_MAX_LENGTH of 27 is 1 type letter + 8 digits + 1 underscore + 6 digits + 1
     * underscore + 6 digits + 4 for ".jpg". The three database names must match the files in the
     * Dropbox folder for the download to be allowed.
     */
    companion object{
        private const val FILE_TYPE_THUMBNAIL = "t"
        private const val FILE_TYPE_PICTURE = "p"
        private const val FILE_NAME_MAX_LENGTH = 27
        private const val UNDERSCORE_SYMBOL = "_"
        private const val FILE_EXTENSION = ".jpg"
        private const val DB_DWLOAD_TYPE = "DB_DWLOAD_TYPE"
        private const val DB_DWLOAD_TYPE_INCREMENTAL = 1
        private const val DOWNLOAD_INTERRUPTED = "DOWNLOAD_INTERRUPTED"
        private const val ACCESS_TOKEN = "access-token"
        private const val SUB_DIRECTORY_THM = "thm"
        private const val SUB_DIRECTORY_PIC = "pic"
        private const val SUB_DIRECTORY_TRE = "tre"
        private const val DATABASE_FAMILYTREE_DB = "familytree.db"
        private const val DATABASE_FAMILYTREE_DB_SHM = "familytree.db-shm"
        private const val DATABASE_FAMILYTREE_DB_WAL = "familytree.db-wal"
        private const val DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY"
    }
}
