/*
 * Runs the feedback SDK's screens under Robolectric against a StubServer. setUp starts the server
 * on a free port and routes the SDK to it, and it resets the app key, the theme and the contacts
 * for each test. Screens are entered as the app enters them, through FeedbackManager or
 * ImagePicker, and each next activity is built from the intent the previous one started. The SDK
 * answers through main-thread messages and delays, so waitFor drives the main looper one task at a
 * time and moves the clock forward when idle. Media serves the image rows the picker queries.
 */
package com.welvalor.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.FeedbackManager;
import com.welvalor.sdk.R;
import com.welvalor.sdk.model.FeedbackRecord;
import com.welvalor.sdk.model.ImageItem;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The feedback SDK's jobs, entered as the app does, against the stand-in feedback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackJobsTest {

    /**
     * The two storage permissions the picker requests, in the order its permission results are
     * given below.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port.
        server = StubServer.start(0).useAsProxy();
        FeedbackManager.provideAppKey("selronia-app", "selronia-feedback-secret");
        FeedbackManager.provideFeedbackTheme(R.style.FeedbackBaseNormalTheme);
        // FeedbackConfig is a shared instance, so the contacts one test sets are cleared before
        // the next.
        FeedbackConfig.getInstance().setContacts(null, null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs main-thread tasks one by one (advancing the clock when idle) until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Twenty seconds of real time bound the loop, and the assert ends a test whose state never
        // comes.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                // A short real sleep gives background threads, such as network calls, time to post
                // their results before the clock moves.
                Thread.sleep(5);
                // the clock only: the next due task runs alone, so no state between two tasks is missed
                ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            }
        }
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static ListAdapter rows(ListView list) {
        // The list carries a footer, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter counts only data rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static FeedbackRecord record(ListView list, int index) {
        return (FeedbackRecord) rows(list).getItem(index);
    }

    private static View footer(ListView list) {
        // The footer sits at the last position of the wrapping adapter.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** As the app's openFeedback does. */
    private static FeedbackMainActivity openMain() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent is taken from the host, so the main activity receives exactly what
        // FeedbackManager built.
        FeedbackManager.enterFeedbackActivity(host, "test", "memo");
        Intent intent = shadowOf(host).getNextStartedActivity();
        FeedbackMainActivity activity = Robolectric.buildActivity(FeedbackMainActivity.class, intent).setup().get();
        // Opening returns only after the first page of the list has rows.
        waitFor(() -> rows(activity.listView).getCount() > 0);
        return activity;
    }

    private static File imageFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Copies a bundled drawable into the cache directory, so each picked image is a real,
        // readable file.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.feedback_add_image_default)) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        return file;
    }

    @Test
    public void feedbackListLoadsAndPages() throws Exception {
        FeedbackMainActivity a = openMain();
        // The first page holds 30 records, newest first: row 0 is record 32.
        waitFor(() -> rows(a.listView).getCount() == 30);
        assertEquals("登录时收不到验证码（第32条）", record(a.listView, 0).getContent());
        assertEquals("客服小薇", record(a.listView, 0).getReplyName());

        // Tapping the footer loads the next page, which holds only the two records left.
        footer(a.listView).performClick();
        waitFor(() -> rows(a.listView).getCount() == 32);
        assertTrue(record(a.listView, 31).getContent().endsWith("（第1条）"));

        // the server answered next = 0: no request, "no more" toast and footer
        footer(a.listView).performClick();
        waitFor(() -> text(R.string.feedback_no_more_data_text).equals(toast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.feedback_no_more_data), ((TextView) ((ViewGroup) footer(a.listView)).getChildAt(1)).getText().toString());
        // The count stays 32, as no request was made.
        assertEquals(32, rows(a.listView).getCount());
    }

    @Test
    public void submitRefusesShortContentThenSucceedsAndMineListsIt() throws Exception {
        FeedbackMainActivity a = openMain();
        EditText content = a.findViewById(R.id.feedback_content_edit_text);
        View commit = a.findViewById(R.id.commit_button);
        TextView tips = a.findViewById(R.id.feedback_content_left_tips_text_view);
        // The counter starts at 200 characters.
        assertEquals("还可以输入200个字", tips.getText().toString());

        commit.performClick();
        assertEquals(text(R.string.feedback_commit_empty_content_tips_text), toast());
        content.setText("   短短的反馈   ");
        // The counter goes by the raw text, spaces included: 3 spaces, 5 characters and 3 spaces
        // make 11, and 200 minus 11 leaves 189.
        assertEquals("还可以输入189个字", tips.getText().toString());
        // the number takes the theme's feedbackContentLeftNumberColor
        ForegroundColorSpan span = ((Spanned) tips.getText()).getSpans(0, tips.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFFFF6A00, span.getForegroundColor());
        commit.performClick();
        // The length check trims first, so the 5 remaining characters fall short of the
        // 10-character minimum.
        assertEquals("反馈内容不能少于10个字", toast());

        // Trimmed, this text is 15 characters, enough to pass.
        content.setText("  验证码倒计时结束后按钮没有恢复  ");
        commit.performClick();
        waitFor(() -> text(R.string.feedback_commit_content_success_tips).equals(toast()));
        // Success clears the box and reloads the list, whose first record is the trimmed text.
        assertEquals("", content.getText().toString());
        waitFor(() -> rows(a.listView).getCount() == 30);
        assertEquals("验证码倒计时结束后按钮没有恢复", record(a.listView, 0).getContent());

        a.findViewById(R.id.feedback_top_title_mine).performClick();
        // The mine screen lists one record, the one just sent, and hides its empty view.
        Intent mineIntent = shadowOf(a).getNextStartedActivity();
        FeedbackMineActivity mine = Robolectric.buildActivity(FeedbackMineActivity.class, mineIntent).setup().get();
        waitFor(() -> rows(mine.listView).getCount() == 1);
        assertEquals("验证码倒计时结束后按钮没有恢复", record(mine.listView, 0).getContent());
        assertEquals(View.GONE, mine.findViewById(R.id.feedback_mine_feedback_empty_layout).getVisibility());
    }

    @Test
    public void mineShowsEmptyViewWithoutFeedback() throws Exception {
        // Built without an intent and with no feedback sent, the list ends empty, so the empty
        // view shows and the list hides.
        FeedbackMineActivity mine = Robolectric.buildActivity(FeedbackMineActivity.class).setup().get();
        View empty = mine.findViewById(R.id.feedback_mine_feedback_empty_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.listView.getVisibility());
    }

    @Test
    public void tappingAContactCopiesItsNumber() throws Exception {
        // The first argument is the QQ number and the second the WeChat id, as the taps below
        // show; with contacts set, the divider shows.
        FeedbackConfig.getInstance().setContacts("10001", "wx_selronia", null);
        FeedbackMainActivity a = openMain();
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.feedback_contact_divider_view).getVisibility());

        a.findViewById(R.id.feedback_wechat_contact_layout).performClick();
        // Each tap replaces the clipboard's primary clip and shows the copied toast.
        assertEquals("wx_selronia", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(text(R.string.feedback_clipboard_text), toast());
        a.findViewById(R.id.feedback_qq_contact_layout).performClick();
        assertEquals("10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The picker's media query: every file given, as MediaStore rows. */
    public static class Media extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates reads the list the test filled;
         * the test clears it first.
         */
        static final List<File> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                // Values must line up with the six columns of the picker's projection in this
                // order; the third is 1000+i, so each later file gets a larger value.
                cursor.addRow(new Object[] {f.getPath(), f.getName(), 1000L + i, "image/png", f.length(), i});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickCompressUploadAndRemoveImages() throws Exception {
        Media.files.clear();
        for (int i = 0; i < 5; i++) Media.files.add(imageFile("pick" + i + ".png"));
        // Registered under the authority media, which MediaStore content URIs use.
        Robolectric.setupContentProvider(Media.class, "media");
        FeedbackMainActivity a = openMain();
        ViewGroup slot1 = a.findViewById(R.id.feedback_show_image_item_1);
        slot1.findViewById(R.id.feedback_show_image_image).performClick();
        // The picker is started for a result, and the same intent builds both pickers below.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();

        ImageSelectActivity denied = Robolectric.buildActivity(ImageSelectActivity.class, pick.intent).setup().get();
        // The picker requests storage permission at once with request code 2017; denying both
        // permissions finishes it.
        assertEquals(2017, shadowOf(denied).getLastRequestedPermission().requestCode);
        denied.onRequestPermissionsResult(2017, STORAGE, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        ImageSelectActivity s = Robolectric.buildActivity(ImageSelectActivity.class, pick.intent).setup().get();
        // Permissions are granted on the application before the result is delivered, so later
        // permission checks pass.
        shadowOf(s.getApplication()).grantPermissions(STORAGE);
        s.onRequestPermissionsResult(2017, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        GridView grid = s.findViewById(R.id.feedback_select_image_grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 5);
        // Tapping all five selects four and refuses the fifth with a toast, leaving the done
        // button at 4/4.
        for (int i = 0; i < 5; i++) grid.getAdapter().getView(i, null, grid).performClick();
        assertEquals("最多只能选择4张图片", toast());
        TextView done = s.findViewById(R.id.feedback_select_image_commit);
        assertEquals("完成(4/4)", done.getText().toString());
        s.findViewById(R.id.feedback_preview_text).performClick();
        // Preview opens a dialog of the current selection.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        // The picker's result intent goes back to the main activity as its activity result.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        List<ImageItem> items = a.selectedImages;
        // Images are compressed before upload; the compressed copy of item 0 exists while it
        // uploads.
        waitFor(() -> items.get(0).isUploading());
        File compressed = new File(items.get(0).getCompressPath());
        assertTrue(compressed.exists());
        ProgressBar bar = slot1.findViewById(R.id.feedback_show_image_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(15, bar.getProgress());
        // Submitting while images are still uploading is refused with a toast.
        a.findViewById(R.id.commit_button).performClick();
        assertEquals(text(R.string.feedback_uploading_images_tips_text), toast());

        waitFor(() -> items.stream().allMatch(ImageItem::isUploadSuccess));
        // After a successful upload, the compressed copy is deleted and its path cleared.
        assertNull(items.get(0).getCompressPath());
        assertFalse(compressed.exists());
        View close = slot1.findViewById(R.id.feedback_show_image_close);
        // The close icon shows once the upload has finished; tapping it removes the first image,
        // leaving 3 of 4.
        waitFor(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        assertEquals(3, a.selectedImages.size());
        assertEquals("添加图片（3/4）", ((TextView) a.findViewById(R.id.feedback_pictures_upload_count_text_view)).getText().toString());

        // picking again starts from the 3 kept images: one more fits
        View add = a.findViewById(R.id.feedback_show_image_item_4).findViewById(R.id.feedback_show_image_image);
        // The fourth slot becomes the add button, so the test waits until its click listener is
        // set.
        waitFor(add::hasOnClickListeners);
        add.performClick();
        ImageSelectActivity again = Robolectric.buildActivity(ImageSelectActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        GridView grid2 = again.findViewById(R.id.feedback_select_image_grid_view);
        waitFor(() -> grid2.getAdapter().getCount() == 5);
        TextView done2 = again.findViewById(R.id.feedback_select_image_commit);
        // Starting at 3/4, taps on rows 0 and 4 end at 4/4: one adds the fourth image, and the
        // other cannot pass the limit.
        assertEquals("完成(3/4)", done2.getText().toString());
        grid2.getAdapter().getView(0, null, grid2).performClick();
        grid2.getAdapter().getView(4, null, grid2).performClick();
        assertEquals("完成(4/4)", done2.getText().toString());
    }

    @Test
    public void singleSelectPickerHasNoDoneButton() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Single-select mode starts the same picker activity, but with its done button hidden.
        ImagePicker.create().setSingleSelect().start(host, 1);
        ImageSelectActivity s = Robolectric.buildActivity(ImageSelectActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(View.GONE, s.findViewById(R.id.feedback_select_image_commit).getVisibility());
    }

    @Test
    public void failedUploadMarksTheImage() throws Exception {
        FeedbackMainActivity a = openMain();
        // A path with no file behind it makes the upload fail.
        ImageItem missing = new ImageItem("/no/such/file.png", "file.png", 7L, null);
        a.selectedImages.add(missing);
        a.sendMessage(0x2002);
        // A failed upload ends both the waiting and the uploading states without success and
        // resets progress to 0.
        waitFor(() -> !missing.isWaitingUpload() && !missing.isUploading());
        assertFalse(missing.isUploadSuccess());
        assertEquals(0, missing.getProgress());
    }

    @Test
    public void tappingAPictureOpensTheViewerAtIt() throws Exception {
        FeedbackMainActivity a = openMain();
        List<ImageItem> images = a.selectedImages;
        // Two real files are added straight to the selection, skipping the picker.
        images.add(new ImageItem(imageFile("a.png").getPath(), "a.png", 1L, null));
        images.add(new ImageItem(imageFile("b.png").getPath(), "b.png", 2L, null));
        a.sendMessage(0x2002);   // as CompressTask does: upload them
        waitFor(() -> images.stream().allMatch(ImageItem::isUploadSuccess));
        ((EditText) a.findViewById(R.id.feedback_content_edit_text)).setText("两张截图里的按钮都点不动");
        a.findViewById(R.id.commit_button).performClick();
        // Waits for the new record to come back with both pictures.
        waitFor(() -> rows(a.listView).getCount() > 0 && record(a.listView, 0).getPictureList().size() == 2);

        // Tapping the second picture of the first row opens the viewer at index 1, shown as 2/2.
        rows(a.listView).getView(0, null, a.listView).findViewById(R.id.feedback_item_feedback_picture_2).performClick();
        ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.feedback_image_view_view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.feedback_image_view_indicator)).getText().toString());
        // Pages load their images asynchronously; a BitmapDrawable in any page's ImageView shows
        // an image has loaded.
        waitFor(() -> IntStream.range(0, pager.getChildCount()).anyMatch(i -> ((ImageView) pager.getChildAt(i)
                .findViewById(R.id.feedback_image_view_page_image_view)).getDrawable() instanceof BitmapDrawable));
    }
}
