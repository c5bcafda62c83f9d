/*
 * Backs up the local family tree database (familytree.db with its -shm and -wal companions) and
 * the photo files in the app's external "thm" and "pic" directories to a Dropbox folder. onResume
 * gets an access token, either saved earlier or from the finished OAuth flow, and initializes
 * ClientHolder. showLinkedState(true) then runs loadDropboxFolder, which finds the account's
 * folder name and calls startUpload. startUpload builds the shared upload list either by comparing
 * against the remote listing or by queuing every existing file. The upload button hands that list
 * to DbUploadTask, which deletes replaced remote copies, uploads, and reports a numeric result
 * code back to the activity.
 */
package com.evveria.familytree.activity

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.dropbox.core.android.Auth
import com.evveria.familytree.R
import app.ui.ids.ViewIds
import app.client.ClientHolder
import app.client.ContactFetchTask
import app.client.ContactNamesTask
import family.viewmodel.NameListViewModel
import com.evveria.familytree.utility.AppUtils

import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.DownloadErrorException
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.WriteMode
import com.dropbox.core.v2.files.ListFolderResult
import com.dropbox.core.DbxException
import com.dropbox.core.NetworkIOException

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Date

/**
 * Touch input is blocked with FLAG_NOT_TOUCHABLE and the progress bar is shown while any
 * asynchronous step runs. Each path that finishes, fails or is cancelled clears the flag again.
 */
class DbMainUpload : AppCompatActivity() {

    /**
     * Supplies the thumbnail and picture name lists that filterExisting checks against the disk.
     */
    private lateinit var dbMainUploadVm: NameListViewModel
    /**
     * Assigned only when an upload actually starts, so every lifecycle method checks isInitialized
     * before touching it.
     */
    private lateinit var dbUploadTask: DbUploadTask
    /**
     * Counts of photo files queued by the last preparation, shown in the messages; the three
     * database files are never counted.
     */
    private var thmCount = 0
    private var picCount = 0
    /**
     * Absolute local paths in upload order: the three database files first, then thumbnails, then
     * pictures.
     */
    private val localFilePaths: ArrayList<String> = ArrayList()
    /**
     * Names of the entries in the remote folder, filled only by prepareRemoteUpload. After
     * prepareLocalUpload it is empty, so the task deletes nothing.
     */
    private val remoteFileNames: ArrayList<String> = ArrayList()
    /**
     * "/" plus the folder name, set in loadDropboxFolder's callback and empty until then. Remote
     * paths are built as "$dbFolderPath/$name", e.g. "/F" and "a.jpg" give "/F/a.jpg".
     */
    private var dbFolderPath: String = ""

    /**
     * The database files live in thumbDir alongside the thumbnails.
     */
    private var thumbDir: String = ""
    private var picDir: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.db_main_upload)

        // External storage must be available, because a null from getExternalFilesDir makes the !!
        // throw here.
        val thmDir: File = getExternalFilesDir("thm")!!
        thumbDir = thmDir.absolutePath
        val picDirFile: File = getExternalFilesDir("pic")!!
        picDir = picDirFile.absolutePath
        dbMainUploadVm = ViewModelProviders.of(this).get(NameListViewModel::class.java)

        // Only starts the OAuth flow. The token is collected in onResume through
        // Auth.getOAuth2Token when the user returns to this screen.
        findViewById<View>(ViewIds.btnAuth).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    // Start OAuth2 authentication.
                    Auth.startOAuth2Authentication(this@DbMainUpload, "YOUR_DROPBOX_APP_KEY")
                } catch (e: java.lang.Exception) {
                    Toast.makeText(this@DbMainUpload, e.message, Toast.LENGTH_LONG).show()
                }
            }
        })

        // Checks run in order: network, then the three database files, then the upload starts. It
        // uses the lists and counts already built by startUpload, whose asynchronous preparation
        // keeps touches blocked until it is done.
        findViewById<View>(ViewIds.btnUpload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AppUtils.isNetworkConnected(this@DbMainUpload)) {
                    this@DbMainUpload.showAnimatedMessage(
                        getString(R.string.no_internet_connection),
                        getString(R.string.internet_connection_is_required),
                        R.color.yellow
                    )
                } else if (!filesExist()) {
                    this@DbMainUpload.showAnimatedMessage(
                        getString(R.string.database_file_missing),
                        getString(R.string.database_file_not_in_local_storage),
                        R.color.yellow
                    )
                    // The button stays hidden until showLinkedState(true) shows it again on the
                    // next onResume.
                    findViewById<View>(ViewIds.btnUpload).visibility = View.GONE
                } else {
                    // The singular word is used for 0 or 1 files and the plural only above 1, e.g.
                    // thmCount 2 gives "files" and picCount 0 gives "file".
                    var thmPhoto: String = getString(R.string.file)
                    if (thmCount > 1) thmPhoto = getString(R.string.files)
                    var picPhoto: String = getString(R.string.file)
                    if (picCount > 1) picPhoto = getString(R.string.files)

                    this@DbMainUpload.showMessage(
                        getString(R.string.backup_files_to_dropbox),
                        getString(
                            R.string.files_uploading,
                            thmCount, thmPhoto, picCount, picPhoto
                        ),
                        R.color.white
                    )

                    // A new task is made on each click, because an AsyncTask instance can be
                    // executed only once.
                    val client = ClientHolder.getClient()
                    dbUploadTask = DbUploadTask(this@DbMainUpload, client)
                    Log.i("dbFolderPath","dbFolderPath: $dbFolderPath")
                    // The argument order must match the casts in doInBackground: the folder
                    // String, the path list, then the remote name list.
                    dbUploadTask.execute(dbFolderPath, localFilePaths, remoteFileNames)
                }
            }
        })

        findViewById<View>(ViewIds.btnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // cancel(true) interrupts the background thread. The task's loops also check isCancelled
        // before each file.
        if (::dbUploadTask.isInitialized && dbUploadTask.status != AsyncTask.Status.FINISHED) {
            dbUploadTask.cancel(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Any pause, including a brief switch to another app, stops a running upload. The
        // following onResume then repeats the whole folder check and list preparation.
        if (::dbUploadTask.isInitialized && dbUploadTask.status != AsyncTask.Status.FINISHED) {
            dbUploadTask.cancel(true)
            // As on back press, the cancelled task never runs onPostExecute, so the progress bar
            // and touch input are restored here.
            findViewById<ProgressBar?>(ViewIds.myProgressBar)?.visibility = View.INVISIBLE
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    override fun onBackPressed() {
        // While a task exists and has not reached FINISHED, back cancels it and stays on screen
        // with an interruption message. Otherwise back leaves normally.
        if (::dbUploadTask.isInitialized && dbUploadTask.status != AsyncTask.Status.FINISHED) {
            dbUploadTask.cancel(true)
            val pb = findViewById<ProgressBar?>(ViewIds.myProgressBar)
            if (pb != null) pb.visibility = View.INVISIBLE
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            showAnimatedMessage(
                getString(R.string.file_upload_interrupted),
                getString(R.string.file_upload_stop_half_way),
                R.color.yellow
            )
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Runs after onCreate and again when returning from the OAuth flow. The order is: network
     * check, unlinked view, saved token or new token, then account setup.
     */
    override fun onResume() {
        super.onResume()
        // Check if we have an active internet connection
        if (!AppUtils.isNetworkConnected(this)) {
            showAnimatedMessage(
                getString(R.string.no_internet_connection),
                getString(R.string.internet_connection_is_requited_for_upload),
                R.color.yellow
            )
            findViewById<View>(ViewIds.btnUpload).visibility = View.GONE
            return
        }
        // The link prompt is shown first and is replaced only if initializeAccount succeeds.
        showLinkedState(false)
        // Restore saved authentication info
        val prefs = getSharedPreferences("account_prefs", MODE_PRIVATE)
        // Once a token is saved under "access-token" in the private "account_prefs" file, Auth is
        // not consulted again.
        var token: String? = prefs.getString("access-token", null)

        // If saved info doesn't exist, finish OAuth2 authentication flow.
        if (token == null) {
            // Stays null until the user has completed the flow started by the auth button, so the
            // screen keeps showing the link prompt.
            token = Auth.getOAuth2Token()
            if (token == null) {
                showLinkedState(false)
                // OAuth2 flow not completed, requires retry
                return
            }

            // Save new auth info for future logins
            prefs.edit().putString("access-token", token).apply()
        }

        // Initialize and show linked state.
        initializeAccount(token)
    }

    /**
     * The try also covers showLinkedState(true) and the loadDropboxFolder it starts. An exception
     * from client setup or from starting that work therefore falls back to the unlinked view.
     */
    private fun initializeAccount(accessToken: String) {
        try {
            // Initialize Dropbox Client
            ClientHolder.initialize(accessToken)

            showLinkedState(true)

        } catch (ex: Exception) {
            // SHOW Fail to access Dropbox api
            showLinkedState(false)
        }
    }

    /**
     * Blocks touches and shows the progress bar. Both are released later by prepareLocalUpload or
     * by the callbacks in prepareRemoteUpload.
     */
    private fun loadDropboxFolder() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        val pb = findViewById<ProgressBar>(ViewIds.myProgressBar)
        pb.visibility = View.VISIBLE

        // Written from inside the callback, so it is a captured local rather than a field.
        var folderExist = false

        // The callback receives the remote names and an account id, from which the expected folder
        // name is derived.
        val contactNamesTask = ContactNamesTask(ClientHolder.getClient(), object : ContactNamesTask.ContactNamesCallback {
            override fun onNamesLoaded(names: ArrayList<String>, accountId: String) {

                val folderName = AppUtils.formatFolderName(accountId)
                dbFolderPath = "/$folderName"
                findViewById<TextView>(ViewIds.tvDbFolderName).text = folderName
                // A matching name selects the comparison path with dbFolderPath. No match, or an
                // error, queues everything, and the "N/A" argument is not used on that path.
                // onError leaves dbFolderPath unchanged.
                for (name in names) {
                    if (folderName == name) {
                        folderExist = true
                        startUpload(true, dbFolderPath)
                        break
                    }
                }
                if (!folderExist) {
                    startUpload(false, "N/A")
                }
            }

            override fun onError(exception: Exception) {
                startUpload(false, "N/A")
            }
        })
        contactNamesTask.execute("")

    }

    /**
     * When uploadAllfiles is true (the folder was found remotely), the existing files are compared
     * against that folder. Otherwise every existing file is queued. Both lists hold only names
     * whose file is on disk.
     */
    private fun startUpload(uploadAllfiles: Boolean, folderPath: String) {
        val listThmCount = filterExisting("thm")
        val listPicCount = filterExisting("pic")
        if (uploadAllfiles) {
            prepareRemoteUpload(folderPath, listThmCount, listPicCount)
        } else {
            prepareLocalUpload(listThmCount, listPicCount)
        }
    }

    /**
     * "thm" selects thumbnail file names in thumbDir, any other value picture file names in picDir.
     * Only names whose file exists are returned. Names must be non-null, because File throws on a
     * null child.
     */
    private fun filterExisting(folder: String): ArrayList<String> {
        // Example: if loadPictureFiles gives ["a.jpg", "b.jpg"] and only a.jpg is in picDir, the
        // result is ["a.jpg"].
        val listOfExisting = ArrayList<String>()
        val listNames: List<String?> = if (folder == "thm") {
            dbMainUploadVm.loadThumbnailFiles()
        } else {
            dbMainUploadVm.loadPictureFiles()
        }

        val imgDir: String = if (folder == "thm") {
            thumbDir
        } else {
            picDir
        }

        for (name1 in listNames) {
            val photoFile = File(imgDir, name1)
            if (photoFile.exists()) {
                listOfExisting.add(name1!!)
            }
        }
        return listOfExisting
    }

    /**
     * Queues every existing file without consulting the remote folder. Example: 2 thumbnails and 3
     * pictures give 8 paths (3 database + 5 photos), thmCount 2 and picCount 3, with
     * remoteFileNames left empty.
     */
    private fun prepareLocalUpload(listThmCount: ArrayList<String>, listPicCount: ArrayList<String>) {
        //ADD PROGRESSBAR
        val pb = findViewById<ProgressBar?>(ViewIds.myProgressBar)
        if(pb != null) pb.visibility = View.VISIBLE

        // Disable the user input
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        localFilePaths.clear() // FILE FULLPATHNAME TO UPLOAD
        remoteFileNames.clear() // FILE NAME TO UPLOAD

        thmCount = 0 // NEW+EXISTING THM FILES TOBE UPLOADED
        picCount = 0 // NEW+EXISTING PIC FILES TOBE UPLOADED

        /** FAMILYTREE.db **/
        val familyTreeDb = dbFolderPath.run { "$thumbDir/familytree.db" } // 1st FamilyTreeDatabase to be uploaded
        // The database files are always queued, whether or not they exist yet. The task skips any
        // path whose file is missing.
        localFilePaths.add(familyTreeDb)
        localFilePaths.add("$thumbDir/familytree.db-shm")
        localFilePaths.add("$thumbDir/familytree.db-wal")

        // After this loop thmCount equals listThmCount.size; the same holds for picCount below.
        for (thm in listThmCount) {
            thmCount++
            localFilePaths.add("$thumbDir/$thm")
        }

        for (pic in listPicCount) {
            picCount++
            localFilePaths.add("$picDir/$pic")
        }

        // Shows the counts with the warning text before the user confirms with the upload button.
        showUploadCounts(thmCount, picCount)

        // Enable the user input
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        //HIDE PROGRESSBAR
        val pb2 = findViewById<ProgressBar?>(ViewIds.myProgressBar)
        if(pb2 != null) pb2.visibility = View.INVISIBLE

        // Enable the user input
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

    }

    /**
     * Fetches the listing of remoteFolder and queues only new or locally newer photos. Touches
     * stay blocked and the progress bar stays up from loadDropboxFolder until onResult or onError.
     */
    private fun prepareRemoteUpload(remoteFolder: String, listThmCount: ArrayList<String>, listPicCount: ArrayList<String>) {
        // Disable the user input
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        localFilePaths.clear() // FILE FULLPATHNAME TO UPLOAD
        remoteFileNames.clear() // FILE NAME TO UPLOAD

        // Retrieve the list of remote items to compare
        val contactFetchTask = ContactFetchTask(ClientHolder.getClient(), object : ContactFetchTask.ContactFetchCallback {
            override fun onResult(result: ListFolderResult) {

                // Cleared again because this callback runs after the fetch, independently of the
                // clear made before it started.
                localFilePaths.clear()  // FILE FULLPATHNAME TO UPLOAD
                val listContact = result.entries
                thmCount = 0 // NEW FILE$ TO UPDATE INCLUDING THOSE THAT HAS BEEN EDITED SINCE LAST UPDATE
                picCount = 0 // NEW FILE$ TO UPDATE INCLUDING THOSE THAT HAS BEEN EDITED SINCE LAST UPDATE


                /** FAMILYTREE.db **/
                localFilePaths.add("$thumbDir/familytree.db")
                localFilePaths.add("$thumbDir/familytree.db-shm")
                localFilePaths.add("$thumbDir/familytree.db-wal")

                // Each remote name is recorded for the task's delete pass. A name found among
                // local thumbnails is checked first, so a name in both local lists is treated as a
                // thumbnail. Either way the name is removed from its local list, so what remains
                // afterwards is the set of files not yet in Dropbox.
                for (i in listContact.indices) {
                    // GET LIST OF DROPBOX FILE NAMES ONLY
                    val remoteName = listContact[i].name
                    remoteFileNames.add(remoteName)
                    if(listThmCount.contains(remoteName)) {
                        //TRUE MEANS ONLY EXISTING FILE FROM DROPBOX
                        val file = File(thumbDir, remoteName)
                        val lastModified = file.lastModified()
                        // Assumes every matching entry is a file. clientModified is the time the
                        // task sets with withClientModified, taken from the local lastModified at
                        // upload.
                        val remoteModded = (listContact[i] as FileMetadata).clientModified.time.let { it }
                        // The file is queued only when the local time is strictly later, e.g.
                        // local 1000 ms vs remote 900 ms queues it, while equal times skip it.
                        if (lastModified > remoteModded) {
                            thmCount++
                            localFilePaths.add("$thumbDir/$remoteName") // SENDING DROPBOX FULLPATHNAME BUT UPLOADING JUST THE FILENAME
                        }
                        // REMOVE THAT EXISTING FILE FROM ARR_NAME SO WHAT WILL REMAIN ARE NEW FILES TO BE UPLOADED
                        listThmCount.remove(remoteName)

                    } else if (listPicCount.contains(remoteName)) {
                        //TRUE MEANS ONLY EXISTING FILE FROM DROPBOX
                        val file = File(picDir, remoteName)
                        val lastModified = file.lastModified()
                        val remoteModded = (listContact[i] as FileMetadata).clientModified.time.let { it }
                        if (lastModified > remoteModded) {
                            picCount++
                            localFilePaths.add("$picDir/$remoteName") // SENDING DROPBOX FULLPATHNAME BUT UPLOADING JUST THE FILENAME
                        }
                        // REMOVE THAT EXISTING FILE FROM ARR_NAME SO WHAT WILL REMAIN ARE NEW FILES TO BE UPLOADED
                        listPicCount.remove(remoteName)
                    }
                }

                // ADDING NEW FILES TO UPLOAD EVEN THOSE THAT IS NOT IN DROPBOX
                if (listThmCount.isNotEmpty()) {
                    // Example: local thumbnails [a, b, c] and remote entries a (remote newer) and
                    // b (remote older) queue b, skip a, then add c here, giving thmCount 2.
                    for (i in 0 until listThmCount.size) {
                        thmCount++
                        localFilePaths.add("$thumbDir/${listThmCount[i]}")
                    }
                }

                if (listPicCount.isNotEmpty()) {
                    for (i in 0 until listPicCount.size) {
                        picCount++
                        localFilePaths.add("$picDir/${listPicCount[i]}")
                    }
                }
                showUploadCounts(thmCount, picCount)
                // Enable the user input
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                //HIDE PROGRESSBAR
                val pb2 = findViewById<ProgressBar?>(ViewIds.myProgressBar)
                if(pb2 != null) pb2.visibility = View.INVISIBLE

            }

            // With the list cleared and the upload button hidden, nothing can be sent after a
            // failed listing until the next onResume rebuilds the state.
            override fun onError(exception: Exception) {
                localFilePaths.clear() // ON FAILURE CLEAR UPLOAD LIST
                // Enable the user input
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                findViewById<Button>(ViewIds.btnUpload).visibility = View.GONE

                //HIDE PROGRESSBAR
                val pb2 = findViewById<ProgressBar?>(ViewIds.myProgressBar)
                if(pb2 != null) pb2.visibility = View.INVISIBLE
            }
        })

        contactFetchTask.execute(remoteFolder)
    }

    /**
     * Uses the same singular/plural rule as the upload click, and also shows the warning line.
     */
    private fun showUploadCounts(imgThmCount: Int, imgPicCount: Int) {
        // UPDATE UI - COMPARISION RESULT
        var phototmb: String = getString(R.string.file)
        if (imgThmCount > 1) phototmb = getString(R.string.files)
        var photopic: String = getString(R.string.file)
        if (imgPicCount > 1) photopic = getString(R.string.files)

        val title = getString(R.string.backup_files_to_dropbox)
        val msg = getString(
            R.string.files_to_upload,
            imgThmCount,
            phototmb,
            imgPicCount,
            photopic
        )
        val warning = getString(R.string.upload_warning)

        showWarningMessage(title, msg, warning, R.color.white)
    }

    /**
     * Nested, not inner, so it reaches the activity only through the explicit reference it holds.
     * The lint suppression is for that held activity.
     */
    @SuppressLint("StaticFieldLeak")
    class DbUploadTask(private val activity: DbMainUpload, private val dbxClient: DbxClientV2) : AsyncTask<Any?, Any?, Any?>() {
        /**
         * 2 stands for success and is replaced by 3 to 7 only when an exception is caught.
         */
        private var resultCode = 2

        override fun onPreExecute() {
            super.onPreExecute()

            //ADD PROGRESSBAR
            val pb = activity.findViewById<ProgressBar?>(ViewIds.myProgressBar)
            if(pb != null) pb.visibility = View.VISIBLE
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            ) // Disable the user input
        }

        /**
         * Two passes over the same paths: first delete the remote copies being replaced, then
         * upload. The first exception in the upload pass stops the remaining files and sets the
         * code.
         */
        override fun doInBackground(vararg params: Any?): Any? {
            val dbxFolder = params[0] as String
            val uriFullNames = params[1] as ArrayList<*>
            val uriNames = params[2] as ArrayList<String>

            try {
                //DELETE DROPBOX FILES THAT ARE REPLACED BY THIS UPLOAD, EXCEPT THE DATABASE FILES
                for (index in uriFullNames.indices) {
                    if (isCancelled) break
                    val file = File(uriFullNames[index].toString())
                    if(file.exists()){
                        val nameFile = file.name
                        if (nameFile != "familytree.db" &&
                            nameFile != "familytree.db-shm"&&
                            nameFile != "familytree.db-wal"&&
                            uriNames.contains(nameFile)){
                            try{
                                dbxClient.files().delete("$dbxFolder/$nameFile")
                            } catch (e: Exception){
                            }
                        }

                    }
                }

                // CONTINUE TO UPLOAD
                for (index in uriFullNames.indices) {
                    // Paths whose file no longer exists are skipped without any error.
                    if (isCancelled) break
                    val file = File(uriFullNames[index].toString())
                    if (file.exists()) {

                        val localName = file.name
                        val fileDate = file.lastModified()

                        val inputStream = FileInputStream(file)

                        val date = Date(fileDate)

                        // use closes the stream after the upload, even when uploadAndFinish
                        // throws.
                        inputStream.use {
                            // Setting the client-modified time to the local lastModified is what
                            // prepareRemoteUpload compares on the next visit.
                            dbxClient.files().uploadBuilder( "$dbxFolder/$localName").withClientModified(date).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream)
                        }
                    }

                }

            } catch (ex: NetworkIOException) {
                resultCode = 3
            } catch (ex: DownloadErrorException) {
                resultCode = 4
            } catch (ex: DbxException) {
                resultCode = 5
            } catch (ex: IOException) {
                resultCode = 6
            } catch ( ex: Exception ){
                resultCode = 7
            }
            return resultCode
        }

        /**
         * Called only when the task was not cancelled. It unblocks input and hides the progress
         * bar before showing the message for the code. Codes 3 and 5 share the same text, and
         * every code hides the upload button.
         */
        override fun onPostExecute(number: Any?) {
            val resultcode =  (number as Number).toInt()
            super.onPostExecute(resultcode)

            // Enable the user input
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)


            //HIDE PROGRESSBAR
            val pb = activity.findViewById<ProgressBar?>(ViewIds.myProgressBar)
            if(pb != null) pb.visibility = View.INVISIBLE


            when (resultcode) {
                2 -> {
                    activity.showAnimatedMessage(
                        activity.getString(R.string.set_text_files_successfully_uploaded),
                        activity.getString(R.string.set_text_you_may_run_dropbox),
                        R.color.green
                    )
                    // HIDE UPLOAD BUTTON
                    activity.findViewById<View>(ViewIds.btnUpload).visibility = View.GONE
                    // SHOW EXIT ON CANCEL BUTTON
                    activity.findViewById<Button>(ViewIds.btnCancel).setText(activity.getString(R.string.exit_Capital))
                }

                3 -> {
                    activity.showAnimatedMessage(
                        activity.getString(R.string.failed_accessing_dropbox),
                        activity.getString(R.string.fail_to_access_your_dropbox_account),
                        R.color.yellow
                    )
                    // HIDE UPLOAD BUTTON
                    activity.findViewById<View>(ViewIds.btnUpload).visibility = View.GONE
                }

                4 -> {
                    activity.showAnimatedMessage(
                        activity.getString(R.string.failed_uploading_file),
                        activity.getString(R.string.fail_to_upload_some_of_family_tree_files),
                        R.color.yellow
                    )
                    // HIDE UPLOAD BUTTON
                    activity.findViewById<View>(ViewIds.btnUpload).visibility = View.GONE
                }

                5 -> {
                    activity.showAnimatedMessage(
                        activity.getString(R.string.failed_accessing_dropbox),
                        activity.getString(R.string.fail_to_access_your_dropbox_account),
                        R.color.yellow
                    )
                    // HIDE UPLOAD BUTTON
                    activity.findViewById<View>(ViewIds.btnUpload).visibility = View.GONE
                }

                6 -> {
                    activity.showAnimatedMessage(
                        activity.getString(R.string.input_output_error),
                        activity.getString(R.string.general_error_in_input_output),
                        R.color.yellow
                    )
                    // HIDE UPLOAD BUTTON
                    activity.findViewById<View>(ViewIds.btnUpload).visibility = View.GONE
                }
                7 -> {
                    activity.showAnimatedMessage(
                        activity.getString(R.string.upload_error),
                        activity.getString(R.string.set_text_some_files_have_not_been_uploaded),
                        R.color.yellow
                    )
                    // HIDE UPLOAD BUTTON
                    activity.findViewById<View>(ViewIds.btnUpload).visibility = View.GONE
                }

            }
        }
    }

    /**
     * Each linked onResume shows the controls and restarts loadDropboxFolder, which rebuilds the
     * upload list from scratch.
     */
    private fun showLinkedState(isLinked: Boolean) {
        if (isLinked) {
            findViewById<View>(ViewIds.btnAuth).visibility = View.GONE
            findViewById<View>(ViewIds.dbFolderNameContainer).visibility = View.VISIBLE
            findViewById<View>(ViewIds.btnCancel).visibility = View.VISIBLE
            findViewById<View>(ViewIds.btnUpload).visibility = View.VISIBLE

            // Update status text and load dropbox folder
            showStatus(getString(R.string.initialising_dot_dot_dot))
            loadDropboxFolder()

        } else {
            findViewById<View>(ViewIds.btnAuth).visibility = View.VISIBLE
            findViewById<View>(ViewIds.dbFolderNameContainer).visibility = View.GONE
            findViewById<View>(ViewIds.btnCancel).visibility = View.GONE
            findViewById<View>(ViewIds.btnUpload).visibility = View.GONE

            showMessage(
                resources.getString(R.string.set_btn_text_link_with_dropbox),
                resources.getString(R.string.set_text_click_the_button_above),
                R.color.white
            )
        }
    }

    /**
     * Shows the title in the given colour and the body, and hides the warning line.
     */
    private fun showMessage(title:String, message:String, colorId: Int) {

        val msgTitle = findViewById<TextView>(ViewIds.msgTitle)
        msgTitle.visibility = View.VISIBLE

        val msgWarning = findViewById<TextView>(ViewIds.msgWarning)
        msgWarning.visibility = View.GONE

        val dbMsgTitle = findViewById<TextView>(ViewIds.msgTitle)
        dbMsgTitle.text = title
        findViewById<TextView>(ViewIds.msgTitle).setTextColor(ContextCompat.getColor(this,colorId));

        val dbMessage = findViewById<TextView>(ViewIds.msgBody)
        dbMessage.text = message

    }

    /**
     * Shows only the body text. The title and warning stay hidden while work is starting.
     */
    private fun showStatus(message:String?) {

        val msgTitle = findViewById<TextView>(ViewIds.msgTitle)
        msgTitle.visibility = View.GONE
        val msgWarning = findViewById<TextView>(ViewIds.msgWarning)
        msgWarning.visibility = View.GONE
        val rdbMessage = findViewById<TextView>(ViewIds.msgBody)
        rdbMessage.text = message

    }

    /**
     * Returns false if any one of the three database files is missing.
     */
    private fun filesExist(): Boolean {
        val familyTreeDb = File(thumbDir, "familytree.db").exists()
        val familyTreeDbShm = File(thumbDir, "familytree.db-shm").exists()
        val familyTreeDbWal = File(thumbDir, "familytree.db-wal").exists()

        return (familyTreeDb && familyTreeDbShm && familyTreeDbWal)

    }

    /**
     * Same layout as showMessage, plus a bounce of the message container. setDuration gives the
     * inflated animator set a 2000 ms duration.
     */
    private fun showAnimatedMessage(title:String, message:String, colorId:Int){
        findViewById<TextView>(ViewIds.msgTitle).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.msgWarning).visibility = View.GONE

        findViewById<TextView>(ViewIds.msgTitle).text = title
        findViewById<TextView>(ViewIds.msgTitle).setTextColor(
            ContextCompat.getColor(this,colorId)
        )
        findViewById<TextView>(ViewIds.msgBody).text = message

        //Bouncing animation
        val animator = AnimatorInflater.loadAnimator(this, R.animator.message_bounce) as AnimatorSet
        animator.setTarget(findViewById<View>(ViewIds.msgContainer))
        animator.setDuration(2000)
        animator.start()
    }

    /**
     * Shows the title, body and warning at the same time; the warning line is used only for the
     * upload counts.
     */
    private fun showWarningMessage(title:String, message:String, warning:String, colorId: Int) {
        findViewById<TextView>(ViewIds.msgTitle).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.msgWarning).visibility = View.VISIBLE

        findViewById<TextView>(ViewIds.msgTitle).text = title
        findViewById<TextView>(ViewIds.msgTitle).setTextColor(
            ContextCompat.getColor(this,colorId)
        )
        findViewById<TextView>(ViewIds.msgBody).text = message
        findViewById<TextView>(ViewIds.msgWarning).text = warning
    }

}
