/*
 * Runs a session against the local AppServer, which also serves HTTP files for images and links,
 * and opens a screen by tapping through button texts. Each control is then worked as a user would
 * work it. post() runs an action, waits until the activity shows a new screen object, and returns
 * the first post the server received after the action began, so every check reads the event and
 * control state as the server got them. event() and state() pull fields out of that post's XML
 * with regular expressions. show() and touch() draw the window and send raw touches for the
 * classic grid, which hit-tests only what it has drawn.
 */
package e.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;

import appserver.AppServer;
import e.client.com.ConnectionInfo;
import e.client.com.ServerInfo;
import e.client.common.IScreen;
import e.client.g2.controls.G2MenuForm;
import e.client.g2.views.ClassicGridDataView;
import e.client.g2.views.ClassicGridScrollView;
import e.client.util.Util;
import idp.SignInProvider;

/**
 * The screen controls in a session with the stand-in server: the screens under "Controls" in
 * stubs/appserver/screens, driven as a user does; each post is checked as the server got it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenControlsTest {
    private AppServer server;
    /**
     * Set by open() at the start of each test and used by post, view and show.
     */
    private EClientActivity activity;

    @Before
    public void startServer() throws IOException {
        server = new AppServer(0, new File("stubs/appserver/screens"));
        // A second server on a free port serves the files that image controls fetch, and the page
        // the Link form opens.
        server.serveHttp(0, new File("stubs/appserver/http"));
    }

    @After
    public void stopServer() throws IOException {
        server.close();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void textBoxesPostTheirTextAndEnterPosts() {
        // The test runs with the de-DE qualifier so that the decimal separator is a comma.
        open("Controls", "Input");
        EditText quantity = view("txtQty");
        // The server's 3.5 shows with the device's separator, and typing goes on from there.
        assertEquals("3,5", quantity.getText().toString());
        quantity.requestFocus();
        // Puts the cursor at the end so the typed 0 follows "3,5" and gives "3,50".
        quantity.setSelection(quantity.length());
        type(quantity, KeyEvent.KEYCODE_0);
        assertEquals("3,50", quantity.getText().toString());
        ((EditText) view("txtPassword")).setText("geheim");
        EditText text = view("txtText");
        text.setText("hello");

        // Done on txtText posts an enter event carrying its text, and the post also holds every
        // box's text, the quantity as shown with its comma.
        String post = post(() -> text.onEditorAction(EditorInfo.IME_ACTION_DONE));
        assertEquals("txtText enter hello", event(post));
        assertEquals("hello", state(post, "txtText", "txt"));
        assertEquals("geheim", state(post, "txtPassword", "txt"));
        assertEquals("3,50", state(post, "txtQty", "txt"));
    }

    @Test
    public void checkBoxDropDownAndDatePickerPostChange() {
        open("Controls", "Input");
        // The click posts a change, and the box's state in the post is "1".
        String post = post(() -> ((CheckBox) view("chkUrgent")).performClick());
        assertEquals("chkUrgent change 1", event(post));
        assertEquals("1", state(post, "chkUrgent", "chk"));

        // Spinner position 2 posts selr 1, so the posted value is not the spinner position itself.
        post = post(() -> ((Spinner) view("ddStore")).setSelection(2));
        assertEquals("ddStore change ", event(post));
        assertEquals("1", state(post, "ddStore", "selr"));

        EditText date = view("dtDelivery");
        assertEquals("2024-01-05", date.getText().toString());
        // The neutral button clears the date; this is not wrapped in post(), and only the emptied
        // field is checked.
        date.performClick();
        datePicker().getButton(DatePickerDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", date.getText().toString());
        date.performClick();
        DatePickerDialog dialog = datePicker();
        // DatePicker months are zero-based, so month 2 is March: shown as 2024-03-14 and posted
        // without separators as 20240314.
        dialog.updateDate(2024, 2, 14);
        post = post(() -> dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick());
        assertEquals("2024-03-14", date.getText().toString());
        assertEquals("dtDelivery change 20240314", event(post));
        assertEquals("20240314", state(post, "dtDelivery", "txt"));
    }

    @Test
    public void buttonsStateCommandsAndMenuItemsPostDubbleclick() {
        open("Controls", "Buttons");
        // "dubbleclick" is the event type the server receives, spelled this way.
        assertEquals("btnSave dubbleclick ", event(post(() -> AppRun.tap(activity, "Save"))));
        assertEquals("btnBox dubbleclick ", event(post(() -> view("btnBox").performClick())));
        // The state commands are in the button bar, the menu items in the action bar's menu.
        assertEquals("cmdNext dubbleclick ", event(post(() -> AppRun.tap(activity, "Next"))));
        // The menu holds Help and then About, so index 1 is About and posts mnuAbout.
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Help", menu.getItem(0).getTitle());
        assertEquals("About", menu.getItem(1).getTitle());
        assertEquals("mnuAbout dubbleclick ", event(post(() -> activity.onOptionsItemSelected(menu.getItem(1)))));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuButtonsPostTheirNameAndTheOldMainMenuIsAButtonGrid() throws Exception {
        open("Controls", "Menus");
        // The margin that goes with this small screen's diagonal leaves room for the three buttons in one row.
        show();
        GridLayout buttons = AppRun.find(view("mnuMain"), GridLayout.class);
        // Equal tops for the first and third buttons mean all three fit in one row.
        assertEquals(buttons.getChildAt(0).getTop(), buttons.getChildAt(2).getTop());
        // The post names the menu control as its source and carries the tapped item's name as its
        // text.
        assertEquals("mnuMain dubbleclick mnuStock", event(post(() -> AppRun.tap(activity, "Stock"))));

        // A server older than 4.5 gets its main menu (StateMainMenu) as a plain grid of buttons.
        ServerInfo old = new ServerInfo(new ByteArrayInputStream(
                "<serverInformation><version>4.0.0.0</version><reconnectionId>R</reconnectionId></serverInformation>".getBytes()));
        // The screen file is parsed straight from disk and loaded as the older server would send
        // it, bypassing a post.
        Document menu = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("stubs/appserver/screens/ctlMainMenu.xml"));
        activity._clientLayout.getLayout().loadScreen(old, menu);
        // G2MenuForm is the button-grid form that older servers get for their main menu.
        AppRun.waitFor("the main menu", () -> activity._clientLayout.getLayout().getScreen() instanceof G2MenuForm);
        assertEquals("ctlInput dubbleclick ", event(post(() -> AppRun.tap(activity, "Input"))));
    }

    @Test
    public void listGridDrawsStyledRowsAndPostsTapsEditsAndItsScroll() {
        open("Controls", "List grid");
        ViewGroup grid = view("grdItems");
        ListView list = AppRun.find(grid, ListView.class);
        // Child 1 is the row showing "Nut"; its red text and pink background come from the
        // server's row style.
        TextView nut = (TextView) AppRun.find(list.getChildAt(1), "Nut");
        assertEquals(Color.rgb(160, 0, 0), nut.getCurrentTextColor());
        // getCurrent gives the drawable for the row's present state, which must be a ColorDrawable
        // here.
        assertEquals(Color.rgb(255, 220, 220), ((ColorDrawable) list.getChildAt(1).getBackground().getCurrent()).getColor());

        list.scrollListBy(300);
        // Idling lays the list out again after the scroll, so child positions match what is shown.
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter position of child 1; rows are posted 1-based, e.g. first visible 4 gives
        // position 5 and "click 6".
        int position = list.getFirstVisiblePosition() + 1;
        View row = list.getChildAt(1);
        String post = post(() -> list.performItemClick(row, position, position));
        assertEquals("grdItems click " + (position + 1), event(post));
        assertEquals(String.valueOf(position + 1), state(post, "grdItems", "selr"));
        // The post also carries the list's scroll offset, which is above 0 after the 300-pixel
        // scroll.
        assertTrue(Integer.parseInt(state(post, "grdItems", "scrolly")) > 0);

        // A long press opens the row editor; OK posts the edited columns.
        ListView shown = AppRun.find(view("grdItems"), ListView.class);
        shown.getOnItemLongClickListener().onItemLongClick(shown, shown.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The row editor is a DialogFragment added under the tag "dialog".
        Dialog editor = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        AppRun.find(editor.findViewById(R.id.g2_grid_row_edit_layout), EditText.class).setText("4");
        post = post(() -> editor.findViewById(R.id.g2_grid_row_edit_ok_button).performClick());
        assertEquals("grdItems multiEdit null", event(post));
        assertEquals("4", state(post, "grdItems", "editCol_qty"));
    }

    @Test
    public void listGridFiltersNarrowTheRowsAndTheSortMenuPosts() {
        open("Controls", "List grid");
        ViewGroup grid = view("grdItems");
        ListView list = AppRun.find(grid, ListView.class);
        ((EditText) grid.findViewById(R.id.global_filter)).setText("bo");
        // Typing "bo" into the global filter leaves exactly one row.
        AppRun.waitFor("the global filter", () -> list.getCount() == 1);
        // A keyboard action other than Done comes without a key event and is left to the keyboard.
        ((EditText) grid.findViewById(R.id.global_filter)).onEditorAction(EditorInfo.IME_ACTION_GO);
        ((EditText) grid.findViewById(R.id.global_filter)).setText("");
        grid.findViewById(R.id.filter_button).performClick();
        // Picks the popup item with id 3; the nvtValue box it brings up then takes the Place
        // filter value.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(3, 0);
        ((EditText) grid.findViewById(R.id.nvtValue)).setText("A-1");
        AppRun.waitFor("the Place filter", () -> list.getCount() == 9);

        grid.findViewById(R.id.sort_button).performClick();
        // Sort item id 2 posts a columnclick on qty, and the post also carries the Place filter,
        // "A-1".
        String post = post(() -> ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0));
        assertEquals("grdItems columnclick qty", event(post));
        assertEquals("A-1", state(post, "grdItems", "placefilter"));
    }

    @Test
    public void classicGridTogglesCheckBoxesAndPostsTapsAndEditsWhereItIsScrolled() {
        open("Controls", "Classic grid");
        ViewGroup grid = view("grdStock");
        ClassicGridDataView data = AppRun.find(grid, ClassicGridDataView.class);
        // The row height, taking the rows as equal in height: e.g. 10 rows in 400 pixels give 40.
        int line = data.getMeasuredHeight() / data.getRows().size();
        show();
        // x 5 at half a line high hits the first row's check box; toggling it sets IsSelected on
        // row index 1.
        touch(data, 5, line / 2, 0);
        assertTrue("the check box of the first row", data.getRows().get(1).IsSelected);

        // Scrolls by five lines; show() then redraws so that the grid hit-tests the rows now in
        // view.
        AppRun.find(grid, ClassicGridScrollView.class).scrollTo(0, 5 * line);
        show();
        // y is in the data view's own coordinates: the middle of its sixth line, which posts row
        // 6.
        String post = post(() -> touch(data, 60, 5 * line + line / 2, 0));
        assertEquals("grdStock click 6", event(post));
        assertEquals("6", state(post, "grdStock", "selr"));

        ViewGroup shown = view("grdStock");
        ClassicGridDataView rows = AppRun.find(shown, ClassicGridDataView.class);
        show();
        // Held longer than the long-press timeout on the second line, which opens the row editor
        // for row 2, posted as selr 2.
        touch(rows, 60, line + line / 2, ViewConfiguration.getLongPressTimeout() + 100);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog editor = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        AppRun.find(editor.findViewById(R.id.g2_grid_row_edit_layout), EditText.class).setText("4");
        post = post(() -> editor.findViewById(R.id.g2_grid_row_edit_ok_button).performClick());
        assertEquals("grdStock multiEdit null", event(post));
        assertEquals("2", state(post, "grdStock", "selr"));
        assertEquals("4", state(post, "grdStock", "editCol_qty"));
    }

    @Test
    public void imagesShowBundledDrawablesAndOneFetchedOverHttp() {
        open("Controls", "Images");
        // The bundled drawable is 48 pixels wide.
        assertEquals(48, ((BitmapDrawable) ((ImageView) view("imgBox")).getDrawable()).getBitmap().getWidth());
        // Index 1 of the compound drawables is the one above the button's text.
        assertNotNull(((Button) view("btnStar")).getCompoundDrawables()[1]);
        ImageView remote = view("imgRemote");
        AppRun.waitFor("the remote image", () -> remote.getDrawable() != null);
        // The fetched image is 120 pixels wide, matching the w=120 the client asked for in its
        // single GET.
        assertEquals(120, ((BitmapDrawable) remote.getDrawable()).getBitmap().getWidth());
        assertEquals("[GET /photo.png?w=120&h=80]", server.httpRequests().toString());
    }

    @Test
    public void aRemoteImageOnAnUntrustedHttpsServerIsFetchedOnlyWhereTheSystemAcceptsAnyCertificate() throws Exception {
        SignInProvider untrusted = new SignInProvider(0, "x2", 60);
        try {
            String photo = untrusted.getIssuer() + "/photo.png";
            // With the last argument 0 the download gives null and no request reaches the HTTPS
            // server.
            assertNull(Util.downloadImage(photo, null, new ConnectionInfo("127.0.0.1", server.getPort(), true, 0)));
            assertEquals("[]", untrusted.requests().toString());
            // With 1 the same download does reach that server, which records a GET for /photo.png.
            Util.downloadImage(photo, null, new ConnectionInfo("127.0.0.1", server.getPort(), true, 1));
            assertEquals("[GET /photo.png]", untrusted.requests().toString());
        } finally {
            // Closed in finally so that a failed assertion still frees the server.
            untrusted.close();
        }
    }

    @Test
    public void formsOpenTheirLinkPlayTheirSoundAndShowTheirSplash() {
        open("Controls", "Link");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link opens as a VIEW intent to manual.html on the local HTTP server, on whatever
        // port it took.
        assertTrue(view.getDataString().matches("http://127\\.0\\.0\\.1:\\d+/manual\\.html"));

        AppRun.tap(activity, "Back");
        AppRun.tap(activity, "Sound");
        // Reflection reaches the helper's sound player and then its SoundPool, so the shadow can
        // report which resources were played.
        Object player = ReflectionHelpers.getField(activity._clientLayout.getLayout().getHelper(), "_soundPoolPlayer");
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(player, "_soundPool"));
        assertTrue(sounds.wasResourcePlayed(R.raw.success));
        View splash = ShadowToast.getLatestToast().getView();
        // The splash is a toast whose view is an ImageView showing a 96-pixel-wide bitmap.
        assertEquals(96, ((BitmapDrawable) ((ImageView) splash).getDrawable()).getBitmap().getWidth());
        AppRun.tap(activity, "Failure sound");
        assertTrue(sounds.wasResourcePlayed(R.raw.failure));
    }

    private DatePickerDialog datePicker() {
        // Waits until the latest dialog is a date picker and is showing, then returns that dialog.
        AppRun.waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** Draws the window, as the display does after a change (the classic grid hit-tests the rows it drew). */
    private void show() {
        // Idles first so pending layout is done; createBitmap throws if the window's width or
        // height is 0.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger down at x, y (the view's own coordinates), held for so long, then up. */
    private static void touch(View view, int x, int y, long hold) {
        // The down event has time 0 and the up event has time hold, so the gap between the events
        // equals the hold, while the sleep also lets that much real time pass.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        try {
            Thread.sleep(hold);
        } catch (InterruptedException e) {
            // An interrupt is turned into a test failure.
            throw new AssertionError(e);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, hold, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Logs in and taps the buttons showing these texts, one screen after another. */
    private void open(String... texts) {
        activity = AppRun.session(server.getPort(), "demo").get();
        AppRun.waitFor("the first screen", () -> activity._screen != null);
        for (String text : texts) {
            AppRun.tap(activity, text);
        }
    }

    /** Does what posts, waits for the screen that answers it and returns the post. */
    private String post(Runnable action) {
        IScreen before = activity._screen;
        // Posts already received are counted, so the post caused by the action is at this index.
        int count = posts().size();
        action.run();
        // Waits for a screen object other than the one shown before the action.
        AppRun.waitFor("the answer to the post", () -> activity._screen != before);
        return posts().get(count);
    }

    private List<String> posts() {
        List<String> posts = new ArrayList<>();
        for (String document : server.received()) {
            // Only documents containing a post element count; the rest are skipped.
            if (document.contains("<post ")) {
                posts.add(document);
            }
        }
        return posts;
    }

    /** The view of the named control on the screen shown. */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(String control) {
        // The cast is unchecked, so a wrong type shows up as a ClassCastException where the result
        // is assigned.
        return (T) activity._screen.findControlByName(control).getView();
    }

    private static void type(View view, int keyCode) {
        // A down then an up, as one key press.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The post's event as "source type text". */
    private static String event(String post) {
        Matcher m = Pattern.compile("<event source=\"([^\"]*)\" type=\"([^\"]*)\" text=\"([^\"]*)\"").matcher(post);
        // Uses the post's first event, e.g. "txtText enter hello"; if there is no event, group
        // throws.
        m.find();
        return m.group(1) + " " + m.group(2) + " " + m.group(3);
    }

    private static String state(String post, String control, String property) {
        // The tempered part keeps the search inside one control element; since . does not match a
        // newline, that element must lie on one line. The names go into the pattern unquoted, and
        // null comes back when the control or property is missing, e.g. state(post, "txtQty",
        // "txt") gives "3,50".
        Matcher m = Pattern.compile("<control id=\"" + control + "\">(?:(?!</control>).)*<property id=\"" + property
                + "\">([^<]*)</property>").matcher(post);
        return m.find() ? m.group(1) : null;
    }
}
