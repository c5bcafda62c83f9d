/*
 * Tests the family tree screen on a small family stored through the view models. Tom has parents
 * Mary and John, wives Ann and Bea, and Ann's son Cy. Each test opens the tree on Tom, reads names
 * from the generation rows, and works the options dialog, pinch zoom and the picture and PDF
 * exports. Exports land in the tre external folder; the picture is also checked as shared through
 * the FileProvider.
 */
package com.evveria.familytree.activity;

import static com.evveria.familytree.TestDb.NO_DATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.family.model.Contact;
import app.family.model.Spouse;

import com.evveria.familytree.R;
import com.evveria.familytree.TestDb;

import family.viewmodel.ContactViewModel;
import family.viewmodel.RelationViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FamilyTreeTest {
    private Application app;
    /**
     * Id of the contact every test opens the tree on.
     */
    private long tom;

    @Before
    public void openFamily() throws Exception {
        app = TestDb.open();
        ContactViewModel contactVm = new ContactViewModel(app);
        RelationViewModel relationVm = new RelationViewModel(app);
        long mary = contactVm.addContact(contact("Mary", "F", NO_DATE));
        long john = contactVm.addContact(contact("John", "M", NO_DATE));
        // The only contact with a birth date, one day after the epoch, so his date view has
        // something to show.
        tom = contactVm.addContact(contact("Tom", "M", 86400000L));
        long ann = contactVm.addContact(contact("Ann", "F", NO_DATE));
        long bea = contactVm.addContact(contact("Bea", "F", NO_DATE));
        long cy = contactVm.addContact(contact("Cy", "M", NO_DATE));
        // The third value orders a man's wives: Ann becomes Tom's first wife and Bea his second.
        relationVm.addSpouse(new Spouse(mary, john, 1));
        // Tom is Mary's first child; John is his father through the spouse link above.
        relationVm.addRelation(mary, 1, tom);
        relationVm.addSpouse(new Spouse(ann, tom, 1));
        relationVm.addSpouse(new Spouse(bea, tom, 2));
        relationVm.addRelation(ann, 1, cy);
    }

    @After
    public void closeDatabase() {
        TestDb.close();
        // FileProvider keeps each authority's roots for the process; every test here has its own external folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private static Contact contact(String name, String gender, long birthDate) {
        // All other dates are NO_DATE, all flags are "N" and there are no photo names.
        return new Contact(name, gender, "", "", birthDate, NO_DATE, NO_DATE, "N", "", 0, 0L, "", "N", "", "N", "N");
    }

    private FamilyTree open() {
        // ADD_TYPE 2 with Tom's id centres the tree on him.
        Intent intent = new Intent(app, FamilyTree.class).putExtra("ADD_TYPE", 2).putExtra("CONTACT_ID", tom);
        return Robolectric.buildActivity(FamilyTree.class, intent).setup().get();
    }

    /**
     * Reads the contactName of each child view of one generation row, left to right.
     */
    private static List<String> names(FamilyTree tree, int rowId) {
        LinearLayout row = tree.findViewById(rowId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            names.add(((TextView) row.getChildAt(i).findViewById(R.id.contactName)).getText().toString());
        }
        return names;
    }

    private static void chooseOption(FamilyTree tree, int optionId) {
        tree.findViewById(R.id.familyTreeOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View tomsBirthDate(FamilyTree tree) {
        return ((LinearLayout) tree.findViewById(R.id.lin20)).getChildAt(0).findViewById(R.id.contactDate);
    }

    /**
     * Pointer i gets id i and x from xs[i], all at y = 300. The action passed in carries any
     * pointer index.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void treeShowsParentsThenWivesThenChildrenAndRefocusesOnTap() {
        FamilyTree tree = open();
        // Father is shown before mother.
        assertEquals(Arrays.asList("John", "Mary"), names(tree, R.id.lin10));
        assertEquals(Arrays.asList("Tom", "Ann", "Bea"), names(tree, R.id.lin20));
        assertEquals(Arrays.asList("Cy"), names(tree, R.id.lin30));
        // Cy has no children, so the row below his stays hidden.
        assertEquals(View.GONE, tree.findViewById(R.id.lin40).getVisibility());
        ((LinearLayout) tree.findViewById(R.id.lin30)).getChildAt(0).performClick();
        // Tapping Cy made him the focus, so the top row now holds his parents, father first.
        assertEquals(Arrays.asList("Tom", "Ann"), names(tree, R.id.lin10));
    }

    @Test
    public void optionsChangeGenerationsAndBackground() {
        FamilyTree tree = open();
        // Limiting the tree to two generations hides the children row.
        chooseOption(tree, R.id.upTo2);
        assertEquals(View.VISIBLE, tree.findViewById(R.id.lin20).getVisibility());
        assertEquals(View.GONE, tree.findViewById(R.id.lin30).getVisibility());
        chooseOption(tree, R.id.changeBg);
        // changeBg switches the container background to black.
        assertEquals(Color.BLACK, ((ColorDrawable) tree.findViewById(R.id.familytree_container).getBackground()).getColor());
    }

    @Test
    public void birthDatesAreHiddenAndShown() {
        FamilyTree tree = open();
        assertEquals(View.VISIBLE, tomsBirthDate(tree).getVisibility());
        // The same option toggles, so picking it twice brings the date back.
        chooseOption(tree, R.id.showHideDate);
        assertEquals(View.GONE, tomsBirthDate(tree).getVisibility());
        chooseOption(tree, R.id.showHideDate);
        assertEquals(View.VISIBLE, tomsBirthDate(tree).getVisibility());
    }

    @Test
    public void zoomIsKeptAcrossRestart() {
        FamilyTree tree = open();
        int width = tree.findViewById(R.id.thumbnail).getLayoutParams().width;
        tree.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // The fingers at x 100 and 400 start 300 apart and end 500 apart after the moves, so the
        // spread grows and the tree zooms in.
        tree.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400));
        tree.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 450));
        tree.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 500));
        tree.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 500));
        // Finishing and reopening shows that the zoom is stored, not just held by the first
        // activity.
        tree.finish();
        assertTrue(open().findViewById(R.id.thumbnail).getLayoutParams().width > width);
    }

    @Test
    public void pictureIsWrittenToTreFolderAndSharedThroughTheFileProvider() throws Exception {
        FamilyTree tree = open();
        chooseOption(tree, R.id.shareFamilyTreePic);
        File picture = new File(app.getExternalFilesDir("tre"), "family_tree.png");
        assertTrue(picture.length() > 0);
        // The chooser wraps the ACTION_SEND intent under EXTRA_INTENT.
        Intent chooser = shadowOf(tree).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI names the provider authority and the tre root rather than the file's path on
        // disk.
        assertEquals(Uri.parse("content://com.evveria.familytree.fileprovider/tre/family_tree.png"), stream);
        // Without the read grant, the receiving app could not open the stream.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver proves the URI maps back to the written file byte
        // for byte.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
    }

    /** Stands in for PdfDocument's native Skia writer, which Robolectric lacks: pages draw on a bitmap canvas. */
    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // Each page draws on a fresh bitmap sized to the page, so the drawing code runs but
            // nothing is kept.
            Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
            // The Page constructor is not public, so it is called by reflection with the canvas
            // and the page info.
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class, ClassParameter.from(Canvas.class, canvas),
                    ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            // A short PDF header makes the output file non-empty, which is all
            // pdfIsWrittenToTreFolder checks.
            out.write("%PDF-1.4\n".getBytes());
        }
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void pdfIsWrittenToTreFolder() {
        chooseOption(open(), R.id.shareFamilyTreePdf);
        assertTrue(new File(app.getExternalFilesDir("tre"), "family_tree.pdf").length() > 0);
    }
}
