/*
 * Gives each listed view, menu item and attribute-value id a second name as a public static final
 * int, copying the value of the matching field of the generated R.id class. Callers read these
 * fields in place of R.id, for example with findViewById or when comparing a clicked view's or
 * item's id. There are no methods and no mutable state, so the only ordering is class
 * initialization, which copies each value before its first read. A name here creates no view:
 * findViewById still returns null unless the hierarchy it searches holds a view carrying that id.
 */
package app.ui.ids;

import com.evveria.familytree.R;

/**
 * Ids of the views and menu items used by the app's layouts.
 */
public final class ViewIds {

    /**
     * If R.id.adView is a compile-time constant, this field is one too and can appear in a switch
     * case label. If it is not, the value is read when the class initializes and can only be
     * compared with if-else chains. Every field below follows the same rule. A resource that is
     * renamed or removed shows up here as an unresolved R.id symbol at compile time, not as a null
     * at lookup time.
     */
    public static final int adView = R.id.adView;

    /**
     * Names that differ only in spelling, such as add_contact2 here and addContact further down,
     * are separate resource names and therefore separate int values. Swapping one for the other
     * finds a different view, or none.
     */
    public static final int add = R.id.add;
    public static final int addFor = R.id.addFor;
    public static final int add_contact2 = R.id.add_contact2;
    public static final int add_contact_toolbar = R.id.add_contact_toolbar;
    /**
     * The Fab, Row and Text ids come in parallel families, here and in the select ones further
     * down. Each is its own int, so a click handler that switches on View.getId() needs one branch
     * per id it serves.
     */
    public static final int addChildFab = R.id.addChildFab;
    public static final int addContactFab = R.id.addContactFab;
    public static final int addChildRow = R.id.addChildRow;
    public static final int addMumRow = R.id.addMumRow;
    public static final int addMumText = R.id.addMumText;
    public static final int addDadRow = R.id.addDadRow;
    public static final int addDadText = R.id.addDadText;

    public static final int addMumFab = R.id.addMumFab;
    public static final int addDadFab = R.id.addDadFab;
    public static final int familyTreeFab = R.id.familyTreeFab;

    /**
     * These ids are only ints. If the layout being searched does not declare one of them,
     * findViewById returns null, so code that reads them must either own that layout or check for
     * null before using the view.
     */
    public static final int alertTitle = R.id.alertTitle;;
    public static final int addFamilyMembers = R.id.addFamilyMembers;
    public static final int addFamilyMembersLater = R.id.addFamilyMembersLater;
    public static final int addFamilyMembersNow = R.id.addFamilyMembersNow;

    public static final int animView = R.id.animView;

    public static final int bgColor = R.id.bgColor;

    /**
     * The six avatar ids carry their digits only in their names, and nothing here gathers them
     * into an array. Code that picks an avatar by a number must map it explicitly: choice 2 for a
     * female avatar reaches avFemale2 only through such a mapping, never by adding to avFemale1.
     */
    public static final int avMale1  = R.id.avMale1;
    public static final int avMale2  = R.id.avMale2;
    public static final int avMale3  = R.id.avMale3;
    public static final int avFemale1  = R.id.avFemale1;
    public static final int avFemale2  = R.id.avFemale2;
    public static final int avFemale3  = R.id.avFemale3;

    /**
     * The left side of each line is free to rename. The right side must keep the resource's exact
     * spelling, as btnDwload and btn_save do, or the class stops compiling.
     */
    public static final int btnRadio = R.id.btnRadio;
    public static final int btnOk = R.id.btnOk;
    public static final int btnCancel = R.id.btnCancel;
    public static final int btnNext = R.id.btnNext;
    public static final int btnUpload = R.id.btnUpload;
    public static final int btnDwload = R.id.btnDwload;
    public static final int btn_save = R.id.btn_save;
    public static final int btnLater = R.id.btnLater;
    public static final int btnAuth = R.id.btnAuth;
    public static final int btnContinue = R.id.btnContinue;

    public static final int backupData = R.id.backupData;
    public static final int restoreData = R.id.restoreData;

    /**
     * buttonContainer and buttonsContainer differ by one letter but are distinct ids. Use the one
     * that the layout being searched actually declares.
     */
    public static final int buttonContainer = R.id.buttonContainer;
    public static final int buttonsContainer = R.id.buttonsContainer;

    public static final int only1 = R.id.only1;
    public static final int inAppRecyclerView = R.id.inAppRecyclerView;

    /**
     * cancel and cancel_action further down are different ids, as are the three date-specific
     * cancel ids. A handler that checks only one of them does not react to the others.
     */
    public static final int cancel = R.id.cancel;
    public static final int cancelBirthDate = R.id.cancelBirthDate;
    public static final int cancelDeathDate = R.id.cancelDeathDate;
    public static final int cancelWeddiDate = R.id.cancelWeddiDate;

    /**
     * Only the int is stored here. Reading the checked state still needs the found view cast to
     * its widget type, and that cast throws ClassCastException if the layout puts a different kind
     * of view under the id.
     */
    public static final int cbxBirthDayReminder = R.id.cbxBirthDayReminder;
    public static final int cbxWeddiDayReminder = R.id.cbxWeddiDayReminder;
    public static final int cbxFavorite = R.id.cbxFavorite;
    public static final int favoriteContainer = R.id.favoriteContainer;


    /**
     * changeBg, changeNow and changeLater are three independent ids. A dialog that offers two of
     * them and a screen that offers the third can share one listener only if it compares against
     * all three.
     */
    public static final int changeBg = R.id.changeBg;
    public static final int changeNow = R.id.changeNow;
    public static final int changeLater = R.id.changeLater;

    public static final int coordinatorLayout = R.id.coordinatorLayout;
    public static final int coordinator = R.id.coordinator;

    public static final int billingDataNotUpdate = R.id.billingDataNotUpdate;
    public static final int consentUpdate = R.id.consentUpdate;

    public static final int close = R.id.close;

    /**
     * contactName and contact_name, and likewise the other pairs in this block, are distinct
     * resources. Their int values differ even though the names read alike.
     */
    public static final int contactPicView = R.id.contactPicView;
    public static final int contactPic = R.id.contactPic;
    public static final int contactThm = R.id.contactThm;
    public static final int contactName = R.id.contactName;
    public static final int contactAnni = R.id.contactAnni;
    public static final int contactDate = R.id.contactDate;
    public static final int contact_name = R.id.contact_name;
    public static final int contact_save = R.id.contact_save;

    /**
     * The numeric suffixes on the weddiDay ids are part of the names only. weddiDay10 does not
     * hold or imply the number 10, so code that needs a count from a chosen option must map the id
     * to that number itself. For example, a branch on weddiDay30 has to supply 30 explicitly.
     */
    public static final int anniDate = R.id.anniDate;
    public static final int anniSettings = R.id.anniSettings;
    public static final int weddiDayReminder = R.id.weddiDayReminder;
    public static final int weddiDay = R.id.weddiDay;
    public static final int weddiMth = R.id.weddiMth;
    public static final int weddiYer = R.id.weddiYer;
    public static final int weddiNum = R.id.weddiNum;
    public static final int weddiDay03 = R.id.weddiDay03;
    public static final int weddiDay05 = R.id.weddiDay05;
    public static final int weddiDay07 = R.id.weddiDay07;
    public static final int weddiDay10 = R.id.weddiDay10;
    public static final int weddiDay30 = R.id.weddiDay30;
    public static final int weddiDay60 = R.id.weddiDay60;

    /**
     * This block has the same shape as the weddi block: one id per field plus six suffixed ids. A
     * handler that covers both sets needs twelve suffixed branches, because birthDay05 and
     * weddiDay05 are different ints even though their suffixes match.
     */
    public static final int birthDayReminder = R.id.birthDayReminder;
    public static final int birthDay = R.id.birthDay;
    public static final int birthMth = R.id.birthMth;
    public static final int birthYer = R.id.birthYer;
    public static final int birthNum = R.id.birthNum;
    public static final int birthDay03 = R.id.birthDay03;
    public static final int birthDay05 = R.id.birthDay05;
    public static final int birthDay07 = R.id.birthDay07;
    public static final int birthDay10 = R.id.birthDay10;
    public static final int birthDay30 = R.id.birthDay30;
    public static final int birthDay60 = R.id.birthDay60;

    /**
     * Snake-case and capitalized names such as these still resolve through the same R.id as the
     * camel-case ones. The value a field holds is whatever R.id holds under that exact name.
     */
    public static final int browser_actions_menu_view = R.id.browser_actions_menu_view;
    public static final int browser_actions_menu_items = R.id.browser_actions_menu_items;
    public static final int buttonPanel = R.id.buttonPanel ;

    /**
     * Names such as centerInside and centerCrop can exist in R.id as attribute enum values rather
     * than as views. Passing such an id to findViewById finds a view only if some layout also
     * assigns that id to one.
     */
    public static final int centerInside = R.id.centerInside;
    public static final int cropImage = R.id.cropImage;
    public static final int centerCrop = R.id.centerCrop;
    public static final int cropImageView = R.id.cropImageView;
    public static final int CropOverlayView = R.id.CropOverlayView;
    public static final int custom = R.id.custom;
    public static final int customPanel = R.id.customPanel;

    public static final int contentPanel = R.id.contentPanel;
    public static final int createType = R.id.createType;

    /**
     * dadView, mumView and wivesView are separate containers from the name ids beside them. Hiding
     * a container and setting text on a name view are calls on different views that are looked up
     * by different ids.
     */
    public static final int dadName = R.id.dadName;
    public static final int dadView = R.id.dadView;
    public static final int wivesView = R.id.wivesView;
    public static final int mumName = R.id.mumName;
    public static final int mumView = R.id.mumView;
    public static final int selectMumFab = R.id.selectMumFab;
    public static final int selectMumRow = R.id.selectMumRow;
    public static final int selectMumText = R.id.selectMumText;

    /**
     * The select ids mirror the add ids above name for name, but none shares a value with them. A
     * listener registered for addDadFab does not fire for selectDadFab.
     */
    public static final int selectDadFab = R.id.selectDadFab;
    public static final int selectDadRow = R.id.selectDadRow;
    public static final int selectDadText = R.id.selectDadText;
    public static final int selectChildFab = R.id.selectChildFab;
    public static final int selectChildRow = R.id.selectChildRow;

    /**
     * Death dates have only day, month and year ids and no suffixed set, unlike the birth and
     * weddi blocks. Code that loops over the three date kinds must special-case this one.
     */
    public static final int deathDay = R.id.deathDay;
    public static final int deathMth = R.id.deathMth;
    public static final int deathYer = R.id.deathYer;

    public static final int disableHome = R.id.disableHome;
    public static final int divider = R.id.divider;

    /**
     * These are resource ids, not file or folder names. Any folder text shown in these views comes
     * from whatever code fills them, not from these ints.
     */
    public static final int dbFolderType = R.id.dbFolderType;
    public static final int dbFolderNameContainer = R.id.dbFolderNameContainer;
    public static final int dbFolderListView = R.id.dbFolderListView;
    public static final int dismissDialog = R.id.dismissDialog;

    /**
     * The edit ids, the text ids near the end of the first section and the row ids near the end of
     * the file form parallel sets over the same fields. Each member of each set is its own int, so
     * showing or hiding one field means addressing its row, edit or text id separately.
     */
    public static final int editName = R.id.editName;
    public static final int edit_query = R.id.edit_query;
    public static final int editGender = R.id.editGender;
    public static final int editHubby = R.id.editHubby;
    public static final int editBirthDate = R.id.editBirthDate;
    public static final int editAge = R.id.editAge;
    public static final int editShowAge = R.id.editShowAge;
    public static final int editDeathDate = R.id.editDeathDate;
    public static final int editMobile = R.id.editMobile;
    public static final int editAddress = R.id.editAddress;
    public static final int editWeddiDate = R.id.editWeddiDate;
    public static final int editNotes = R.id.editNotes;
    public static final int editMum = R.id.editMum;
    public static final int editDad = R.id.editDad;
    public static final int editWife = R.id.editWife;
    public static final int editSon = R.id.editSon;
    public static final int editDau = R.id.editDau;
    public static final int editBro = R.id.editBro;
    public static final int editSis = R.id.editSis;
    public static final int editContact = R.id.editContact;

    /**
     * exitYes, exitNo and exit_now are independent ids, so a layout that declares only some of
     * them yields null for the rest.
     */
    public static final int exitYes = R.id.exitYes;
    public static final int exitNo = R.id.exitNo;
    public static final int exit_now = R.id.exit_now;

    public static final int forContact = R.id.forContact;
    public static final int forContactName = R.id.forContactName;

    /**
     * RadioGroup.getCheckedRadioButtonId returns the id of the checked button, or -1 when none is
     * checked. Compare that result with radioMale or radioFemale further down, not with
     * genderRadioGroup, which is the group's own id. For example, an unchecked group returns -1,
     * which matches none of them.
     */
    public static final int genderRadioGroup = R.id.genderRadioGroup;
    public static final int genderHideView = R.id.genderHideView;

    public static final int gotIt = R.id.gotIt;
    public static final int thm_fab = R.id.thm_fab;
    public static final int image = R.id.image;
    public static final int pic_fab = R.id.pic_fab;

    public static final int hScrollView = R.id.hScrollView;

    public static final int info_member_selection = R.id.info_member_selection;
    public static final int save_member_selection = R.id.save_member_selection;

    public static final int ivStar = R.id.ivStar;
    public static final int ImageView_image = R.id.ImageView_image;

    /**
     * The digits in lin10 to lin80 (eight ids) are part of the names only. Nothing here makes
     * their int values consecutive or ordered, so lin30 cannot be computed from lin20 by
     * arithmetic. Code that walks the series must list each constant.
     */
    public static final int lin10 = R.id.lin10;
    public static final int lin20 = R.id.lin20;
    public static final int lin30 = R.id.lin30;
    public static final int lin40 = R.id.lin40;
    public static final int lin50 = R.id.lin50;
    public static final int lin60 = R.id.lin60;
    public static final int lin70 = R.id.lin70;
    public static final int lin80 = R.id.lin80;

    /**
     * Each of the M, R and L sets holds seven ids, from 2 to 8. As with the series above, the
     * suffix digit carries no value, so picking lin5R for level 5 needs an explicit table or
     * switch.
     */
    public static final int lin2M = R.id.lin2M;
    public static final int lin3M = R.id.lin3M;
    public static final int lin4M = R.id.lin4M;
    public static final int lin5M = R.id.lin5M;
    public static final int lin6M = R.id.lin6M;
    public static final int lin7M = R.id.lin7M;
    public static final int lin8M = R.id.lin8M;

    public static final int lin2R = R.id.lin2R;
    public static final int lin3R = R.id.lin3R;
    public static final int lin4R = R.id.lin4R;
    public static final int lin5R = R.id.lin5R;
    public static final int lin6R = R.id.lin6R;
    public static final int lin7R = R.id.lin7R;
    public static final int lin8R = R.id.lin8R;

    public static final int lin2L = R.id.lin2L;
    public static final int lin3L = R.id.lin3L;
    public static final int lin4L = R.id.lin4L;
    public static final int lin5L = R.id.lin5L;
    public static final int lin6L = R.id.lin6L;
    public static final int lin7L = R.id.lin7L;
    public static final int lin8L = R.id.lin8L;

    public static final int line_bottom = R.id.line_bottom;

    public static final int loadImage = R.id.loadImage;

    public static final int mainActivityNestedScrollView = R.id.mainActivityNestedScrollView;
    public static final int main_activity_toolbar = R.id.main_activity_toolbar;

    public static final int picViewContainer = R.id.picViewContainer;
    public static final int picContainer = R.id.picContainer;
    public static final int picTextContainer = R.id.picTextContainer;
    public static final int phoneInfo = R.id.phoneInfo;

    public static final int privacyPolicy = R.id.privacyPolicy;

    /**
     * These are menu item ids. They are matched against MenuItem.getItemId() in a menu callback
     * and are never passed to findViewById, since a menu item is not part of the view hierarchy.
     */
    public static final int crop_image_menu_crop = R.id.crop_image_menu_crop;

    public static final int crop_image_menu_flip = R.id.crop_image_menu_flip;

    public static final int crop_image_menu_flip_horizontally = R.id.crop_image_menu_flip_horizontally;

    public static final int crop_image_menu_flip_vertically = R.id.crop_image_menu_flip_vertically;

    public static final int crop_image_menu_rotate_left = R.id.crop_image_menu_rotate_left;

    public static final int crop_image_menu_rotate_right = R.id.crop_image_menu_rotate_right;

    /**
     * showHideDate and textShowHideDate are separate ids. Toggling the control and updating its
     * label are therefore lookups of two different views.
     */
    public static final int shareFamilyTreePdf = R.id.shareFamilyTreePdf;
    public static final int shareFamilyTreePic = R.id.shareFamilyTreePic;
    public static final int showHideDate = R.id.showHideDate;
    public static final int textShowHideDate = R.id.textShowHideDate;

    /**
     * progressBar and myProgressBar are distinct ids. A screen that shows one and hides the other
     * must reach each one through its own lookup.
     */
    public static final int progressBar = R.id.progressBar;
    public static final int myProgressBar = R.id.myProgressBar;

    public static final int rateLater = R.id.rateLater;
    public static final int rateNo = R.id.rateNo;
    public static final int rateNow = R.id.rateNow;

    /**
     * As with the gender group, compare getCheckedRadioButtonId() with radioAv1 to radioAv3. The
     * three digits are not indexes, so choice 2 must be mapped to radioAv2 explicitly.
     */
    public static final int radioAv1 = R.id.radioAv1;
    public static final int radioAv2 = R.id.radioAv2;
    public static final int radioAv3 = R.id.radioAv3;

    public static final int recyclerView = R.id.recyclerView;
    public static final int recyclerViewContainer = R.id.recyclerViewContainer;
    public static final int res1 = R.id.res1;
    public static final int res2 = R.id.res2;
    public static final int res3 = R.id.res3;
    public static final int res4 = R.id.res4;
    public static final int res5 = R.id.res5;


    public static final int rotateImageRight = R.id.rotateImageRight;

    public static final int save = R.id.save;

    public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
    public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
    public static final int scrollView = R.id.scrollView;

    public static final int noSelectionText = R.id.noSelectionText;

    /**
     * Generic ids such as title, text and toolbar can be declared in many layouts. findViewById
     * returns a matching view from the hierarchy it is called on, so when two included layouts
     * both use title, call it on the specific container to get the intended one.
     */
    public static final int root = R.id.root;
    public static final int title = R.id.title;
    public static final int toolbar = R.id.toolbar;
    public static final int activityToolBar = R.id.activityToolBar;
    public static final int text = R.id.text;
    public static final int message = R.id.message;
    public static final int msgTitle = R.id.msgTitle;
    public static final int msgWarning = R.id.msgWarning;
    public static final int msgBody = R.id.msgBody;

    public static final int line1 = R.id.line1;
    public static final int line3 = R.id.line3;

    public static final int likeYes = R.id.likeYes;
    public static final int likeNo = R.id.likeNo;

    /**
     * The three sku ids label parts of one item view. Each must be looked up within that item's
     * own view, not from the activity, or repeated items resolve to the wrong row.
     */
    public static final int sku_title = R.id.sku_title;
    public static final int sku_description = R.id.sku_description;
    public static final int sku_price = R.id.sku_price;

    public static final int telCall = R.id.telCall;

    public static final int textName = R.id.textName;
    public static final int textGentle = R.id.textGentle;
    public static final int textAge = R.id.textAge;
    public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
    public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
    public static final int detail_capital = R.id.detail_capital;
    public static final int textMobile = R.id.textMobile;
    public static final int textAddress = R.id.textAddress;
    public static final int textBirthDate = R.id.textBirthDate;
    public static final int textStart = R.id.textStart;
    public static final int textDeathDate = R.id.textDeathDate;
    public static final int textDaughter = R.id.textDaughter;
    public static final int textDad = R.id.textDad;
    public static final int textMum = R.id.textMum;
    public static final int textWife = R.id.textWife;
    public static final int textSon = R.id.textSon;
    public static final int textDau = R.id.textDau;
    public static final int textBro = R.id.textBro;
    public static final int textSis = R.id.textSis;
    public static final int textHubby = R.id.textHubby;
    public static final int textShowAge = R.id.textShowAge;
    public static final int textNotes = R.id.textNotes;

    /**
     * upTo2 to upTo8 are seven ids whose digits carry no value. Code that turns a choice into a
     * number must map upTo5 to 5 itself.
     */
    public static final int upTo2 = R.id.upTo2;
    public static final int upTo3 = R.id.upTo3;
    public static final int upTo4 = R.id.upTo4;
    public static final int upTo5 = R.id.upTo5;
    public static final int upTo6 = R.id.upTo6;
    public static final int upTo7 = R.id.upTo7;
    public static final int upTo8 = R.id.upTo8;

    /**
     * The view_contact ids and the add_contact ids further down belong to separate layouts. The
     * edit and delete Fab ids are not interchangeable with addContactFab or any other Fab id
     * above.
     */
    public static final int view_contact_root = R.id.view_contact_root;
    public static final int view_contact_toolbar = R.id.view_contact_toolbar;
    public static final int view_contact_edit_fab = R.id.view_contact_edit_fab;
    public static final int view_contact_delete_fab = R.id.view_contact_delete_fab;

    /**
     * These are resource ids, not KeyEvent meta-state bit masks. Testing getMetaState() against
     * them with a bitwise and gives meaningless results; the KeyEvent META constants serve that
     * purpose.
     */
    public static final int FUNCTION = R.id.FUNCTION;
    public static final int ALT = R.id.ALT;
    public static final int SHIFT = R.id.SHIFT;
    public static final int CTRL = R.id.CTRL;
    public static final int META = R.id.META;
    public static final int SYM = R.id.SYM;

    public static final int goldenStar = R.id.goldenStar;

    /**
     * familyUnitOption and familyTreeOption are different ids. A menu or click handler that serves
     * both needs a branch for each.
     */
    public static final int familyUnitAddFab = R.id.familyUnitAddFab;
    public static final int familyUnitFab = R.id.familyUnitFab;
    public static final int familyUnitHelp = R.id.familyUnitHelp;
    public static final int familyUnitOption = R.id.familyUnitOption;
    public static final int familyTreeOption = R.id.familyTreeOption;
    public static final int familyTreeContainer = R.id.familyTreeContainer;
    public static final int familyTreeFlame = R.id.familyTreeFlame;

    /**
     * Like the others, these fields only copy ints. selected and dayLeft are looked up by value,
     * and a layout that lacks them yields null.
     */
    public static final int familyUnitWaterMarkContainer = R.id.familyUnitWaterMarkContainer;
    public static final int selected = R.id.selected;
    public static final int appLicence = R.id.appLicence;
    public static final int likeAppBG = R.id.likeAppBG;
    public static final int avatarSetting = R.id.avatarSetting;
    public static final int dayLeft = R.id.dayLeft;

    public static final int cancel_action = R.id.cancel_action;
    public static final int headerPicContainer = R.id.headerPicContainer;

    /**
     * childrenLabel and parentsLabel, and the container ids beside them, are each unique ints.
     * Code that builds a tree view by inflating the same item layout repeatedly finds these ids
     * once per inflated copy, so it must search within each copy.
     */
    public static final int childrenLabel = R.id.childrenLabel;
    public static final int parentsLabel = R.id.parentsLabel;
    public static final int familyToRight = R.id.familyToRight;
    public static final int children_root = R.id.children_root;
    public static final int parent_matrix = R.id.parent_matrix;
    public static final int familytree_container = R.id.familytree_container;
    public static final int familytree_item = R.id.familytree_item;
    public static final int relationshipFlag = R.id.relationshipFlag;
    public static final int add_edit_contact_app_bar = R.id.add_edit_contact_app_bar;
    public static final int view_contact_app_bar = R.id.view_contact_app_bar;
    public static final int add_contact_toolbar_layout = R.id.add_contact_toolbar_layout;
    public static final int view_contact_toolbar_layout = R.id.view_contact_toolbar_layout;
    public static final int ghost_view = R.id.ghost_view;
    public static final int familyUnitRoot = R.id.familyUnitRoot;
    public static final int familyUnitNote = R.id.familyUnitNote;
    public static final int familyUnitTitle = R.id.familyUnitTitle;
    public static final int familyUnitWaterMark = R.id.familyUnitWaterMark;


    /**
     * textFavorite is separate from cbxFavorite and favoriteContainer above. Changing the checkbox
     * does not update this text unless code does so explicitly.
     */
    public static final int textFavorite = R.id.textFavorite;
    public static final int textDoYouRate = R.id.textDoYouRate;

    public static final int appBarLayout = R.id.appBarLayout;

    /**
     * Java field names may start with a capital letter, so CropProgressBar and CropOverlayView
     * copy their resource names exactly. The name only has to match R.id.
     */
    public static final int CropProgressBar = R.id.CropProgressBar;
    /**
     * The accessibility custom action ids run from 0 to 31, thirty-two in all. No array holds them
     * here, so code that needs them by index must list each one, and index 32 has no constant.
     */
    public static final int accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;
    public static final int accessibility_custom_action_0 = R.id.accessibility_custom_action_0;
    public static final int accessibility_custom_action_1 = R.id.accessibility_custom_action_1;
    public static final int accessibility_custom_action_2 = R.id.accessibility_custom_action_2;
    public static final int accessibility_custom_action_3 = R.id.accessibility_custom_action_3;
    public static final int accessibility_custom_action_4 = R.id.accessibility_custom_action_4;
    public static final int accessibility_custom_action_5 = R.id.accessibility_custom_action_5;
    public static final int accessibility_custom_action_6 = R.id.accessibility_custom_action_6;
    public static final int accessibility_custom_action_7 = R.id.accessibility_custom_action_7;
    public static final int accessibility_custom_action_8 = R.id.accessibility_custom_action_8;
    public static final int accessibility_custom_action_9 = R.id.accessibility_custom_action_9;
    public static final int accessibility_custom_action_10 = R.id.accessibility_custom_action_10;
    public static final int accessibility_custom_action_11 = R.id.accessibility_custom_action_11;
    public static final int accessibility_custom_action_12 = R.id.accessibility_custom_action_12;
    public static final int accessibility_custom_action_13 = R.id.accessibility_custom_action_13;
    public static final int accessibility_custom_action_14 = R.id.accessibility_custom_action_14;
    public static final int accessibility_custom_action_15 = R.id.accessibility_custom_action_15;
    public static final int accessibility_custom_action_16 = R.id.accessibility_custom_action_16;
    public static final int accessibility_custom_action_17 = R.id.accessibility_custom_action_17;
    public static final int accessibility_custom_action_18 = R.id.accessibility_custom_action_18;
    public static final int accessibility_custom_action_19 = R.id.accessibility_custom_action_19;
    public static final int accessibility_custom_action_20 = R.id.accessibility_custom_action_20;
    public static final int accessibility_custom_action_21 = R.id.accessibility_custom_action_21;
    public static final int accessibility_custom_action_22 = R.id.accessibility_custom_action_22;
    public static final int accessibility_custom_action_23 = R.id.accessibility_custom_action_23;
    public static final int accessibility_custom_action_24 = R.id.accessibility_custom_action_24;
    public static final int accessibility_custom_action_25 = R.id.accessibility_custom_action_25;
    public static final int accessibility_custom_action_26 = R.id.accessibility_custom_action_26;
    public static final int accessibility_custom_action_27 = R.id.accessibility_custom_action_27;
    public static final int accessibility_custom_action_28 = R.id.accessibility_custom_action_28;
    public static final int accessibility_custom_action_29 = R.id.accessibility_custom_action_29;
    public static final int accessibility_custom_action_30 = R.id.accessibility_custom_action_30;
    public static final int accessibility_custom_action_31 = R.id.accessibility_custom_action_31;
    /**
     * These action bar and menu names also resolve through this app's R.id. Copying them here
     * gives no access to views inside a hierarchy that a particular activity or dialog has not
     * inflated.
     */
    public static final int action0 = R.id.action0;
    public static final int action_bar = R.id.action_bar;
    public static final int action_bar_activity_content = R.id.action_bar_activity_content;
    public static final int action_bar_container = R.id.action_bar_container;
    public static final int action_bar_root = R.id.action_bar_root;
    public static final int action_bar_spinner = R.id.action_bar_spinner;
    public static final int action_bar_subtitle = R.id.action_bar_subtitle;
    public static final int action_bar_title = R.id.action_bar_title;
    public static final int action_container = R.id.action_container;
    public static final int action_context_bar = R.id.action_context_bar;
    public static final int action_divider = R.id.action_divider;
    public static final int action_image = R.id.action_image;
    public static final int action_menu_divider = R.id.action_menu_divider;
    public static final int action_menu_presenter = R.id.action_menu_presenter;
    public static final int action_mode_bar = R.id.action_mode_bar;
    public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
    public static final int action_mode_close_button = R.id.action_mode_close_button;
    public static final int action_text = R.id.action_text;
    public static final int actions = R.id.actions;
    public static final int activityRoot = R.id.activityRoot;
    public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
    public static final int addContact = R.id.addContact;
    /**
     * Names such as all, always, center, fill, gone and wrap_content can appear in R.id as
     * attribute enum or flag values. An id is the same kind of int whether it names a view or such
     * a value, and findViewById with it returns null unless a view carries it.
     */
    public static final int all = R.id.all;
    public static final int always = R.id.always;
    public static final int anniType = R.id.anniType;
    public static final int async = R.id.async;
    public static final int auto = R.id.auto;
    public static final int barrier = R.id.barrier;
    public static final int beginning = R.id.beginning;
    public static final int blocking = R.id.blocking;
    public static final int bottom = R.id.bottom;
    public static final int browser_actions_header_text = R.id.browser_actions_header_text;
    public static final int browser_actions_menu_item_icon = R.id.browser_actions_menu_item_icon;
    public static final int browser_actions_menu_item_text = R.id.browser_actions_menu_item_text;
    public static final int center = R.id.center;
    public static final int center_horizontal = R.id.center_horizontal;
    public static final int center_vertical = R.id.center_vertical;
    public static final int chains = R.id.chains;
    public static final int checkbox = R.id.checkbox;
    public static final int checked = R.id.checked;
    public static final int chronometer = R.id.chronometer;
    public static final int clip_horizontal = R.id.clip_horizontal;
    public static final int clip_vertical = R.id.clip_vertical;
    public static final int collapseActionView = R.id.collapseActionView;
    public static final int collapsingToolbarLayout = R.id.collapsingToolbarLayout;
    public static final int container = R.id.container;
    public static final int content = R.id.content;
    public static final int decor_content_parent = R.id.decor_content_parent;
    public static final int default_activity_button = R.id.default_activity_button;
    public static final int design_bottom_sheet = R.id.design_bottom_sheet;
    public static final int design_menu_item_action_area = R.id.design_menu_item_action_area;
    public static final int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
    public static final int design_menu_item_text = R.id.design_menu_item_text;
    public static final int design_navigation_view = R.id.design_navigation_view;
    public static final int dialog_button = R.id.dialog_button;
    public static final int dimensions = R.id.dimensions;
    public static final int direct = R.id.direct;
    public static final int end = R.id.end;
    public static final int end_padder = R.id.end_padder;
    public static final int enterAlways = R.id.enterAlways;
    public static final int enterAlwaysCollapsed = R.id.enterAlwaysCollapsed;
    public static final int exitUntilCollapsed = R.id.exitUntilCollapsed;
    public static final int exit_image = R.id.exit_image;
    public static final int expand_activities_button = R.id.expand_activities_button;
    public static final int expanded_menu = R.id.expanded_menu;
    public static final int familyTreeBtn = R.id.familyTreeBtn;
    public static final int family_unit_layout = R.id.family_unit_layout;
    public static final int fill = R.id.fill;
    public static final int fill_horizontal = R.id.fill_horizontal;
    public static final int fill_vertical = R.id.fill_vertical;
    public static final int filled = R.id.filled;
    public static final int fitCenter = R.id.fitCenter;
    public static final int fixed = R.id.fixed;
    public static final int folderName = R.id.folderName;
    public static final int folderType = R.id.folderType;
    public static final int forever = R.id.forever;
    public static final int gone = R.id.gone;
    public static final int group_divider = R.id.group_divider;
    public static final int groups = R.id.groups;
    public static final int guideline = R.id.guideline;
    public static final int header_layout = R.id.header_layout;
    public static final int helpText = R.id.helpText;
    public static final int home = R.id.home;
    public static final int homeAsUp = R.id.homeAsUp;
    public static final int icon = R.id.icon;
    public static final int icon_group = R.id.icon_group;
    public static final int ifRoom = R.id.ifRoom;
    public static final int imageView = R.id.imageView;
    public static final int info = R.id.info;
    public static final int info2 = R.id.info2;
    public static final int invisible = R.id.invisible;
    public static final int italic = R.id.italic;
    /**
     * item_touch_helper_previous_elevation and the save ids further down are named like view-tag
     * keys. Any int used as a key for View.setTag(int, Object) must be a resource id, which these
     * values are.
     */
    public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
    public static final int labeled = R.id.labeled;
    public static final int largeLabel = R.id.largeLabel;
    public static final int left = R.id.left;
    public static final int listMode = R.id.listMode;
    public static final int list_item = R.id.list_item;
    public static final int longShortView = R.id.longShortView;
    public static final int masked = R.id.masked;
    public static final int media_actions = R.id.media_actions;
    public static final int middle = R.id.middle;
    public static final int mini = R.id.mini;
    public static final int msgContainer = R.id.msgContainer;
    public static final int mtrl_child_content_container = R.id.mtrl_child_content_container;
    public static final int mtrl_internal_children_alpha_tag = R.id.mtrl_internal_children_alpha_tag;
    public static final int multiply = R.id.multiply;
    public static final int navigation_header_container = R.id.navigation_header_container;
    public static final int nestedScrollView = R.id.nestedScrollView;
    public static final int never = R.id.never;
    public static final int none = R.id.none;
    public static final int normal = R.id.normal;
    public static final int notesCharacterQty = R.id.notesCharacterQty;
    public static final int notification_background = R.id.notification_background;
    public static final int notification_main_column = R.id.notification_main_column;
    public static final int notification_main_column_container = R.id.notification_main_column_container;
    public static final int off = R.id.off;
    public static final int on = R.id.on;
    public static final int onTouch = R.id.onTouch;
    public static final int other_data_view = R.id.other_data_view;
    public static final int outline = R.id.outline;
    public static final int oval = R.id.oval;
    public static final int packed = R.id.packed;
    public static final int parallax = R.id.parallax;
    public static final int parent = R.id.parent;
    public static final int parentPanel = R.id.parentPanel;
    public static final int percent = R.id.percent;
    public static final int pin = R.id.pin;
    public static final int progress_circular = R.id.progress_circular;
    public static final int progress_horizontal = R.id.progress_horizontal;
    public static final int radio = R.id.radio;
    public static final int radioComplete = R.id.radioComplete;
    public static final int radioFemale = R.id.radioFemale;
    public static final int radioIncremental = R.id.radioIncremental;
    public static final int radioMale = R.id.radioMale;
    public static final int rectangle = R.id.rectangle;
    public static final int right = R.id.right;
    public static final int right_icon = R.id.right_icon;
    public static final int right_side = R.id.right_side;
    /**
     * The row ids group each field's label and value. Hiding a row id's view hides everything
     * inside it, while hiding only the text or edit id leaves the rest of the row visible.
     */
    public static final int rowAddress = R.id.rowAddress;
    public static final int rowAge = R.id.rowAge;
    public static final int rowBirthDate = R.id.rowBirthDate;
    public static final int rowBro = R.id.rowBro;
    public static final int rowDad = R.id.rowDad;
    public static final int rowDau = R.id.rowDau;
    public static final int rowDeathDate = R.id.rowDeathDate;
    public static final int rowHubby = R.id.rowHubby;
    public static final int rowMobile = R.id.rowMobile;
    public static final int rowMum = R.id.rowMum;
    public static final int rowShowAge = R.id.rowShowAge;
    public static final int rowSis = R.id.rowSis;
    public static final int rowSon = R.id.rowSon;
    public static final int rowWeddiDate = R.id.rowWeddiDate;
    public static final int rowWife = R.id.rowWife;
    /**
     * View.setTag(int, Object) rejects keys that are not application resource ids, so the R.id
     * values copied here satisfy it where arbitrary literals would throw IllegalArgumentException.
     * The same holds for the tag ids below.
     */
    public static final int save_image_matrix = R.id.save_image_matrix;
    public static final int save_non_transition_alpha = R.id.save_non_transition_alpha;
    public static final int save_scale_type = R.id.save_scale_type;
    public static final int screen = R.id.screen;
    public static final int scroll = R.id.scroll;
    public static final int scrollable = R.id.scrollable;
    public static final int search_badge = R.id.search_badge;
    public static final int search_bar = R.id.search_bar;
    public static final int search_button = R.id.search_button;
    public static final int search_close_btn = R.id.search_close_btn;
    public static final int search_contact = R.id.search_contact;
    public static final int search_edit_frame = R.id.search_edit_frame;
    public static final int search_go_btn = R.id.search_go_btn;
    public static final int search_mag_icon = R.id.search_mag_icon;
    public static final int search_plate = R.id.search_plate;
    public static final int search_src_text = R.id.search_src_text;
    public static final int search_voice_btn = R.id.search_voice_btn;
    public static final int select_dialog_listview = R.id.select_dialog_listview;
    public static final int selectedIcon = R.id.selectedIcon;
    public static final int shortcut = R.id.shortcut;
    public static final int showCustom = R.id.showCustom;
    public static final int showHome = R.id.showHome;
    public static final int showTitle = R.id.showTitle;
    public static final int smallLabel = R.id.smallLabel;
    public static final int snackbar_action = R.id.snackbar_action;
    public static final int snackbar_text = R.id.snackbar_text;
    public static final int snap = R.id.snap;
    public static final int snapMargins = R.id.snapMargins;
    public static final int spacer = R.id.spacer;
    public static final int split_action_bar = R.id.split_action_bar;
    public static final int spread = R.id.spread;
    public static final int spread_inside = R.id.spread_inside;
    public static final int src_atop = R.id.src_atop;
    public static final int src_in = R.id.src_in;
    public static final int src_over = R.id.src_over;
    public static final int standard = R.id.standard;
    public static final int start = R.id.start;
    public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
    public static final int stretch = R.id.stretch;
    public static final int submenuarrow = R.id.submenuarrow;
    public static final int submit_area = R.id.submit_area;
    public static final int tabMode = R.id.tabMode;
    /**
     * Values stored under these tag keys live on the view itself. A different key finds nothing,
     * and getTag(int) returns null for a key that was never set.
     */
    public static final int tag_accessibility_actions = R.id.tag_accessibility_actions;
    public static final int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;
    public static final int tag_accessibility_heading = R.id.tag_accessibility_heading;
    public static final int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;
    public static final int tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;
    public static final int tag_transition_group = R.id.tag_transition_group;
    public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
    public static final int text2 = R.id.text2;
    public static final int textView3 = R.id.textView3;
    public static final int textView7 = R.id.textView7;
    public static final int textWeddiDate = R.id.textWeddiDate;
    public static final int text_input_password_toggle = R.id.text_input_password_toggle;
    public static final int textinput_counter = R.id.textinput_counter;
    public static final int textinput_error = R.id.textinput_error;
    public static final int textinput_helper_text = R.id.textinput_helper_text;
    public static final int thumbnail = R.id.thumbnail;
    public static final int time = R.id.time;
    public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
    public static final int title_template = R.id.title_template;
    public static final int top = R.id.top;
    public static final int topPanel = R.id.topPanel;
    public static final int touch_outside = R.id.touch_outside;
    /**
     * The transition ids are ordinary R.id ints as well. Keeping or dropping a name here has no
     * effect on any transition behavior, which depends only on what code reads or writes under
     * those ids.
     */
    public static final int transition_current_scene = R.id.transition_current_scene;
    public static final int transition_layout_save = R.id.transition_layout_save;
    public static final int transition_position = R.id.transition_position;
    public static final int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;
    public static final int transition_transform = R.id.transition_transform;
    /**
     * tvDbFolderName is distinct from dbFolderNameContainer and folderName. Setting text on the
     * folder name requires the exact id that the item layout gives its text view.
     */
    public static final int tvDbFolderName = R.id.tvDbFolderName;
    public static final int unchecked = R.id.unchecked;
    public static final int uniform = R.id.uniform;
    public static final int unlabeled = R.id.unlabeled;
    public static final int up = R.id.up;
    public static final int useLogo = R.id.useLogo;
    public static final int view_offset_helper = R.id.view_offset_helper;
    public static final int visible = R.id.visible;
    /**
     * The last ids follow the same rule as all the others: each copies one R.id value once.
     * welcomeContainer, whatsApp and yesNoContainer resolve to views only in layouts that declare
     * them.
     */
    public static final int welcomeContainer = R.id.welcomeContainer;
    public static final int whatsApp = R.id.whatsApp;
    public static final int withText = R.id.withText;
    public static final int wrap = R.id.wrap;
    public static final int wrap_content = R.id.wrap_content;
    public static final int yesNoContainer = R.id.yesNoContainer;

}
