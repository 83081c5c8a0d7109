/*
 * Runs the main feedback screen: a header form where the user writes feedback, adds up to four
 * local images and a contact, shown above a paged list of earlier feedback fetched from the
 * network. onCreate runs initData, then initViews, then requestData, and initData must come first
 * because the header setup reads config, imageItemViews and adapter. Picked images flow from
 * openImagePicker through onActivityResult into selectedImages and are compressed on a worker
 * thread by CompressTask. Message 8194 starts uploads of the images still waiting, and
 * onUploadResult feeds each result into updateUploadState. submitFeedback refuses to send while
 * any image is waiting or uploading, and a successful submit resets the form and reloads the list
 * from offset zero.
 */
package com.welvalor.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvalor.sdk.R;
import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.adapter.FeedbackListAdapter;
import com.welvalor.sdk.api.FeedbackRequests;
import com.welvalor.sdk.app.FeedbackBaseActivity;
import com.welvalor.sdk.image.loader.LocalImageLoader;
import com.welvalor.sdk.image.option.ImageDisplayOptions;
import com.welvalor.sdk.model.FeedbackPageResult;
import com.welvalor.sdk.model.ImageItem;
import com.welvalor.sdk.utils.ContextUtils;
import com.welvalor.sdk.volley.request.NetworkSetup;
import com.welvalor.sdk.widget.DropDownListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackMainActivity extends FeedbackBaseActivity {

    /**
     * Drop-down list holding the header form, added as a header view, above the feedback rows
     * drawn by adapter.
     */
    DropDownListView listView;
    /**
     * Contact numbers read from FeedbackConfig in initData; bindContactInfo shows each row only
     * when its own number is non-empty.
     */
    String qqNumber;
    String wechatNumber;
    String otherContact;
    // QQ's package: the QQ number is copied only where QQ is not installed.
    final String appPackage = "com.tencent.mobileqq";
    private View.OnClickListener addImageClickListener;
    /**
     * Loaded feedback records, shared by reference with adapter; resetForm clears it so the next
     * requestData starts again from the first page.
     */
    private List items;
    private FeedbackListAdapter adapter;
    private EditText contentEdit;
    private TextView contentTipsView;
    private EditText contactEdit;
    private TextView wechatNumberView;
    private TextView qqNumberView;
    private View contactDividerView;
    private View contactUsLayout;
    private TextView uploadCountView;
    private View commitButton;
    /**
     * Images the user has picked, in slot order. onActivityResult replaces the whole list with the
     * picker's result, and removeImage, updateUploadState and the close buttons all match images
     * on getId().
     */
    ArrayList selectedImages;
    /**
     * Offset for the next page request, taken from the last non-empty page; a value of 0 while
     * items is non-empty makes requestData stop with the no-more-data toast.
     */
    private int nextOffset;
    /**
     * memo and from come from the intent extras extra_memo and extra_from and are sent unchanged
     * with every submit.
     */
    private String memo;
    private String from;
    /**
     * The four header slot views in on-screen order; slot i always shows element i of
     * selectedImages.
     */
    private ArrayList imageItemViews;
    private FeedbackConfig config;

    public FeedbackMainActivity() {
        super();
        addImageClickListener = new AddImageClickListener(this);
    }


    // Entry points for the package's listeners and callbacks, as FeedbackMineActivity has.
    static void onTimedClick(FeedbackMainActivity activity, long timestamp) {
        activity.removeImage(timestamp);
    }

    static void onUploadResult(FeedbackMainActivity activity, long timestamp, String url) {
        activity.updateUploadState(timestamp, url);
    }

    static void onSubmitFailed(FeedbackMainActivity activity, String msg) {
        activity.showCommitError(msg);
    }

    static void onFeedbackPageLoaded(FeedbackMainActivity activity, FeedbackPageResult feedbackResult) {
        activity.onFeedbackLoaded(feedbackResult);
    }

    /**
     * Removes the first image whose id equals timestamp and schedules a redraw. The break right
     * after remove is needed, because continuing the for-each over a list that was just changed
     * would throw. The count label is updated even when no id matched.
     */
    private void removeImage(long timestamp) {
        if (selectedImages != null && selectedImages.size() > 0) {
            for (ImageItem item : (ArrayList<ImageItem>) selectedImages) {
                if (item.getId() == timestamp) {
                    selectedImages.remove(item);
                    scheduleRefresh();
                    break;
                }
            }

            updateImageCount();
        }
    }

    /**
     * Applies an upload result to the matching image: an empty url sets state 3 with progress 0,
     * otherwise the url is stored as the image id with state 2 and progress 100. In both cases the
     * compressed copy is deleted and its path cleared, so any later upload of this item falls back
     * to the original path in uploadPendingImages.
     */
    private void updateUploadState(long timestamp, String url) {
        if (selectedImages != null && selectedImages.size() > 0) {
            for (ImageItem item : (ArrayList<ImageItem>) selectedImages) {
                if (item.getId() == timestamp) {
                    if (TextUtils.isEmpty(url)) {
                        item.setProgress(0);
                        item.setState(3);
                    } else {
                        item.setImageId(url);
                        item.setProgress(100);
                        item.setState(2);
                    }

                    ContextUtils.deleteFile(item.getCompressPath());
                    item.setCompressPath(null);
                    scheduleRefresh();
                    break;
                }
            }
        }
    }

    /**
     * Binds the header widgets and must run after initData, since it reads config and fills
     * imageItemViews. Without a custom content hint, the hint is a string formatted with the
     * configured minimum length.
     */
    private void initHeaderViews(View headerView) {
        contentTipsView = (TextView) headerView.findViewById(R.id.feedback_content_left_tips_text_view);
        contentEdit = (EditText) headerView.findViewById(R.id.feedback_content_edit_text);
        uploadCountView = (TextView) headerView.findViewById(R.id.feedback_pictures_upload_count_text_view);
        contactEdit = (EditText) headerView.findViewById(R.id.feedback_contact_edit_text);
        wechatNumberView = (TextView) headerView.findViewById(R.id.feedback_contact_wechat_number_text_view);
        contactUsLayout = headerView.findViewById(R.id.feedback_contact_us_layout);
        contactDividerView = headerView.findViewById(R.id.feedback_contact_divider_view);
        qqNumberView = (TextView) headerView.findViewById(R.id.feedback_contact_qq_number_text_view);
        commitButton = headerView.findViewById(R.id.commit_button);

        // 设置 hint 内容
        if (!TextUtils.isEmpty(config.getContentHint())) {
            contentEdit.setHint(config.getContentHint());
        } else {
            String contentHint = getString(R.string.feedback_edit_hint_q_and_a_text, config.getMinContentLength());
            contentEdit.setHint(contentHint);
        }

        if (!TextUtils.isEmpty(config.getContactHint())) {
            contactEdit.setHint(config.getContactHint());
        }

        // 联系我们
        bindContactInfo();

        // The tip shows 200, the same cap submitFeedback puts on the required minimum length.
        updateContentTips(200);
        contentEdit.addTextChangedListener(new ContentTextWatcher(this));
        commitButton.setOnClickListener(new SubmitClickListener(this));

        // The order of these four adds fixes which selectedImages index each slot view shows.
        imageItemViews.add(headerView.findViewById(R.id.feedback_show_image_item_1));
        imageItemViews.add(headerView.findViewById(R.id.feedback_show_image_item_2));
        imageItemViews.add(headerView.findViewById(R.id.feedback_show_image_item_3));
        imageItemViews.add(headerView.findViewById(R.id.feedback_show_image_item_4));

        // Drawing the slots here, with no images picked yet, leaves only the add tile visible in
        // slot 0.
        updateImageCount();
        refreshImageItems(false);
    }

    /**
     * Draws one slot for a list of selectedSize images. With 2 images, slots 0 and 1 show them,
     * slot 2 becomes the add tile and slot 3 is hidden; with 4 images there is no add tile. When
     * forceRefresh is true the bitmap is not reloaded and only the progress and close controls are
     * set.
     */
    private void bindImageItem(View itemView, int index, int selectedSize, boolean forceRefresh) {
        if (itemView != null && itemView instanceof ViewGroup) {
            ImageView imageView = (ImageView) itemView.findViewById(R.id.feedback_show_image_image);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.feedback_show_image_progress);
            View closeBtn = itemView.findViewById(R.id.feedback_show_image_close);

            if (index < selectedSize) {
                itemView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(null);
                ImageItem imageItem = (ImageItem) selectedImages.get(index);
                // The close listener carries the item's id, the same key that removeImage and
                // updateUploadState match on.
                closeBtn.setOnClickListener(new TimedClickListener(this, imageItem.getId()));

                if (!forceRefresh) {
                    ImageDisplayOptions options = new ImageDisplayOptions();
                    options.loadingResId = R.drawable.feedback_empty_default_image;
                    options.errorResId = R.drawable.feedback_empty_default_image;
                    LocalImageLoader.getInstance().displayImage(imageView, Uri.fromFile(new File(imageItem.getPath())).toString(), options);
                }

                // While an image waits or uploads, its close button is hidden so it cannot be
                // removed mid-upload, and the bar shows its progress. Any state that is neither of
                // these nor success falls to the last branch, which replaces the preview with the
                // placeholder.
                if (imageItem.isWaitingUpload() || imageItem.isUploading()) {
                    progressBar.setVisibility(View.VISIBLE);
                    closeBtn.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(imageItem.getProgress());
                } else if (imageItem.isUploadSuccess()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    closeBtn.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    closeBtn.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.feedback_empty_default_image);
                }
            } else if (index == selectedSize) {
                itemView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.feedback_add_image_default);
                progressBar.setVisibility(View.INVISIBLE);
                closeBtn.setVisibility(View.INVISIBLE);
                // Only this slot opens the picker; listeners on filled or hidden slots are set or
                // cleared on each bind, so a listener from an earlier binding cannot fire for the
                // wrong image.
                imageView.setOnClickListener(addImageClickListener);
                closeBtn.setOnClickListener(null);
            } else {
                itemView.setVisibility(View.INVISIBLE);
                imageView.setOnClickListener(null);
                closeBtn.setOnClickListener(null);
            }
        }

    }

    /**
     * Appends a successful page and advances nextOffset. A successful but empty page only shows
     * the no-more-data toast, and a null or failed result changes nothing.
     */
    private void onFeedbackLoaded(FeedbackPageResult feedbackResult) {
        if (feedbackResult != null && feedbackResult.isSuccess()) {
            if (null != feedbackResult.getItems() && feedbackResult.getItems().size() > 0) {
                items.addAll(feedbackResult.getItems());
                nextOffset = feedbackResult.getNextOffset();

                if (null != adapter) {
                    // items is the same list the adapter was built with, so this call mainly
                    // triggers a redraw.
                    adapter.setItems(items);
                }

            } else {
                showToast(getString(R.string.feedback_no_more_data_text));
            }
        }
    }

    /**
     * Redraws all four slots against the current size of selectedImages; a null list counts as
     * zero, so only the add tile shows.
     */
    private void refreshImageItems(boolean forceRefresh) {
        if (imageItemViews != null && imageItemViews.size() > 0) {
            int selectedSize = null != selectedImages ? selectedImages.size() : 0;

            for (int i = 0; i < imageItemViews.size(); ++i) {
                View itemView = (View) imageItemViews.get(i);
                bindImageItem(itemView, i, selectedSize, forceRefresh);
            }
        }
    }

    /**
     * An empty or null message falls back to the generic commit-failed text.
     */
    private void showCommitError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.feedback_commit_content_failed_text);
        }

        showToast(msg);
    }

    /**
     * Shows the tip text with the number maxLength coloured by the theme attribute
     * feedbackContentLeftNumberColor. The span covers the first place the number appears in the
     * formatted string; for 200 it colours the three characters where "200" first occurs.
     */
    final void updateContentTips(int maxLength) {
        if (contentTipsView != null) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.feedbackContentLeftNumberColor, typedValue, true);
            int fontColor = typedValue.data;
            String wrapText = String.valueOf(maxLength);
            String formatText = String.format(Locale.getDefault(), getString(R.string.feedback_q_and_a_content_tips_html_text), wrapText);
            int foundIndex = formatText.indexOf(wrapText);
            SpannableStringBuilder ssb = new SpannableStringBuilder(formatText);
            ForegroundColorSpan fgcolorSpan = new ForegroundColorSpan(fontColor);
            ssb.setSpan(fgcolorSpan, foundIndex, foundIndex + wrapText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTipsView.setText(ssb);
        }

    }

    /**
     * Shows the contact section when at least one of the QQ and WeChat numbers is set, shows each
     * row only for its own non-empty number, and shows the divider only when both are present. The
     * WeChat row gets CopyClickListener and the QQ row gets CopyFallbackClickListener.
     */
    private void bindContactInfo() {
        if (!TextUtils.isEmpty(qqNumber) || !TextUtils.isEmpty(wechatNumber)) {
            contactUsLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(wechatNumber) && !TextUtils.isEmpty(qqNumber)) {
                contactDividerView.setVisibility(View.VISIBLE);
            } else {
                contactDividerView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(wechatNumber)) {
                contactUsLayout.findViewById(R.id.feedback_wechat_contact_layout).setVisibility(View.VISIBLE);
                wechatNumberView.setText(this.wechatNumber);
                contactUsLayout.findViewById(R.id.feedback_wechat_contact_layout).setOnClickListener(new CopyClickListener(this));
            } else {
                contactUsLayout.findViewById(R.id.feedback_wechat_contact_layout).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(qqNumber)) {
                contactUsLayout.findViewById(R.id.feedback_qq_contact_layout).setVisibility(View.VISIBLE);
                qqNumberView.setText(this.qqNumber);
                contactUsLayout.findViewById(R.id.feedback_qq_contact_layout).setOnClickListener(new CopyFallbackClickListener(this));
            } else {
                contactUsLayout.findViewById(R.id.feedback_qq_contact_layout).setVisibility(View.GONE);
            }
        } else {
            contactUsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Compression runs on a new plain thread rather than the UI thread, so CompressTask cannot
     * touch views directly.
     */
    private void compressImages() {
        new Thread(new CompressTask(this)).start();
    }

    /**
     * Starts one upload per image still waiting and marks it with state 1 and progress 15 before
     * the request goes out. The compressed file is sent when present, otherwise the original path.
     * Each request carries the item id so that its result can be matched in updateUploadState.
     */
    private void uploadPendingImages() {
        if (selectedImages != null && selectedImages.size() > 0) {
            for (ImageItem item : (ArrayList<ImageItem>) selectedImages) {
                if (item.isWaitingUpload()) {
                    item.setState(1);
                    item.setProgress(15);
                    String imagePath = item.getCompressPath();
                    if (TextUtils.isEmpty(imagePath)) {
                        imagePath = item.getPath();
                    }
                    FeedbackRequests.uploadImage(this, imagePath, item.getId(), new UploadImageCallback(this));
                }
            }

        }
    }


    /**
     * Coalesces redraws: any pending message 8193 is dropped and a new one is posted 500 ms later,
     * so several upload results arriving close together lead to a single refreshImageItems call.
     */
    private void scheduleRefresh() {
        this.removeMessages(8193);
        this.sendMessageDelayed(8193, 500);
    }

    /**
     * Fills the count label with the number of picked images and the fixed maximum 4, for example
     * 3 and 4 when three images are picked.
     */
    private void updateImageCount() {
        if (uploadCountView != null) {
            int size = null == selectedImages ? 0 : selectedImages.size();
            String contentText = getString(R.string.feedback_pictures_count_text);
            uploadCountView.setText(String.format(Locale.getDefault(), contentText, size, 4));
        }
    }

    /**
     * True when any selected image is still waiting or uploading; submitFeedback uses this to hold
     * back sending.
     */
    private boolean hasUploadingImages() {
        if (selectedImages != null && selectedImages.size() > 0) {
            for (ImageItem item : (ArrayList<ImageItem>) selectedImages) {
                if (item.isWaitingUpload() || item.isUploading()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Joins getImageId of every selected image with commas in list order: ids a and b give "a,b",
     * and an empty or null list gives an empty string.
     */
    private String joinImageIds() {
        String imageIds = "";
        if (selectedImages != null && selectedImages.size() > 0) {
            for (ImageItem item : (ArrayList<ImageItem>) selectedImages) {
                if (!TextUtils.isEmpty(imageIds)) {
                    imageIds += "," + item.getImageId();
                } else {
                    imageIds += item.getImageId();
                }
            }
        }

        return imageIds;
    }

    /**
     * Checks run in order: pending uploads, then empty text, then length. The emptiness test uses
     * the untrimmed text, while the length test uses the trimmed text, so text made only of spaces
     * passes the first test and is then measured as length 0.
     */
    final void submitFeedback() {
        if (hasUploadingImages()) {
            showToast(getString(R.string.feedback_uploading_images_tips_text));
        } else {
            String feedbackContent = contentEdit.getText().toString();
            String contactInfo = null;

            if (TextUtils.isEmpty(feedbackContent)) {
                showToast(getString(R.string.feedback_commit_empty_content_tips_text));
            } else {

                feedbackContent = feedbackContent.trim();
                // The required length is the configured minimum capped at 200: a minimum of 10
                // asks for 10 characters, and a minimum of 300 asks for 200.
                int lessSize = config.getMinContentLength(), contentSize = 200;

                if (lessSize <= 200) {
                    contentSize = lessSize;
                }

                if (feedbackContent.length() < contentSize) {
                    String contentText = getString(R.string.feedback_commit_less_content_tips_text);
                    showToast(String.format(Locale.getDefault(), contentText, contentSize));
                } else {
                    contactInfo = contactEdit.getText().toString().trim();
                    String imageIds = joinImageIds();
                    FeedbackRequests.submitFeedback(this,
                            4098L,
                            feedbackContent, contactInfo, memo,
                            imageIds,
                            from, new SubmitFeedbackCallback(this));
                }
            }
        }
    }

    /**
     * Clears the picked images, loaded rows, paging offset and both text fields. items and
     * nextOffset must both be reset, otherwise requestData would see offset 0 with rows still
     * present and stop with the no-more-data toast.
     */
    private void resetForm() {
        if (selectedImages != null) {
            selectedImages.clear();
        }

        if (items != null) {
            items.clear();
        }

        nextOffset = 0;
        contentEdit.setText("");
        contactEdit.setText("");
        updateImageCount();
        // forceRefresh skips bitmap loading; with no images left, only the add tile is shown.
        refreshImageItems(true);
    }

    /**
     * resetForm has to run before requestData so that the list is fetched again from the first
     * page instead of being treated as finished.
     */
    final void onSubmitSuccess() {
        resetForm();
        requestData();
        showToast(getString(R.string.feedback_commit_content_success_tips));
    }

    final void openMine() {
        Intent mineIntent = new Intent(Intent.ACTION_VIEW);
        mineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mineIntent.setClass(this, FeedbackMineActivity.class);
        startActivity(mineIntent);
    }

    /**
     * Creates the lists and the adapter and reads config and the launch extras. It must run before
     * initViews, which hands adapter to the list and builds the header from config.
     */
    protected void initData() {
        nextOffset = 0;
        items = new ArrayList();
        adapter = new FeedbackListAdapter(this, items);
        adapter.setShowUserName(true);
        selectedImages = new ArrayList();
        imageItemViews = new ArrayList();
        config = FeedbackConfig.getInstance();

        Intent intent = getIntent();
        if (null != intent) {
            from = intent.getStringExtra("extra_from");
            memo = intent.getStringExtra("extra_memo");
        }

        qqNumber = config.getQqNumber();
        wechatNumber = config.getWechatNumber();
        otherContact = config.getOtherContact();
    }

    /**
     * The header is added before setAdapter, which ListView requires on older Android versions.
     * Auto-loading at the bottom is turned off, so further pages come only through the bottom
     * listener.
     */
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.feedback_top_title_main).setOnClickListener(new OnMainTitleClickListener(this));
        findViewById(R.id.feedback_top_title_mine).setOnClickListener(new OpenClickListener(this));
        listView = (DropDownListView) findViewById(R.id.feedback_content_drop_down_list_view);
        View headerView = getLayoutInflater().inflate(R.layout.feedback_main_header_view, null);
        initHeaderViews(headerView);
        listView.setDropDownStyle(false);
        listView.setOnBottomStyle(true);
        listView.setAutoLoadOnBottom(false);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setFooterDefaultText(getString(R.string.feedback_load_more_data));
        listView.setFooterNoMoreText(getString(R.string.feedback_no_more_data));
        listView.setOnBottomListener(new RefreshClickListener(this));
        listView.setOnScrollListener(new HideKeyboardScrollListener(this));
    }

    @Override
    protected void onMessageReceived(final Message message) {
        super.onMessageReceived(message);
        // 8193 only redraws the slots; 8194 first starts uploads for waiting images and then
        // redraws so that their progress bars appear.
        switch (message.what) {
            case 8193:
                refreshImageItems(false);
                break;
            case 8194:
                uploadPendingImages();
                refreshImageItems(false);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches 30 rows starting at nextOffset. Without a network connection the list's refresh
     * state is ended and a toast is shown. An offset of 0 with rows already loaded counts as the
     * end of the list, while the first load passes because items is still empty.
     */
    protected void requestData() {
        if (!ContextUtils.isNetworkAvailable(this)) {
            listView.onRefreshComplete();
            showToast(getString(R.string.feedback_network_disabled));
        } else {
            if (nextOffset == 0 && items != null && items.size() > 0) {
                showToast(getString(R.string.feedback_no_more_data_text));
                listView.onRefreshComplete();
            } else {
                FeedbackRequests.fetchFeedbackList(this, nextOffset,
                        30,
                        4097L, new MainLoadCallback(this));
            }

        }
    }

    /**
     * Opens the picker with no camera tile and a limit of 4, preselecting the current images;
     * request code 4098 is the one onActivityResult checks for.
     */
    public void openImagePicker() {
        ImagePicker picker = ImagePicker.create();
        picker.setShowCamera(false);
        picker.setMaxSelectCount(4);

        if (selectedImages != null && selectedImages.size() > 0) {
            picker.setOriginList(selectedImages);
        }

        picker.start(this, 4098);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 4098) {
            ArrayList imageItems = data.getParcelableArrayListExtra("select_result");

            // An empty or null result leaves the current selection unchanged.
            if (imageItems != null && imageItems.size() > 0) {

                // For each returned image that equals one already selected, found by indexOf,
                // copyFrom is called with the earlier entry before the new list replaces the old
                // one. Images deselected in the picker drop out because the whole list is
                // replaced.
                if (selectedImages != null && selectedImages.size() > 0) {
                    ArrayList<ImageItem> imageItemList = imageItems;
                    for (ImageItem item : imageItemList) {
                        int index = selectedImages.indexOf(item);
                        if (index >= 0) {
                            ImageItem oldItem = (ImageItem) selectedImages.get(index);
                            item.copyFrom(oldItem);
                        }
                    }
                    selectedImages = imageItems;
                } else {
                    selectedImages = imageItems;
                }

                updateImageCount();
                compressImages();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_main);

        if (FeedbackConfig.getInstance().isStatusBarFit()) {
            setupStatusBar();
            setClipPaddingView(findViewById(R.id.feedback_title_top_layout));
        }

        // Both loaders are set up before the views are built, because the list rows and the image
        // slots load their images through them when bound.
        NetworkSetup.init(this);
        LocalImageLoader.getInstance().init(this);

        initData();
        initViews(savedInstanceState);
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
