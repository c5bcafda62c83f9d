/*
 * Draws a family tree as up to eight stacked rows of member cards, one row per generation, and
 * lets the user zoom, re-root and export it. Every change, whether from the options dialog, a
 * finished pinch or a tap on a member, ends in a full call to drawTree, which clears and rebuilds
 * every row from the view model. The fields hold the shared display state that drawTree and
 * memberView read on each rebuild. Export draws the laid-out container view into a PNG bitmap or a
 * one-page PDF and hands the file to a share chooser.
 */
package com.evveria.familytree.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders
import app.dialog.FamilyTreeOptionDialog
import app.dialog.HelpDialog
import app.ui.ids.ViewIds
import family.viewmodel.TreeViewModel
import com.evveria.familytree.R
import com.evveria.familytree.utility.AppUtils
import com.evveria.familytree.utility.TreeImageGetter
import java.io.File
import java.io.FileOutputStream
import java.text.DateFormat
import java.util.Date

class FamilyTree : AppCompatActivity(), FamilyTreeOptionDialog.OnFamilyTreeOptionDialogEventListener {

    /**
     * Root of the tree; it stays 0 when the launching intent has no extra, and it is replaced
     * whenever a member card is tapped.
     */
    private var contactId = 0L
    private lateinit var treeVm: TreeViewModel
    /**
     * Only values 1 to 8 are set, and the eight entries of generationRows cap how many generations
     * can ever be drawn.
     */
    private var generationLimit = 8
    /**
     * Multiplier for PNG export only; the PDF page is always the view's own size.
     */
    private var resolution = 1
    private var whiteBackground = true
    private var showBirthdays = true
    /**
     * Multiplies card thumbnail and text sizes, and is kept within 0.5 to 3 by the pinch handler.
     */
    private var scale = 1f
    private lateinit var scaleDetector: ScaleGestureDetector
    /**
     * Row containers from top to bottom, so list index equals generation depth.
     */
    private val generationRows = intArrayOf(
        ViewIds.lin10, ViewIds.lin20, ViewIds.lin30, ViewIds.lin40,
        ViewIds.lin50, ViewIds.lin60, ViewIds.lin70, ViewIds.lin80
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.family_tree)

        contactId = intent.getLongExtra("CONTACT_ID", 0L)
        treeVm = ViewModelProviders.of(this).get(TreeViewModel::class.java)
        // Restored before the first drawTree so the opening layout already uses the saved zoom.
        scale = treeVm.loadScale()

        scaleDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // The factor compounds per event and is clamped, so 2.5 times 1.5 gives 3.75,
                // stored as 3. Cards are not redrawn here, only when the gesture ends.
                scale = (scale * detector.scaleFactor).coerceIn(0.5f, 3f)
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                // Saved and redrawn once per gesture rather than on every scale event.
                treeVm.setScale(scale)
                drawTree()
            }
        })

        findViewById<ImageView>(ViewIds.familyTreeOption).setOnClickListener {
            FamilyTreeOptionDialog(this, generationLimit, resolution, whiteBackground, showBirthdays, this).show()
        }
        drawTree()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch reaches the detector before normal dispatch, so pinching works over
        // clickable cards, and the detector's result is ignored so the cards still get their
        // clicks.
        scaleDetector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onOptionSelected(id: Int) {
        when (id) {
            R.id.only1 -> generationLimit = 1
            R.id.upTo2 -> generationLimit = 2
            R.id.upTo3 -> generationLimit = 3
            R.id.upTo4 -> generationLimit = 4
            R.id.upTo5 -> generationLimit = 5
            R.id.upTo6 -> generationLimit = 6
            R.id.upTo7 -> generationLimit = 7
            R.id.upTo8 -> generationLimit = 8
            R.id.res1 -> resolution = 1
            R.id.res2 -> resolution = 2
            R.id.res3 -> resolution = 3
            R.id.res4 -> resolution = 4
            R.id.res5 -> resolution = 5
            R.id.changeBg -> whiteBackground = !whiteBackground
            R.id.showHideDate -> showBirthdays = !showBirthdays
            R.id.shareFamilyTreePic -> shareTreePicture()
            R.id.shareFamilyTreePdf -> shareTreePdf()
            R.id.info -> HelpDialog(
                this, AppUtils.htmlToSpanned(getString(R.string.family_tree_help), TreeImageGetter(this))
            ).show()
        }
        // Runs after every option, including share and help, so toggled flags take effect at once.
        drawTree()
    }

    /**
     * The top generation is the contact's mother with her husband, or the contact when no mother
     * is set. Each next generation holds the children of the couples above, each with the spouses.
     */
    private fun drawTree() {
        findViewById<LinearLayout>(ViewIds.familytree_container)
            .setBackgroundColor(if (whiteBackground) Color.WHITE else Color.BLACK)
        val motherId = treeVm.loadMotherId(contactId)
        // An id of 0 means no mother is set, and the contact becomes the top generation.
        var generation = if (motherId != 0L) listOf(motherId) else listOf(contactId)

        generationRows.forEachIndexed { index, rowId ->
            val row = findViewById<LinearLayout>(rowId)
            row.removeAllViews()
            // Rows past the limit get an empty generation, so the loop still clears and hides
            // them; with a limit of 3, rows 0 to 2 are drawn and rows 3 to 7 hidden.
            if (index >= generationLimit) generation = emptyList()
            val nextGeneration = ArrayList<Long>()
            generation.forEach { memberId ->
                val mothers = if (treeVm.loadProfile(memberId).gender == "F") {
                    treeVm.loadHusbandIds(memberId).forEach { row.addView(memberView(it)) }
                    row.addView(memberView(memberId))
                    listOf(memberId)
                } else {
                    row.addView(memberView(memberId))
                    treeVm.loadWifeIds(memberId).onEach { row.addView(memberView(it)) }
                }
                // Children are appended in the order their mothers were visited, which sets their
                // left-to-right order in the next row.
                mothers.forEach { nextGeneration.addAll(treeVm.loadChildIds(it)) }
            }
            // Visibility follows whether this generation had members, so an emptied row takes no
            // space.
            row.visibility = if (generation.isEmpty()) View.GONE else View.VISIBLE
            generation = nextGeneration
        }
    }

    private fun memberView(memberId: Long): View {
        val member = treeVm.loadProfile(memberId)
        val item = layoutInflater.inflate(R.layout.family_tree_item, null)
        val textColor = if (whiteBackground) Color.BLACK else Color.WHITE

        val thumbnail = item.findViewById<ImageView>(ViewIds.thumbnail)
        // The 48 dp base grows with zoom, so at scale 1.5 the thumbnail is 72 dp square, converted
        // to pixels.
        thumbnail.layoutParams = LinearLayout.LayoutParams(
            AppUtils.dpToPx(this, (48 * scale).toInt()), AppUtils.dpToPx(this, (48 * scale).toInt())
        )
        val thumbnailFile = File(getExternalFilesDir("thm"), member.thumbnailFile)
        // The stored picture is used only when the contact is flagged "Y" and the file exists in
        // the "thm" external folder; otherwise any gender other than "M" gets the female avatar.
        if (treeVm.loadContact(memberId).wThumbnail == "Y" && thumbnailFile.exists()) {
            thumbnail.setImageURI(Uri.fromFile(thumbnailFile))
        } else {
            thumbnail.setImageResource(
                if (member.gender == "M") AppUtils.getMaleAvatarResId(this) else AppUtils.getFemaleAvatarResId(this)
            )
        }

        val name = item.findViewById<TextView>(ViewIds.contactName)
        name.text = member.name
        name.textSize = 12 * scale
        name.setTextColor(textColor)

        val birthDate = item.findViewById<TextView>(ViewIds.contactDate)
        // The date line shows only when birthdays are enabled and the stored value differs from
        // the fixed value compared here; otherwise it is removed from layout.
        if (showBirthdays && member.birthDate != -9876987654321) {
            // Formatted with the default locale's date style.
            birthDate.text = DateFormat.getDateInstance().format(Date(member.birthDate))
            birthDate.textSize = 10 * scale
            birthDate.setTextColor(textColor)
            birthDate.visibility = View.VISIBLE
        } else {
            birthDate.visibility = View.GONE
        }

        // Tapping a card re-roots the tree on that member, so the next drawTree starts again from
        // that member's mother.
        item.setOnClickListener {
            contactId = memberId
            drawTree()
        }
        return item
    }

    private fun shareTreePicture() {
        val tree = findViewById<View>(ViewIds.familytree_container)
        // The bitmap is the view size times resolution, and the canvas is scaled by the same
        // factor; a 1000 by 800 view at resolution 3 gives a 3000 by 2400 PNG. The container must
        // already be laid out, since a zero width or height cannot make a bitmap.
        val bitmap = Bitmap.createBitmap(tree.width * resolution, tree.height * resolution, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(resolution.toFloat(), resolution.toFloat())
        tree.draw(canvas)
        // The fixed name means each export overwrites the previous file.
        val file = File(getExternalFilesDir("tre"), "family_tree.png")
        // PNG is lossless, so the quality argument has no effect; use closes the stream even if
        // compression fails.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shareFile(file, "image/png")
    }

    private fun shareTreePdf() {
        val tree = findViewById<View>(ViewIds.familytree_container)
        val document = PdfDocument()
        // The page is sized to the view in PDF points, with page number 1.
        val page = document.startPage(PdfDocument.PageInfo.Builder(tree.width, tree.height, 1).create())
        tree.draw(page.canvas)
        // The page must be finished before writeTo, and close releases the document afterwards.
        document.finishPage(page)
        val file = File(getExternalFilesDir("tre"), "family_tree.pdf")
        FileOutputStream(file).use { document.writeTo(it) }
        document.close()
        shareFile(file, "application/pdf")
    }

    private fun shareFile(file: File, type: String) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = type
        // The authority must match the FileProvider declared for the app, and the read grant lets
        // the receiving app open the content URI.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.evveria.familytree.fileprovider", file))
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(share, getString(R.string.family_tree)))
    }
}
