/*
 * Image picker for the feedback screen. onCreate reads the launch extras (camera item, single or
 * multiple mode, maximum count, preselected images), builds the grid adapter and buttons, then
 * loads device images once storage permissions are held. Grid taps arrive at onItemClick, which
 * toggles the item in selectedImages and refreshes the commit and preview buttons. selectedImages
 * is what the result Intent carries under "select_result".
 */
package com.welvalor.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.R;
import com.welvalor.sdk.adapter.ImagePickerAdapter;
import com.welvalor.sdk.adapter.ImagePickerListener;
import com.welvalor.sdk.app.FeedbackBaseActivity;
import com.welvalor.sdk.common.event.EventCenter;
import com.welvalor.sdk.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ImageSelectActivity extends FeedbackBaseActivity implements ImagePickerListener, EasyPermissions.PermissionCallbacks {
	/**
	 * The permission request, the annotation on loadViewData and the check in onPermissionsGranted
	 * all use this code, so they must match.
	 */
	private final int						requestCode 	    = 2017;
	private TextView commitButton;
	private TextView previewButton;
	private GridView gridView;
	ImagePickerAdapter	  gridAdapter;
	/**
	 * ConfirmClickListener reads this list directly. It starts empty and is filled from
	 * origin_list and from taps.
	 */
	ArrayList             selectedImages = new ArrayList();
	/**
	 * collectSelectedUris clears and refills this same list object, so the PreviewClickListener
	 * built in initViews, which holds a reference to it, sees later selections.
	 */
	private ArrayList<String> selectedUris = new ArrayList();
	private boolean       showCamera     = false;
	private int           selectMode     = 1; //0 单选，1 多选
	private int           maxCount       = 4;

	private LoaderManager.LoaderCallbacks loaderCallbacks = new ImageLoaderCallbacks(this);

	private void initViews(Bundle savedInstanceState) {
		this.commitButton = (TextView) this.findViewById( R.id.feedback_select_image_commit );
		this.previewButton = (TextView) this.findViewById( R.id.feedback_preview_text );
		this.gridView     = (GridView) this.findViewById( R.id.feedback_select_image_grid_view );
		this.gridView.setAdapter( this.gridAdapter );
		this.findViewById( R.id.feedback_select_image_back ).setOnClickListener( new SelectFinishClickListener(this) );

		if( this.selectMode == 1 ) { // 若是多选模式，需要有提交按钮，预览按钮
			this.updateCommitButton();
			this.commitButton.setVisibility( View.VISIBLE );
			this.commitButton.setOnClickListener( new ConfirmClickListener(this) );

			this.previewButton.setVisibility( View.VISIBLE );
			this.updatePreviewButton();
			if( selectedUris == null ) {
				this.previewButton.setEnabled( false );
			} else {
				// Position 0 means the preview always opens at the first selected image.
				this.previewButton.setOnClickListener( new PreviewClickListener(this, this, selectedUris, 0) );
			}
		} else { // 单选模式，提交按钮、预览按钮隐藏
			this.commitButton.setVisibility( View.GONE );
			this.previewButton.setVisibility( View.GONE );
		}
	}

	private void toggleSelect(ImageItem item) {
		if( item != null ) {
			if( this.selectMode == 1 ) { // 反选，存在则删除、不存在则添加
				// 根据选择结果设置状态
				if( this.selectedImages.contains(item) ) {
					this.selectedImages.remove( item );
				} else {
					this.selectedImages.add( item );
				}
			} else if( this.selectMode == 0 ) { // 单选，选择后直接返回
				// The list may already hold preselected images from origin_list, so the result
				// carries those plus this one.
				this.selectedImages.add( item );

				Intent intentResult = new Intent();
				intentResult.putParcelableArrayListExtra( "select_result", this.selectedImages );
				setResult( Activity.RESULT_OK, intentResult );
				finish();
			}
		}
	}

	/**
	 * 解析入参参数
	 */
	private void readIntentArgs() {
		Intent intentData = this.getIntent();
		ArrayList selectedList = null;
		if( intentData != null ) {
			this.showCamera     = intentData.getBooleanExtra( "show_camera", false ); // 是否显示摄像机项
			this.selectMode     = intentData.getIntExtra( "select_count_mode", 1 ); // 0 单选，1 多选
			this.maxCount       = intentData.getIntExtra( "max_select_count", 4 ); // 最多可选择个数
			selectedList        = intentData.getParcelableArrayListExtra( "origin_list" );
		}

		this.gridAdapter = new ImagePickerAdapter( this, this.showCamera, 3 );
		this.gridAdapter.setListener( this );
		this.gridAdapter.setMaxCount( maxCount );
		this.gridAdapter.setSelectable( this.selectMode == 1 );

		// 初始选中状态数据
		if( selectedList != null && selectedList.size() > 0 ) {
			this.selectedImages.clear();
			this.selectedImages.addAll( selectedList );
			this.gridAdapter.setSelectedImages( selectedList );

			// The grid first shows the preselected images until the media loader's setImages call
			// supplies the device list.
			this.gridAdapter.setImages( selectedList );
		}
	}

	/**
	 * 点击照相机项时调用，暂不处理
	 */
	private void onEmptyAction() {
	}

	/**
	 * 更新选择个数
	 */
	private void updateCommitButton() {
		// Example: with 2 selected and maxCount 4, the format string gets 2 and 4. A count of zero
		// disables the button.
		if( selectMode != 0 ) {
			String commitText = this.getString( R.string.feedback_select_image_commit_text );
			if( selectedImages != null ) {
				int selectCount   = selectedImages.size();
				String commit = String.format(Locale.getDefault(), commitText, selectCount, maxCount );
				this.commitButton.setText( commit );
				if( selectCount == 0 ) {
					this.commitButton.setEnabled( false );
				} else {
					this.commitButton.setEnabled( true );
				}
			} else {
				String commit = String.format(Locale.getDefault(), commitText, 0, maxCount );
				this.commitButton.setText( commit );
				this.commitButton.setEnabled( false );
			}
		}
	}

	/**
	 * 更新预览按钮状态
	 */
	private void updatePreviewButton() {
		// The URI list is rebuilt only when something is selected. After everything is deselected
		// it keeps the old URIs while the button is disabled.
		if( selectedImages == null || selectedImages.size() <= 0 ) {
			this.previewButton.setEnabled( false );
		} else {
			this.previewButton.setEnabled( true );
			this.collectSelectedUris();
		}
	}

	private void collectSelectedUris() {
		if( selectedImages != null ) {
			this.selectedUris.clear();
			for( int i = 0; i < selectedImages.size(); i++ ) {
				ImageItem item = (ImageItem) selectedImages.get(i);

				String path = item.getPath();
				if( !TextUtils.isEmpty(path) ) {
					this.selectedUris.add( Uri.fromFile(new File(path)).toString() );
				}
			}
		}
	}

	/**
	 * EasyPermissions calls this again once both permissions under requestCode are granted.
	 * onPermissionsGranted also starts loader 0, and initLoader reuses a loader that already has
	 * that id.
	 */
	@AfterPermissionGranted(requestCode)
	private void loadViewData() {
		String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if( EasyPermissions.hasPermissions(this, permissions) ) {
			// Id 0 is the only id ImageLoaderCallbacks builds a loader for.
			this.getSupportLoaderManager().initLoader(0, null, this.loaderCallbacks);
		} else {
			EasyPermissions.requestPermissions( this,
					"该功能正常使用，需要访问您设备上的照片、媒体内容和文件！",
					requestCode, permissions );
		}
	}

	/**
	 * 选择个数超过最大限制，提示语
	 */
	@Override
	public void onMaxReached() {
		this.showToast( String.format(Locale.getDefault(), this.getString(R.string.feedback_select_tips_text), this.maxCount) );
	}

	@Override
	public void onItemClick(final int index, ImageItem item) {
		// When the camera item is shown, index 0 is that item and does nothing. Every other index
		// toggles selection.
		if( this.gridAdapter.isShowCamera() ) {
			if( index == 0 ) {
				onEmptyAction();
			} else {
				this.toggleSelect( item );
				this.updateCommitButton();
				this.updatePreviewButton();
			}
		} else {
			this.toggleSelect( item );
			this.updateCommitButton();
			this.updatePreviewButton();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List list) {
		if( requestCode == ImageSelectActivity.this.requestCode ) { // 重新加载相册数据
			this.getSupportLoaderManager().initLoader(0, null, this.loaderCallbacks);
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List list) {
		// Denying either storage permission closes the picker without setting a result.
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		this.setContentView( R.layout.activity_feedback_image_select );

		// 是否需要考虑状态栏样式
		if( FeedbackConfig.getInstance().isStatusBarFit() ) {
			this.setupStatusBar();
			this.setClipPaddingView( this.findViewById(R.id.feedback_title) );
		}

		EventCenter.getDefault().register( this );

		// readIntentArgs must come first: it creates the gridAdapter that initViews attaches, and
		// it sets selectMode, which decides which buttons show.
		this.readIntentArgs(); // 读入入参参数
		this.initViews( savedInstanceState );
		this.loadViewData();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		// EasyPermissions dispatches the result to onPermissionsGranted, onPermissionsDenied and
		// the annotated loadViewData.
		EasyPermissions.onRequestPermissionsResult( requestCode, permissions, grantResults, this );
	}
}
