/*
 * Shows one family unit: the mother and father images at the top and the mother's children in a
 * reorderable list below, all read and written through the view model. onCreate wires the
 * listeners and binds the starting contact through bindFamilyToViews, which sets the shared mumId
 * and dadId fields that later handlers read. Tapping a child or a parent animates a copy of its
 * picture in animView, then rebinds the unit around that person. Add, select and edit actions
 * start other activities with request codes, and onActivityResult rebinds the affected parent or
 * list, or passes an edit result back and finishes. A drag in the list only marks pendingUpdate,
 * and flushPendingUpdates writes the ranks before any list reload, animation or pause.
 */
package com.evveria.familytree.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ids.ViewIds
import app.family.adapter.FamilyUnitAdapter
import app.dialog.AddMemberDialog
import app.dialog.FamilyInfoDialog
import app.dialog.HelpDialog
import app.dialog.TitleMessageOkDialog
import app.family.model.Spouse
import app.touch.DragSwipeCallback
import family.viewmodel.MemberViewModel as FamilyUnitVm
import com.evveria.familytree.R
import com.evveria.familytree.utility.AppUtils
import com.evveria.familytree.utility.LegendColors
import com.evveria.familytree.utility.TreeImageGetter
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import java.text.DateFormat
import java.util.Date

/**
 * Must be started with intent extras, because onCreate unwraps them with !!. The long extra
 * CONTACT_ID names the person whose family unit is shown first.
 */
class FamilyUnit : AppCompatActivity() {
    private lateinit var familyUnitVm: FamilyUnitVm
    private lateinit var familyUnitAdapter: FamilyUnitAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Set when exactly one child is loaded, or to the lone person when no mother is known. It
     * reaches the add-member dialog as contactId, which the add or select mum options use when no
     * dad is shown.
     */
    private var selectedContactId: Long = 0
    /**
     * Filled by showContactDetails and read by dialPhone and by the CALL_PHONE permission result,
     * so a call always dials the contact whose details were shown last.
     */
    private var phoneNumber = ""
    /**
     * The casts in onCreate require both avatar resources to be bitmap drawables. Any other
     * drawable type throws a ClassCastException there.
     */
    private lateinit var femaleBitmap: Bitmap
    private lateinit var maleBitmap: Bitmap
    /**
     * 70 dp converted to pixels, used as the requested width and height when parent thumbnails are
     * decoded.
     */
    private var imageSize = 0
    /**
     * Number of children loaded for the current mum. It is not reset when a unit without a mother
     * is bound.
     */
    private var childCount = 0
    /**
     * Set by the adapter's move callback and cleared only by flushPendingUpdates. While it is
     * true, the adapter's order differs from the stored ranks.
     */
    private var pendingUpdate = false
    /**
     * Played on the mum view when the wives indicator is tapped. bindFamilyToViews and
     * refreshParentViews cancel it and clear it from that view before rebinding.
     */
    private lateinit var animZoomOutIn: Animation
    /**
     * 0 means no mother is shown. Handlers test for 0L before any lookup that needs her.
     */
    private var mumId: Long = 0
    /**
     * 0 means no father is shown. Long-press removal of the mum is refused while this is 0.
     */
    private var dadId: Long = 0
    /**
     * Sticky: once any add result reports IS_DATE_CHANGED it stays true, and onBackPressed then
     * returns an explicit result.
     */
    private var dateChanged = false
    /**
     * Directory under the app's external files that holds the thumbnail files named in each
     * contact's thumbnailFile.
     */
    private var thmDirPath = ""
    private var femaleResId = 1
    private var maleResId = 1
    /**
     * Wife ids of the current dad, in the order loadWifeIds returns. Refreshed by
     * updateWivesIndicator only when dadId is non-zero, and by results 4 and 200.
     */
    private lateinit var wifeIds: List<Long>
    /**
     * Position in wifeIds of the wife shown as mum. cycleWife advances it, and some results set it
     * directly.
     */
    private var wifeCycleIndex = 0
    /**
     * Contact whose details wait on the READ_CONTACTS request. The permission callbacks and the
     * denied dialog show this contact.
     */
    private var pendingContactId: Long = 0L
    /**
     * Passed into FamilyInfoDialog. It stays false until a check or request for READ_CONTACTS
     * succeeds, and nothing resets it.
     */
    private var readContactsGranted = false

    private lateinit var onPhoneCallEventListener: FamilyInfoDialog.PhoneCallListener
    private lateinit var onEditContactEventListener: FamilyInfoDialog.EditContactListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.family_unit)

        femaleResId = AppUtils.getFemaleAvatarResId(this)
        maleResId = AppUtils.getMaleAvatarResId(this)

        // getExternalFilesDir can return null when shared storage is unavailable, and the !! then
        // throws during onCreate.
        thmDirPath = getExternalFilesDir("thm")!!.absolutePath

        val adView = findViewById<AdView>(ViewIds.adView)
        AppUtils.loadAd(this, adView)

        animZoomOutIn = AnimationUtils.loadAnimation(applicationContext, R.anim.zoom_out_and_in)

        val familyUnitAddFab = findViewById<FloatingActionButton>(ViewIds.familyUnitAddFab)
        // The button passes the ids as they are at the moment of the tap. The watermark is hidden
        // first so the list shows behind the dialog.
        familyUnitAddFab.setOnClickListener {
            showRecyclerView()
            showAddMemberOptions(mumId, dadId, childCount, selectedContactId)
        }

        val extras = intent.extras!!
        // getLong returns 0 when the key is absent, and bindFamilyToViews would then look up
        // contact 0.
        val contactId = extras.getLong("CONTACT_ID")

        // The number handed in by the dialog is ignored. dialPhone uses the phoneNumber field that
        // showContactDetails filled.
        onPhoneCallEventListener = object : FamilyInfoDialog.PhoneCallListener {
            override fun onPhoneCall(hpNumber: String) {
                dialPhone()
            }
        }

        // Request code 2 is handled together with 30 in onActivityResult, and that branch always
        // finishes this activity.
        onEditContactEventListener = object : FamilyInfoDialog.EditContactListener {
            override fun onEditContact(contactId: Long) {
                val editContactIntent = Intent(this@FamilyUnit, AddEditContact::class.java)
                editContactIntent.putExtra("ADD_TYPE", 2)
                editContactIntent.putExtra("CONTACT_ID", contactId)
                startActivityForResult(editContactIntent, 2)
            }
        }

        // The view model comes from the provider tied to this activity, so the same instance
        // survives configuration changes. It is assigned before any listener that uses it can run.
        familyUnitVm = ViewModelProviders.of(this).get(FamilyUnitVm::class.java)

        imageSize = AppUtils.dpToPx(this, 70)

        val femaleDrawable = ContextCompat.getDrawable(this, femaleResId)
        femaleBitmap = (femaleDrawable as BitmapDrawable).bitmap
        val maleDrawable = ContextCompat.getDrawable(this, maleResId)
        maleBitmap = (maleDrawable as BitmapDrawable).bitmap

        val familyUnitHelpText = getString(R.string.family_unit_help)
        // The help HTML may reference images, which TreeImageGetter supplies when the text is
        // converted to a Spanned.
        val familyUnitHelpAlertText =
            AppUtils.htmlToSpanned(familyUnitHelpText, TreeImageGetter(this))
        val closeFamilyUnitDialogImg =
            findViewById<ImageView>(ViewIds.familyUnitHelp)
        closeFamilyUnitDialogImg.setOnClickListener {
            val helpDialog = HelpDialog(this@FamilyUnit, familyUnitHelpAlertText)
            helpDialog.show()
        }

        val mumImg = findViewById<ImageView>(ViewIds.mumView)
        mumImg.setOnClickListener {
            showRecyclerView()
            animateParentBack(findViewById<ImageView>(ViewIds.mumView))
        }

        val dadImg = findViewById<ImageView>(ViewIds.dadView)
        dadImg.setOnClickListener {
            showRecyclerView()
            animateParentBack(findViewById<ImageView>(ViewIds.dadView))
        }

        // A tap moves to the dad's next wife as mum and reloads her children. The zoom animation
        // marks the change on the mum view.
        val wivesImg = findViewById<ImageView>(ViewIds.wivesView)
        wivesImg.setOnClickListener {
            showRecyclerView()
            cycleWife()
            findViewById<ImageView>(ViewIds.mumView).startAnimation(animZoomOutIn)
        }

        // Same view as the tap handler above. A long press opens the wives rearranging screen for
        // the current dad, and request code 200 rebinds to his new first wife.
        val wivesRearRangeImg = findViewById<ImageView>(ViewIds.wivesView)
        wivesRearRangeImg.setOnLongClickListener {
            showRecyclerView()
            val editContactIntent = Intent(this@FamilyUnit, RearrangeWives::class.java)
            editContactIntent.putExtra("ADD_TYPE", 2)
            editContactIntent.putExtra("CONTACT_ID", dadId)
            startActivityForResult(editContactIntent, 200)
            true
        }

        mumImg.setOnLongClickListener {
            showRecyclerView()
            // Removal deletes the Spouse pair of mumId and dadId, so there must be a husband to
            // pair with.
            if (dadId == 0L) {
                AppUtils.makeInfoSnackbar(
                    this@FamilyUnit,
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    getString(R.string.no_hubby_cannot_remove_contact)
                ).show()
            } else {
                val contactName = findViewById<TextView>(ViewIds.mumName)
                confirmRemoveMember(
                    contactName.text.toString(),
                    "mum"
                )
            }
            return@setOnLongClickListener true
        }

        dadImg.setOnLongClickListener {
            showRecyclerView()
            // Mirror of the mum case: removing the dad needs a mum to form the Spouse pair.
            if (mumId == 0L) {
                AppUtils.makeInfoSnackbar(
                    this@FamilyUnit,
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    getString(R.string.no_wife_cannot_remove_contact)
                ).show()
            } else {
                val contactName = findViewById<TextView>(ViewIds.dadName)
                confirmRemoveMember(
                    contactName.text.toString(),
                    "dad"
                )
            }
            return@setOnLongClickListener true
        }

        val thumbnailClickListener = object : FamilyUnitAdapter.OnThumbnailClickListener {
            // The tapped child becomes the centre of a new unit once the animation ends.
            override fun onThumbnailClick(pContactId: Long, childView: ImageView) {
                animateSelectedChild(pContactId, childView)
            }
        }

        val contactNameClickListener = object : FamilyUnitAdapter.OnContactNameClickListener {
            override fun onContactNameClick(pContactId: Long) {
                pendingContactId = pContactId
                // Only when WhatsApp is installed is READ_CONTACTS requested before the details
                // are shown. Otherwise the dialog opens at once with readContactsGranted
                // unchanged.
                if (AppUtils.isWhatsAppInstalled(this@FamilyUnit)) {
                    requestContactsPermission()
                } else {
                    showContactDetails(pendingContactId)
                }
            }
        }

        val familyTreeButtonClickListener = object : FamilyUnitAdapter.OnFamilyTreeButtonClickListener {
            override fun onFamilyTreeClick(pContactId: Long) {
                // Request code 30 shares the handling of 2, so returning from the tree finishes
                // this activity with the tree's result.
                val familyTreeIntent = Intent(this@FamilyUnit, FamilyTree::class.java)
                familyTreeIntent.putExtra("ADD_TYPE", 2)
                familyTreeIntent.putExtra("CONTACT_ID", pContactId)
                startActivityForResult(familyTreeIntent, 30)
            }
        }

        val removeFromFamilyListener = object : FamilyUnitAdapter.OnRemoveFromFamilyListener {
            override fun onRemoveFromFamily(childId: Long) {
                // The child is detached first, and its name is read afterwards for the snackbar.
                familyUnitVm.detachChild(childId)
                val childName: String = familyUnitVm.loadContact(childId).name
                AppUtils.makePurpleSnackbar(
                    this@FamilyUnit,
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    getString(R.string.family_member_removed, childName)
                )
                    .show()
                // The list is reloaded after the delete, and the mum is given a Y or N flag
                // depending on whether any children remain. The remaining children's drag order
                // is written first.
                if (pendingUpdate) {
                    flushPendingUpdates()
                }
                val contacts = familyUnitVm.loadChildren(mumId)
                familyUnitAdapter.setContacts(contacts)
                if (contacts.isNotEmpty()) {
                    // The flag records on the mum whether she still has children. For example,
                    // removing the last of one child leaves an empty list and writes "N".
                    familyUnitVm.updateWChild("Y", mumId)
                } else {
                    familyUnitVm.updateWChild("N", mumId)
                }
            }
        }

        val childMoveListener = object : FamilyUnitAdapter.OnChildMoveListener {
            override fun onChildMove() {
                // Only a flag is set here, which avoids a database write on every move. The ranks
                // are written later in one pass.
                pendingUpdate = true
            }
        }

        // The adapter must exist before bindFamilyToViews runs, because binding calls setContacts
        // on this lateinit field.
        familyUnitAdapter = FamilyUnitAdapter(
            this,
            thumbnailClickListener, contactNameClickListener,
            familyTreeButtonClickListener, removeFromFamilyListener, childMoveListener
        )

        // DragSwipeCallback drives drag and swipe gestures on the adapter, which reports
        // reordering through childMoveListener.
        val simpleItemTouchCallback = DragSwipeCallback(familyUnitAdapter)
        itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback)
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(ViewIds.recyclerView))

        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = familyUnitAdapter
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
        // Binding sets mumId, dadId and childCount, which the visibility choice below depends on.
        bindFamilyToViews(
            contactId,
            findViewById<ImageView>(ViewIds.mumView),
            findViewById<ImageView>(ViewIds.dadView),
            findViewById<TextView>(ViewIds.mumName),
            findViewById<TextView>(ViewIds.dadName)
        )
        updateWivesIndicator()
        // Children present show the list. An empty unit shows the watermark container until a
        // later action calls showRecyclerView.
        if (childCount > 0) {
            findViewById<NestedScrollView>(ViewIds.familyUnitWaterMarkContainer).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
        } else {
            findViewById<NestedScrollView>(ViewIds.familyUnitWaterMarkContainer).visibility =
                View.VISIBLE
            findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
        }
    }

    private fun bindFamilyToViews(
        pContactId: Long,
        mumView: ImageView, dadView: ImageView, mumName: TextView, dadName: TextView
    ) {
        // A contact with gender "F" is the mother, and her first dad id becomes the father. Any
        // other gender value is treated as the father, and his first wife becomes the mother.
        if (familyUnitVm.loadContact(pContactId).gender == "F") {
            mumId = pContactId
            val dadIds = familyUnitVm.loadDadIds(pContactId)
            dadId = if (dadIds.isEmpty()) 0 else dadIds[0]
        } else {
            dadId = pContactId
            val mumIds = familyUnitVm.loadWifeIds(pContactId)
            mumId = if (mumIds.isEmpty()) 0 else mumIds[0]
        }
        // With no mother, the list is loaded with the id -1L instead of a real contact.
        if (mumId != 0L) {
            val contacts = familyUnitVm.loadChildren(mumId)
            familyUnitAdapter.setContacts(contacts)
            // childCount is filled with the number of children loaded for the mum. onCreate uses it
            // to choose between the list and the watermark, and it is also passed to
            // AddMemberDialog.
            childCount = contacts.size
            // Only a single child becomes selectedContactId. With two or more children, the
            // previous value is kept.
            if (childCount == 1) selectedContactId = contacts[0].id
        } else {
            val contacts = familyUnitVm.loadChildren(-1L)
            familyUnitAdapter.setContacts(contacts)
        }
        // The zoom may still be running from a wife cycle, so it is cancelled and detached before
        // the mum view is rebound.
        animZoomOutIn.cancel()
        mumView.animation = null
        bindParentView(10, mumId, mumView, mumName)
        bindParentView(11, dadId, dadView, dadName)
        // Shows or hides the wives indicator for the new dad and resets the cycle to the first
        // wife.
        updateWivesIndicator()
    }

    // parentType 10 selects the female placeholder picture, any other value the male one
    private fun bindParentView(
        parentType: Int, parentId: Long, parentView: ImageView,
        textView: TextView
    ) {
        // The placeholder is chosen first, so both the no-thumbnail case and a failed decode fall
        // back to it.
        val defaultThmBitmap = if (parentType == 10) femaleBitmap else maleBitmap
        if (parentId != 0L) {
            val parentContact = familyUnitVm.loadContact(parentId)
            val parentName = parentContact.name
            val parentWThumbnail = parentContact.wThumbnail
            val thmFileName = parentContact.thumbnailFile

            val f = File(thmDirPath, thmFileName)
            val thumbBitmap: Bitmap

            // Both the "Y" flag and an existing file are required. A flagged contact whose file is
            // missing gets the placeholder.
            if (parentWThumbnail == "Y" && f.exists()) {
                val thmFilePath = "$thmDirPath/$thmFileName"
                // The file is decoded downsampled toward imageSize in each dimension, then given
                // rounded corners.
                val selectedThmBitmap =
                    AppUtils.decodeSampledBitmap(
                        thmFilePath,
                        imageSize,
                        imageSize
                    )
                // A file that does not decode as an image falls back to the placeholder.
                thumbBitmap = AppUtils.getRoundedCornerBitmap(this, selectedThmBitmap ?: defaultThmBitmap)
            } else {
                thumbBitmap = AppUtils.getRoundedCornerBitmap(this, defaultThmBitmap)
            }
            parentView.setImageBitmap(thumbBitmap)
            textView.text = parentName
            parentView.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the view's layout space, so the other parent and the connecting
            // lines stay in place.
            parentView.visibility = View.INVISIBLE
            textView.text = ""
        }
    }

    /**
     * The parameters shadow the fields of the same names, so the dialog's listener uses the ids
     * captured when the dialog was opened.
     */
    private fun showAddMemberOptions(mumId: Long, dadId: Long, childCount: Int, contactId: Long) {

        val addMemberDialog = AddMemberDialog(
            mumId,
            dadId,
            childCount,
            this@FamilyUnit,
            object : AddMemberDialog.OnAddMemberListener {
                // Each option sends an ADD_TYPE extra equal to its request code, for example
                // selecting a child sends 10 and is answered under 10 in onActivityResult.
                override fun onOptionSelected(optionId: Int) {
                    val intent: Intent
                    when (optionId) {
                        R.id.addChildFab -> {
                            intent = Intent(this@FamilyUnit, AddEditContact::class.java)
                            intent.putExtra("ADD_TYPE", 5)
                            // New children are attached to the current mum, so this option relies
                            // on mumId being set.
                            intent.putExtra("CONTACT_ID", mumId)
                            startActivityForResult(intent, 5)
                        }
                        R.id.addDadFab -> {
                            intent = Intent(this@FamilyUnit, AddEditContact::class.java)
                            intent.putExtra("ADD_TYPE", 6)
                            intent.putExtra("CONTACT_ID", mumId)
                            startActivityForResult(intent, 6)
                        }
                        R.id.addMumFab -> {
                            intent = Intent(this@FamilyUnit, AddEditContact::class.java)
                            if (dadId != 0L) {
                                // A dad may have at most 10 wives, counted by countSpouses,
                                // before more are refused. The return leaves
                                // onOptionSelected without starting any activity.
                                if (familyUnitVm.countSpouses(dadId) >= 10) {
                                    AppUtils.makeWarningSnackbar(
                                        this@FamilyUnit,
                                        findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                                        getString(R.string.cannot_add_wife_any_more)
                                    )
                                        .show()
                                    return
                                }
                                // With a dad shown, the new contact is added as another wife of
                                // that dad (type 4). Without one, it becomes the mother of
                                // contactId (type 3).
                                intent.putExtra("ADD_TYPE", 4)
                                intent.putExtra("CONTACT_ID", dadId)
                                startActivityForResult(intent, 4)
                            } else {
                                intent.putExtra("ADD_TYPE", 3)
                                intent.putExtra("CONTACT_ID", contactId)
                                startActivityForResult(intent, 3)
                            }
                        }
                        R.id.selectChildFab -> {
                            intent = Intent(this@FamilyUnit, MemberSelection::class.java)
                            intent.putExtra("ADD_TYPE", 10)
                            intent.putExtra("CONTACT_ID", mumId)
                            // Both ids are passed so the selection screen can attach the chosen
                            // child to the full couple.
                            intent.putExtra("DAD_ID", dadId)
                            startActivityForResult(intent, 10)
                        }
                        R.id.selectDadFab -> {
                            intent = Intent(this@FamilyUnit, MemberSelection::class.java)
                            intent.putExtra("ADD_TYPE", 11)
                            intent.putExtra("CONTACT_ID", mumId)
                            startActivityForResult(intent, 11)
                        }
                        R.id.selectMumFab -> {
                            intent =
                                Intent(this@FamilyUnit, MemberSelection::class.java)
                            if (dadId != 0L) {
                                // Same limit of 10 spouses as adding a new mum, checked before the
                                // selection screen opens.
                                if (familyUnitVm.countSpouses(dadId) >= 10) {
                                    AppUtils.makeWarningSnackbar(
                                        this@FamilyUnit,
                                        findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                                        getString(R.string.cannot_add_wife_any_more)
                                    )
                                        .show()
                                    return
                                }
                                // Mirrors the add-mum choice: type 9 selects a wife for the dad,
                                // and type 8 selects a mother for contactId.
                                intent.putExtra("ADD_TYPE", 9)
                                intent.putExtra("CONTACT_ID", dadId)
                                startActivityForResult(intent, 9)
                            } else {
                                intent.putExtra("ADD_TYPE", 8)
                                intent.putExtra("CONTACT_ID", contactId)
                                startActivityForResult(intent, 8)
                            }
                        }
                    }
                }
            })
        addMemberDialog.show()
    }

    private fun animateSelectedChild(pContactId: Long, pChildView: ImageView) {
        // The parents are hidden at once, while their ids remain until bindFamilyToViews replaces
        // them.
        clearParentViews()
        val gender = familyUnitVm.loadContact(pContactId).gender

        // The list is about to be replaced, so any unwritten drag order is stored first.
        if (pendingUpdate) {
            flushPendingUpdates()
        }

        val parent = pChildView.rootView
            .findViewById<View>(android.R.id.content)
        val parentLocation = IntArray(2)
        parent.getLocationInWindow(parentLocation)
        val childLocation = IntArray(2)
        pChildView.getLocationInWindow(childLocation)
        // Start point in content-view coordinates, moved 4 dp up and left. For example, a child at
        // window (120, 900) with content at (0, 80) and 4 dp = 12 px starts at (108, 808).
        val xValue = (childLocation[0] - parentLocation[0] - AppUtils.dpToPx(
            this,
            4
        )).toFloat()
        val yValue = (childLocation[1] - parentLocation[1] - AppUtils.dpToPx(
            this,
            4
        )).toFloat()

        val hubbyParent =
            findViewById<ImageView>(ViewIds.dadView).rootView
                .findViewById<View>(android.R.id.content)
        val hubbyParentLocation = IntArray(2)
        hubbyParent.getLocationInWindow(hubbyParentLocation)
        val dadLocation = IntArray(2)
        findViewById<ImageView>(ViewIds.dadView).getLocationInWindow(
            dadLocation
        )
        // Target is the dad image's position relative to the same content view. The check below
        // swaps in the mum position when needed.
        var dadXValue = (dadLocation[0] - hubbyParentLocation[0]).toFloat()
        var dadYValue = (dadLocation[1] - hubbyParentLocation[1]).toFloat()

        val wifeParent =
            findViewById<ImageView>(ViewIds.mumView).rootView
                .findViewById<View>(android.R.id.content)
        val wifeParentLocation = IntArray(2)
        wifeParent.getLocationInWindow(wifeParentLocation)
        val mumLocation = IntArray(2)
        findViewById<ImageView>(ViewIds.mumView).getLocationInWindow(mumLocation)
        val mumXValue = (mumLocation[0] - wifeParentLocation[0]).toFloat()
        val mumYValue = (mumLocation[1] - wifeParentLocation[1]).toFloat()

        // Anyone but a male child moves to the mother's place
        if (gender != "M") {
            dadXValue = mumXValue
            dadYValue = mumYValue
        }

        // Both axes run 200 ms together on the shared animView overlay, so the picture slides
        // diagonally from the child to the parent slot.
        val animXDad = ObjectAnimator.ofFloat(
            findViewById<ImageView>(ViewIds.animView),
            "translationX", xValue, dadXValue
        )
        animXDad.duration = 200

        val animYDad = ObjectAnimator.ofFloat(
            findViewById<ImageView>(ViewIds.animView),
            "translationY", yValue, dadYValue
        )
        animYDad.duration = 200

        val moveToParent = AnimatorSet()
        moveToParent.play(animXDad).with(animYDad)
        moveToParent.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {
                // The child's drawable must be a BitmapDrawable for this cast to succeed. The
                // overlay shows that bitmap while it moves.
                val animThmBitmap = (pChildView.drawable as BitmapDrawable).bitmap
                findViewById<ImageView>(ViewIds.animView).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.animView).setImageBitmap(animThmBitmap)
            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<ImageView>(ViewIds.animView).visibility = View.INVISIBLE
                // The unit is rebuilt only after the movement ends. The child's gender decides
                // whether they become mum or dad there.
                bindFamilyToViews(
                    pContactId,
                    findViewById<ImageView>(ViewIds.mumView),
                    findViewById<ImageView>(ViewIds.dadView),
                    findViewById<TextView>(ViewIds.mumName),
                    findViewById<TextView>(ViewIds.dadName)
                )
            }
        })
        moveToParent.start()
    }

    private fun animateParentBack(parentView: ImageView) {
        // The animation ends in a rebind that replaces the list, so pending ranks are written now.
        if (pendingUpdate) {
            flushPendingUpdates()
        }

        val parent = parentView.rootView
            .findViewById<View>(android.R.id.content)
        val parentLocation = IntArray(2)
        parent.getLocationInWindow(parentLocation)
        val mumLocation = IntArray(2)
        parentView.getLocationInWindow(mumLocation)
        // The tapped parent's image is the start point, in the same content-relative coordinates
        // as the target.
        val xValue = (mumLocation[0] - parentLocation[0]).toFloat()
        val yValue = (mumLocation[1] - parentLocation[1]).toFloat()

        val mumXValue: Float
        val mumYValue: Float

        val lineBottom = findViewById<View>(ViewIds.line_bottom).rootView
            .findViewById<View>(android.R.id.content)
        val lineBottomLocation = IntArray(2)
        lineBottom.getLocationInWindow(lineBottomLocation)
        val lineBottomView = IntArray(2)
        findViewById<View>(ViewIds.line_bottom).getLocationInWindow(
            lineBottomView
        )
        // Target is the line_bottom view's position less 5 dp horizontally and 3 dp vertically. At
        // 3 px per dp, a line at (300, 600) gives (285, 591).
        mumXValue = (lineBottomView[0] - lineBottomLocation[0] - AppUtils.dpToPx(
            this,
            5
        )).toFloat()
        mumYValue = (lineBottomView[1] - lineBottomLocation[1] - AppUtils.dpToPx(
            this,
            3
        )).toFloat()

        val animXMum = ObjectAnimator.ofFloat(
            findViewById<ImageView>(ViewIds.animView),
            "translationX", xValue, mumXValue
        )
        animXMum.duration = 200
        val animYMum = ObjectAnimator.ofFloat(
            findViewById<ImageView>(ViewIds.animView),
            "translationY", yValue, mumYValue
        )
        animYMum.duration = 200

        val moveToDefault = AnimatorSet()
        moveToDefault.play(animXMum).with(animYMum)
        moveToDefault.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                findViewById<ImageView>(ViewIds.animView).visibility = View.INVISIBLE
                // The views are compared to find which parent was tapped. That parent's id drives
                // the move up a generation.
                if (parentView == findViewById<ImageView>(ViewIds.mumView)) {
                    refreshParentViews(
                        mumId,
                        findViewById<ImageView>(ViewIds.mumView),
                        findViewById<ImageView>(ViewIds.dadView),
                        findViewById<TextView>(ViewIds.mumName),
                        findViewById<TextView>(ViewIds.dadName)
                    )
                } else {
                    refreshParentViews(
                        dadId,
                        findViewById<ImageView>(ViewIds.mumView),
                        findViewById<ImageView>(ViewIds.dadView),
                        findViewById<TextView>(ViewIds.mumName),
                        findViewById<TextView>(ViewIds.dadName)
                    )
                }
            }

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {
                // The tapped parent's drawable must be a BitmapDrawable. Its bitmap rides on the
                // overlay.
                val animThmBitmap = (parentView.drawable as BitmapDrawable).bitmap
                findViewById<ImageView>(ViewIds.animView).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.animView).setImageBitmap(animThmBitmap)
            }
        })
        moveToDefault.start()
    }

    /**
     * Moves up a generation: the tapped parent's own mother becomes mum, and the tapped parent
     * appears among her children.
     */
    private fun refreshParentViews(
        pContactId: Long,
        mumView: ImageView, dadView: ImageView, mumName: TextView, dadName: TextView
    ) {
        animZoomOutIn.cancel()
        mumView.animation = null
        mumView.visibility = View.INVISIBLE
        dadView.visibility = View.INVISIBLE
        mumName.text = ""
        dadName.text = ""
        // 0 from loadMotherId means no mother is recorded, which selects the single-person branch
        // below.
        val mumIdT = familyUnitVm.loadMotherId(pContactId)
        if (mumIdT != 0L) {
            // The list is loaded before mumId is reassigned. loadChildList flushes any pending
            // order of the old list first.
            loadChildList(mumIdT)
            mumId = mumIdT
            bindParentView(10, mumIdT, mumView, mumName)

            // The father is the new mum's first dad id, and 0 leaves the dad view hidden.
            val dadIds = familyUnitVm.loadDadIds(mumId)
            dadId = if (dadIds.isEmpty()) 0 else dadIds[0]
            bindParentView(11, dadId, dadView, dadName)
        } else {
            // With no known mother, the unit collapses to the tapped person alone. childCount 1
            // and selectedContactId make the add-mum options target this person.
            mumId = 0
            dadId = 0
            selectedContactId = pContactId
            childCount = 1
            mumView.visibility = View.INVISIBLE
            val contacts = familyUnitVm.loadContactList(selectedContactId)
            familyUnitAdapter.setContacts(contacts)
        }
        updateWivesIndicator()
    }

    private fun cycleWife() {
        // Wraps around wifeIds, so with three wives the index goes 0, 1, 2, 0. After result 4 sets
        // it to -1, the first tap shows wifeIds[0].
        wifeCycleIndex++
        if (wifeCycleIndex >= wifeIds.size) wifeCycleIndex = 0
        selectMumContact(wifeIds[wifeCycleIndex])
    }

    private fun updateWivesIndicator() {
        // The wives indicator and the longShortView indicator appear only when the dad has more
        // than one wife. A single wife or no dad hides both.
        if (dadId != 0L) {
            wifeIds = familyUnitVm.loadWifeIds(dadId)
            if (wifeIds.size > 1) {
                findViewById<ImageView>(ViewIds.wivesView).visibility =
                    View.VISIBLE
                findViewById<ImageView>(ViewIds.longShortView).visibility = View.VISIBLE

                // Each refresh starts the cycle at the first wife, so callers that want another
                // position set the index after this call.
                wifeCycleIndex = 0
                return
            }
        }
        findViewById<ImageView>(ViewIds.wivesView).visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.longShortView).visibility = View.INVISIBLE
    }

    /**
     * Changes only the mum and her children. The dad and the wives indicator stay as they are.
     */
    private fun selectMumContact(pContactId: Long) {
        mumId = pContactId
        loadChildList(pContactId)
        bindParentView(
            10, mumId,
            findViewById<ImageView>(ViewIds.mumView),
            findViewById<TextView>(ViewIds.mumName)
        )
    }

    private fun loadChildList(pContactId: Long) {
        // A drag order not yet written would be lost with the list it belongs to.
        if (pendingUpdate) {
            flushPendingUpdates()
        }
        // The adapter is filled with the children of the given id, which may be -1 when no mother
        // is shown.
        val contacts = familyUnitVm.loadChildren(pContactId)
        familyUnitAdapter.setContacts(contacts)
    }

    /**
     * Only the views are cleared. mumId and dadId keep their values for the caller to replace.
     */
    private fun clearParentViews() {
        findViewById<ImageView>(ViewIds.mumView).visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.dadView).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.mumName).text = null
        findViewById<TextView>(ViewIds.dadName).text = null
    }

    private fun showContactDetails(pContactId: Long) {
        val pContact = familyUnitVm.loadContact(pContactId)
        val name = pContact.name
        // The details use the full picture fields, while bindParentView uses the thumbnail fields.
        val wThumbnail = pContact.wPicture
        val thmFileName = pContact.pictureFile

        val gender = pContact.gender
        val pMumId = pContact.motherId

        val wivesNames: String
        val hubbyName: String
        var sonNames: String
        var dauNames: String
        val mumName: String
        val dadName: String
        val broNames: String
        val sisNames: String

        // The gender label is localised. Any value other than "F" shows as male.
        val pGender = getString(if (gender == "F") R.string.female_proper else R.string.male_proper)
        val pAge = AppUtils.formatAge(pContact.birthDate, pContact.deathDate)

        // Stored on the field so the dialog's call button can dial it later through dialPhone.
        phoneNumber = pContact.phone.trim()
        val pAddresses = pContact.address.trim()

        // -9876987654321 marks a date that was never entered
        var pBirthDate = ""
        if (pContact.birthDate != -9876987654321L) {
            pBirthDate =
                DateFormat.getDateInstance().format(Date(pContact.birthDate))
        }
        var weddingDate = ""
        if (pContact.weddiDate != -9876987654321L) {
            weddingDate =
                DateFormat.getDateInstance().format(Date(pContact.weddiDate))
        }

        var deathDate = ""
        if (pContact.deathDate != -9876987654321L) {
            deathDate =
                DateFormat.getDateInstance().format(Date(pContact.deathDate))
        }

        val pAlert = pContact.notes.trim()
        // For a woman, only the first husband is named, and her own son and daughter lists are
        // shown.
        if (gender == "F") {
            val hubbyIds = familyUnitVm.loadHusbandIds(pContactId)
            hubbyName = if (hubbyIds.isNotEmpty()) familyUnitVm.loadContactName(hubbyIds[0]) else ""

            // Names are joined with <br/> for the dialog's HTML text, and the final separator is
            // cut off. For example, ["Ann", "Bea"] becomes "Ann<br/>Bea".
            var sb = StringBuilder()
            val sonNameList = familyUnitVm.loadSonNames(pContactId)
            if (sonNameList.isNotEmpty()) {
                for (sonName in sonNameList) {
                    sb.append(sonName)
                        .append("<br/>")
                }
                sb.setLength(sb.length - "<br/>".length)
            }
            sonNames = sb.toString()

            sb = StringBuilder()
            val dauNameList = familyUnitVm.loadDaughterNames(pContactId)
            if (dauNameList.isNotEmpty()) {
                for (dauName in dauNameList) {
                    sb.append(dauName)
                        .append("<br/>")
                }
                sb.setLength(sb.length - "<br/>".length)
            }
            dauNames = sb.toString()

            // Parents and siblings are found through the person's mother. Without one, all four
            // fields stay empty.
            if (pMumId != 0L) {
                mumName = familyUnitVm.loadContactName(pMumId)
                val dadIds = familyUnitVm.loadFatherIds(pMumId)
                dadName = if (dadIds.isNotEmpty()) {
                    familyUnitVm.loadContactName(dadIds[0])
                } else {
                    ""
                }
                // Both the mother's id and the person's own id are passed to the sibling queries.
                val brothers = familyUnitVm.loadBrotherNames(pMumId, pContactId)
                sb = StringBuilder()
                if (brothers.isNotEmpty()) {
                    for (s in brothers) {
                        sb.append(s)
                            .append("<br/>")
                    }
                    sb.setLength(sb.length - "<br/>".length)
                }
                broNames = sb.toString()

                val sisters = familyUnitVm.loadSisterNames(pMumId, pContactId)
                sb = StringBuilder()
                if (sisters.isNotEmpty()) {
                    for (s in sisters) {
                        sb.append(s)
                            .append("<br/>")
                    }
                    sb.setLength(sb.length - "<br/>".length)
                }
                sisNames = sb.toString()
            } else {
                mumName = ""
                dadName = ""
                broNames = ""
                sisNames = ""
            }
            wivesNames = ""
        } else {
            // For a man, every spouse is listed, and the children are gathered from each wife in
            // turn.
            val wivesIds = familyUnitVm.loadSpouseIds(pContactId)
            // Names get legend colours only when more than one wife has children
            var showColors = false
            // A single wife never triggers colours. With two or more, one wife with any child is
            // enough.
            if (wivesIds.size > 1) {
                for (wifeId in wivesIds) {
                    if (familyUnitVm.countChildren(wifeId) > 0) {
                        showColors = true
                    }
                }
            }
            if (wivesIds.isNotEmpty()) {
                // srNo counts wife positions from 0 and indexes LegendColors.getColors(), so the
                // colours list needs at least as many entries as there are wives.
                var srNo = 0
                val sb: StringBuilder = StringBuilder()
                for (wifeId in wivesIds) {
                    if (showColors) {
                        // Each wife's position selects her legend colour, and buildNameList uses
                        // the same position for her sons and daughters. That way every
                        // name lines up with its mother's colour, and colors needs an entry for
                        // every wife position.
                        sb.append(LegendColors.getColors()[srNo])
                            .append(' ')
                            .append(familyUnitVm.loadContactName(wifeId))
                            .append("<br/>")
                    } else {
                        sb.append(familyUnitVm.loadContactName(wifeId))
                            .append("<br/>")
                    }
                    srNo++
                }
                sb.setLength(sb.length - "<br/>".length)
                wivesNames = sb.toString()

                sonNames = ""
                srNo = 0
                // srNo is advanced even for a wife without sons. If the first wife has none, the
                // second wife's sons still get colour index 1.
                for (wifeId in wivesIds) {
                    val sonNameList = familyUnitVm.loadSonNames(wifeId)
                    if (sonNameList.isNotEmpty()) {
                        sonNames += buildNameList(
                            srNo,
                            sonNameList,
                            showColors
                        )
                    }
                    srNo++
                }
                // Every entry from buildNameList ends in <br/>, so only the last separator is
                // removed from the joined text.
                if (sonNames.isNotEmpty()) {
                    sonNames = sonNames.substring(
                        0,
                        sonNames
                            .length - "<br/>".length
                    )
                }

                dauNames = ""
                srNo = 0
                for (wifeId in wivesIds) {
                    val dauNameList = familyUnitVm.loadDaughterNames(wifeId)
                    if (dauNameList.isNotEmpty()) {
                        dauNames += buildNameList(
                            srNo,
                            dauNameList,
                            showColors
                        )
                    }
                    srNo++
                }
                if (dauNames.isNotEmpty()) {
                    dauNames = dauNames.substring(
                        0,
                        dauNames
                            .length - "<br/>".length
                    )
                }
            } else {
                wivesNames = ""
                dauNames = ""
                sonNames = ""
            }

            // Same parent and sibling lookup through the mother as in the female branch.
            if (pMumId != 0L) {
                mumName = familyUnitVm.loadContactName(pMumId)
                val dadIds = familyUnitVm.loadFatherIds(pMumId)
                dadName =
                    if (dadIds.isNotEmpty()) familyUnitVm.loadContactName(dadIds[0]) else ""

                val brothers = familyUnitVm.loadBrotherNames(pMumId, pContactId)
                val sb = StringBuilder()
                if (brothers.isNotEmpty()) {
                    for (s in brothers) {
                        sb.append(s).append("<br/>")
                    }
                    sb.setLength(sb.length - "<br/>".length)
                }
                broNames = sb.toString()

                val sisters = familyUnitVm.loadSisterNames(pMumId, pContactId)
                val sb2 = StringBuilder()
                if (sisters.isNotEmpty()) {
                    for (s in sisters) {
                        sb2.append(s).append("<br/>")
                    }
                    sb2.setLength(sb2.length - "<br/>".length)
                }
                sisNames = sb2.toString()
            } else {
                mumName = ""
                dadName = ""
                broNames = ""
                sisNames = ""
            }
            hubbyName = ""
        }
        // The dialog receives every prepared string and both listeners, which route the call and
        // edit buttons back to this activity.
        val builder = FamilyInfoDialog(
            this,
            readContactsGranted,
            pContactId,
            name,
            wThumbnail,
            thmFileName,
            pGender,
            pAge,
            phoneNumber,
            pAddresses,
            pBirthDate,
            weddingDate,
            deathDate,
            wivesNames,
            hubbyName,
            sonNames,
            dauNames,
            mumName,
            dadName,
            broNames,
            sisNames,
            pAlert,
            onPhoneCallEventListener,
            onEditContactEventListener
        )
        builder.show()
    }

    /**
     * Returns one "<br/>"-terminated line per name, prefixed by the colour at srNo when showColors
     * is set. For example, srNo 1 and ["Tom"] gives colour[1] + " Tom<br/>". The trailing
     * separator is left for the caller to trim.
     */
    private fun buildNameList(srNo: Int, names: List<String>, showColors: Boolean): String {
        var result = ""
        if (names.isNotEmpty()) {
            for (name in names) {
                if (showColors) {
                    result += (LegendColors.getColors()[srNo] + " " + name
                            + "<br/>")
                } else {
                    result += (name + "<br/>")
                }
            }
        }
        return result
    }

    /**
     * Only the positive button removes anything, and memberType ("mum" or "dad") selects the
     * branch in removeFamilyMember.
     */
    private fun confirmRemoveMember(memberNickname: String, memberType: String) {
        val removeContactDialog = AlertDialog.Builder(this@FamilyUnit)
        removeContactDialog.setTitle(getString(R.string.remove_member))
        removeContactDialog.setMessage(
            getString(R.string.are_you_sure_to_remove_member, memberNickname)
        )
        removeContactDialog.setPositiveButton(getString(R.string.remove)) { _, _ ->
            removeFamilyMember(memberNickname, memberType)
        }
        removeContactDialog.setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
        removeContactDialog.show()
    }

    private fun removeFamilyMember(memberNickname: String, memberType: String) {
        // Removing the mum deletes her pairing with the dad. If he has other wives, the first one
        // becomes mum and her children load. Otherwise the mum side is cleared and the list is
        // loaded with -1.
        if (memberType == "mum") {
            var loadChildListId: Long
            val spouse = Spouse(mumId, dadId)
            familyUnitVm.deleteSpouse(spouse)
            val wivesIds = familyUnitVm.loadWifeIds(dadId)
            if (wivesIds.size != 0) {
                mumId = wivesIds[0]
                bindParentView(
                    10, mumId,
                    findViewById<ImageView>(ViewIds.mumView),
                    findViewById<TextView>(ViewIds.mumName)
                )
                updateWivesIndicator()
                loadChildListId = mumId
            } else {
                mumId = 0
                findViewById<TextView>(ViewIds.mumName).text = ""
                findViewById<ImageView>(ViewIds.mumView).visibility = View.INVISIBLE
                findViewById<ImageView>(ViewIds.wivesView).visibility = View.INVISIBLE
                findViewById<ImageView>(ViewIds.longShortView).visibility = View.INVISIBLE
                loadChildListId = -1
            }
            loadChildList(loadChildListId)
        } else {
            // Removing the dad deletes the same pairing and clears only the dad side. The mum and
            // her list stay.
            val spouse = Spouse(mumId, dadId)
            familyUnitVm.deleteSpouse(spouse)
            dadId = 0
            findViewById<ImageView>(ViewIds.dadView).visibility = View.INVISIBLE
            findViewById<TextView>(ViewIds.dadName).text = ""
            findViewById<ImageView>(ViewIds.wivesView).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.longShortView).visibility = View.INVISIBLE
        }
        AppUtils.makePurpleSnackbar(
            this@FamilyUnit,
            findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
            getString(R.string.family_member_removed, memberNickname)
        )
            .show()
    }

    /**
     * Passes the edit outcome back as RESULT_CANCELED with DELETE_OR_EDIT "editContact" and the
     * copied IS_DATA_CHANGED flag, then closes this screen.
     */
    private fun returnEditResult(data: Intent) {
        val contactIntent = Intent()
        contactIntent.putExtra("DELETE_OR_EDIT", "editContact")
        contactIntent.putExtra(
            "IS_DATA_CHANGED",
            data.getBooleanExtra(
                "IS_DATA_CHANGED",
                false
            )
        )
        setResult(Activity.RESULT_CANCELED, contactIntent)
        finish()
    }

    /**
     * Relays an edit's extras to the caller under RESULT_OK and closes this screen. BITE_ARRAY is
     * copied only when IS_PIC_EDITED is true.
     */
    private fun returnResultWithData(data: Intent) {
        val contactIntent = Intent()
        contactIntent.putExtra("W_PIC", data.getStringExtra("W_PIC"))
        contactIntent.putExtra("DELETE_OR_EDIT", "editContact")
        contactIntent.putExtra(
            "IS_DATA_CHANGED",
            data.getBooleanExtra(
                "IS_DATA_CHANGED",
                false
            )
        )
        contactIntent.putExtra(
            "IS_DATE_CHANGED",
            data.getBooleanExtra(
                "IS_DATE_CHANGED",
                false
            )
        )
        contactIntent.putExtra(
            "CONTACT_NAME",
            data.getStringExtra("CONTACT_NAME")
        )

        val isPicEdited = data.getBooleanExtra("IS_PIC_EDITED", false)

        contactIntent.putExtra("IS_PIC_EDITED", isPicEdited)
        if (isPicEdited) contactIntent.putExtra(
            "BITE_ARRAY",
            data.getByteArrayExtra("BITE_ARRAY")
        )

        contactIntent.putExtra("IS_THM_EDITED", data.getBooleanExtra("IS_THM_EDITED", false))
        setResult(Activity.RESULT_OK, contactIntent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // An edit or a family-tree visit always ends this activity: data is relayed on OK, the
            // edit result on cancel with data, and otherwise the activity just finishes.
            2, 30 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    returnResultWithData(data)
                } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    returnEditResult(data)
                } else {
                    finish()
                }
            }
            3 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // A new mother was added for a person without a dad. Her id comes from CONTACT_ID,
                // which defaults to -1 when absent.
                mumId = data.getLongExtra("CONTACT_ID", -1)
                // Once true, the flag is never cleared by a later result without date changes.
                if (!dateChanged) {
                    dateChanged = data.getBooleanExtra("IS_DATE_CHANGED", false)
                }
                val addedContactName = familyUnitVm.loadContact(mumId).name
                bindParentView(
                    10, mumId,
                    findViewById<ImageView>(ViewIds.mumView),
                    findViewById<TextView>(ViewIds.mumName)
                )
                loadChildList(mumId)
                AppUtils.makeOkSnackbar(
                    this@FamilyUnit,
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    getString(R.string.family_member_name_added, addedContactName)
                )
                    .show()
            }
            4 -> if (resultCode == Activity.RESULT_OK && data != null) {
                mumId = data.getLongExtra("CONTACT_ID", -1)
                if (!dateChanged) {
                    dateChanged = data.getBooleanExtra("IS_DATE_CHANGED", false)
                }
                val wivesName = familyUnitVm.loadContact(mumId).name
                // A new wife was added to the current dad. The cycle index is set to -1 so the
                // next tap on the indicator shows wifeIds[0]. The indicator is only made visible
                // here, never hidden.
                wifeIds = familyUnitVm.loadWifeIds(dadId)
                wifeCycleIndex = -1
                if (wifeIds.size > 1) {
                    findViewById<ImageView>(ViewIds.wivesView).visibility = View.VISIBLE
                    findViewById<ImageView>(ViewIds.longShortView).visibility = View.VISIBLE
                }
                bindParentView(
                    10, mumId,
                    findViewById<ImageView>(ViewIds.mumView),
                    findViewById<TextView>(ViewIds.mumName)
                )
                loadChildList(mumId)
                AppUtils.makeOkSnackbar(
                    this@FamilyUnit,
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    getString(R.string.family_member_name_added, wivesName)
                )
                    .show()
            }
            5 -> if (resultCode == Activity.RESULT_OK && data != null) {
                if (!dateChanged) {
                    dateChanged = data.getBooleanExtra("IS_DATE_CHANGED", false)
                }
                loadChildList(mumId)
                // The return leaves onActivityResult when WHAT_ADDED is missing, after the list
                // has already been reloaded.
                val whatAdded = data.getStringExtra("WHAT_ADDED") ?: return
                AppUtils.makeOkSnackbar(
                    this@FamilyUnit,
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    whatAdded
                )
                    .show()
            }
            6 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the dad view is rebound, because adding a father does not change the mum's
                // children.
                dadId = data.getLongExtra("CONTACT_ID", -1)
                if (!dateChanged) {
                    dateChanged = data.getBooleanExtra("IS_DATE_CHANGED", false)
                }
                val hubbyNick = familyUnitVm.loadContact(dadId).name
                bindParentView(
                    11, dadId,
                    findViewById<ImageView>(ViewIds.dadView),
                    findViewById<TextView>(ViewIds.dadName)
                )
                AppUtils.makeOkSnackbar(
                    this@FamilyUnit,
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    getString(R.string.family_member_name_added, hubbyNick)
                )
                    .show()
            }
            8 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // The selection screen may instead have edited a contact. Its result is then
                // relayed and this activity finishes.
                if (data.getBooleanExtra("IS_FROM_EDIT_CONTACT", false)) {
                    returnResultWithData(data)
                    return
                }
                // A selected mother arrives as MUM_ID, and her first dad id fills the dad side.
                mumId = data.getLongExtra("MUM_ID", -1)
                val wivesName = familyUnitVm.loadContact(mumId).name
                bindParentView(
                    10, mumId,
                    findViewById<ImageView>(ViewIds.mumView),
                    findViewById<TextView>(ViewIds.mumName)
                )
                loadChildList(mumId)
                val dadIds = familyUnitVm.loadDadIds(mumId)
                dadId = if (dadIds.isEmpty()) 0 else dadIds[0]
                bindParentView(
                    11, dadId,
                    findViewById<ImageView>(ViewIds.dadView),
                    findViewById<TextView>(ViewIds.dadName)
                )
                AppUtils.makeOkSnackbar(
                    this@FamilyUnit,
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    getString(R.string.family_member_name_added, wivesName)
                )
                    .show()
                updateWivesIndicator()
            } else if (resultCode == Activity.RESULT_CANCELED && data != null &&
                data.getBooleanExtra("IS_FROM_EDIT_CONTACT", false)
            ) {
                returnEditResult(data)
            }
            9 -> if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("IS_FROM_EDIT_CONTACT", false)) {
                    returnResultWithData(data)
                    return
                }
                mumId = data.getLongExtra("MUM_ID", -1)
                val wivesName = familyUnitVm.loadContact(mumId).name
                bindParentView(
                    10, mumId,
                    findViewById<ImageView>(ViewIds.mumView),
                    findViewById<TextView>(ViewIds.mumName)
                )
                loadChildList(mumId)
                AppUtils.makeOkSnackbar(
                    this@FamilyUnit,
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    getString(R.string.family_member_name_added, wivesName)
                )
                    .show()
                updateWivesIndicator()
                // Applied after updateWivesIndicator, because that call resets the index to 0.
                wifeCycleIndex = data.getIntExtra("WIFE_CYCLE_NUM", 0)
            } else if (resultCode == Activity.RESULT_CANCELED && data != null &&
                data.getBooleanExtra("IS_FROM_EDIT_CONTACT", false)
            ) {
                returnEditResult(data)
            }
            10 -> if (resultCode == Activity.RESULT_OK && data != null) {
                Log.i("msg", "What added " + data.getStringExtra("WHAT_ADDED"))
                if (data.getBooleanExtra("IS_FROM_EDIT_CONTACT", false)) {
                    returnResultWithData(data)
                    return
                }
                loadChildList(mumId)
                val whatAdded = data.getStringExtra("WHAT_ADDED") ?: return
                AppUtils.makeOkSnackbar(
                    this@FamilyUnit,
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    whatAdded
                )
                    .show()
            } else if (resultCode == Activity.RESULT_CANCELED && data != null &&
                data.getBooleanExtra("IS_FROM_EDIT_CONTACT", false)
            ) {
                returnEditResult(data)
            }
            11 -> if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("IS_FROM_EDIT_CONTACT", false)) {
                    returnResultWithData(data)
                    return
                }
                // The dad is read back from the mum's stored dad ids rather than from the result
                // extras.
                val dadIds = familyUnitVm.loadDadIds(mumId)
                dadId = if (dadIds.isNotEmpty()) dadIds[0] else 0L
                val hubbyNick = familyUnitVm.loadContact(dadId).name
                bindParentView(
                    11, dadId,
                    findViewById<ImageView>(ViewIds.dadView),
                    findViewById<TextView>(ViewIds.dadName)
                )
                AppUtils.makeOkSnackbar(
                    this@FamilyUnit,
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    getString(R.string.family_member_name_added, hubbyNick)
                )
                    .show()
                updateWivesIndicator()
                wifeCycleIndex = data.getIntExtra("WIFE_CYCLE_NUM", 0)
            } else if (resultCode == Activity.RESULT_CANCELED && data != null &&
                data.getBooleanExtra("IS_FROM_EDIT_CONTACT", false)
            ) {
                returnEditResult(data)
            }
            200 -> if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("IS_FROM_EDIT_CONTACT", false)) {
                    returnResultWithData(data)
                    return
                }
                wifeIds = familyUnitVm.loadWifeIds(dadId)
                // After rearranging, the first wife in the new order becomes mum, and the cycle
                // restarts at her.
                mumId = wifeIds[0]

                loadChildList(mumId)
                bindParentView(
                    10, mumId,
                    findViewById<ImageView>(ViewIds.mumView),
                    findViewById<TextView>(ViewIds.mumName)
                )
                wifeCycleIndex = 0
                AppUtils.makeOkSnackbar(
                    this@FamilyUnit,
                    findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout),
                    getString(R.string.wives_rearrange)
                )
                    .show()
            } else if (resultCode == Activity.RESULT_CANCELED && data != null &&
                data.getBooleanExtra("IS_FROM_EDIT_CONTACT", false)
            ) {
                returnEditResult(data)
            }
        }
    }

    override fun onBackPressed() {
        // When an add changed dates, the caller gets RESULT_OK with the marker
        // "addFamilyMemberWithDateChanged". Otherwise the default back behaviour applies.
        if (dateChanged) {
            val i = Intent()
            i.putExtra("DELETE_OR_EDIT", "addFamilyMemberWithDateChanged")
            setResult(Activity.RESULT_OK, i)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        val adView = findViewById<AdView>(ViewIds.adView)
        adView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        val adView = findViewById<AdView>(ViewIds.adView)
        adView.pause()
        super.onPause()
        // Pending drag order is written whenever the screen is paused, so leaving or rotating
        // keeps the new ranks.
        if (pendingUpdate) {
            flushPendingUpdates()
        }
    }

    override fun onResume() {
        super.onResume()
        val adView = findViewById<AdView>(ViewIds.adView)
        adView.resume()
    }

    private fun dialPhone() {
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without CALL_PHONE, the permission is requested under code 20 and the call is placed
            // from onRequestPermissionsResult once it is granted.
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 20)
                return
            }
            intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
        } else {
            intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
        }
        startActivity(intent)
    }

    private fun requestContactsPermission() {
        // Below Android M, or when READ_CONTACTS is already held, the details open at once with
        // the grant recorded. Otherwise they wait for result code 40.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), 40)
        } else {
            readContactsGranted = true
            showContactDetails(pendingContactId)
        }
    }

    private fun showPermissionDeniedDialog() {
        val title = getString(R.string.permission_denied)
        val message = getString(R.string.read_contacts_permission_denied)
        val okClickListener = object : TitleMessageOkDialog.OnOkClickListener {
            override fun onOkClick() {}
        }
        val dialog: Dialog = TitleMessageOkDialog(
            this,
            title,
            message,
            okClickListener
        )
        // The details open when the dialog is dismissed, whether by its OK button or any other
        // way, with readContactsGranted still false.
        dialog.setOnDismissListener { showContactDetails(pendingContactId) }
        dialog.show()
    }

    private fun showRecyclerView() {
        // Used before any parent action so the list, not the watermark, is visible afterwards.
        findViewById<NestedScrollView>(ViewIds.familyUnitWaterMarkContainer).visibility = View.GONE
        findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
    }

    // Stores the current adapter order as the children's ranks
    private fun flushPendingUpdates() {
        // Ranks start at 1 in adapter order. For example, a dragged list of B, A, C stores B = 1,
        // A = 2, C = 3.
        for (i in 0 until familyUnitAdapter.itemCount) {
            familyUnitVm.updateRank(familyUnitAdapter.getContactId(i), i + 1)
        }
        pendingUpdate = false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            20 -> {
                // The permission is checked again before calling, and nothing happens after a
                // denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                ) {
                    startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber")))
                }
            }
            40 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A reported grant that the self-check does not confirm returns without
                    // showing the details.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                    readContactsGranted = true
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
                    // When the rationale call returns true, the denied dialog shows the details on
                    // dismiss. When it returns false, the details are shown directly below.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        showPermissionDeniedDialog()
                        return
                    }
                }
                showContactDetails(pendingContactId)
            }
        }
    }

    companion object
}
