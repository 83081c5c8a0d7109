/*
 * Full-screen pager over a list of image URL strings. start launches it only for a non-empty list
 * and passes the list and start position as extras. onCreate reads them back, builds the pager
 * with an ImagePagerAdapter and keeps the count indicator in step with the selected page.
 */
package com.welvalor.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvalor.sdk.R;
import com.welvalor.sdk.app.FeedbackBaseActivity;
import com.welvalor.sdk.volley.request.NetworkSetup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageShowActivity extends FeedbackBaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager    pager;
	private TextView     indicator;
	/**
	 * Package-visible. It stays null when setImageUrls gets null or an empty list.
	 */
	List                 imageUrls;
	private int          startPosition; // 开始显示第几个图片

	private void readIntentArgs() {
		Intent intentData = this.getIntent();
		if( intentData != null ) {
			this.setImageUrls( intentData.getStringArrayListExtra("extra_image_urls") );
			this.setStartPosition( intentData.getIntExtra("extra_show_position", 0) );
		}
	}

	public static void start(Context context, ArrayList imageUrls, int startPosition) {
		if( imageUrls != null && imageUrls.size() > 0 ) {
			Intent intent = new Intent( context, ImageShowActivity.class );
			intent.putStringArrayListExtra( "extra_image_urls", imageUrls );
			intent.putExtra( "extra_show_position", startPosition );
			context.startActivity( intent );
		}
	}

	private void initViews(Bundle savedInstanceState) {
		this.pager     = (ViewPager) this.findViewById( R.id.feedback_image_view_view_pager );
		this.indicator = (TextView) this.findViewById( R.id.feedback_image_view_indicator );

		// Set for page 0 first. The page listener is attached before setCurrentItem, so moving to
		// a non-zero start page updates the indicator.
		this.updateIndicator( 0 );
		this.pager.setOnPageChangeListener( this );
		ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter( this, this, this );
		this.pager.setAdapter( imagePagerAdapter );

		// An out-of-range start, such as 5 with three URLs, is ignored and the pager stays on page
		// 0. start only launches with a non-empty list, so imageUrls is set here.
		if( startPosition >= 0 && startPosition < imageUrls.size() ) { // 显示指定图片
			this.pager.setCurrentItem( startPosition );
		}
	}

	/**
	 * 首先显示哪个图片索引位置
	 */
	private void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	/**
	 * 更新当前页面
	 */
	private void updateIndicator(int position) {
		if( this.indicator != null ) {
			int total = this.imageUrls == null ? 0 : this.imageUrls.size();

			// Positions are zero-based, so page 0 of 4 URLs formats with 1 and 4.
			int index = position + 1;
			String indicator = this.getString(R.string.feedback_image_view_count_text);
			this.indicator.setText( String.format( Locale.getDefault(), indicator, index, total ) );
		}
	}

	@Override
	protected void onMessageReceived(Message message) {
		super.onMessageReceived( message );
	}

	public void setImageUrls(List imageUrls) {
		if( imageUrls != null && imageUrls.size() > 0 ) {
			// Null or empty input keeps any earlier list.
			this.imageUrls = imageUrls;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		this.setContentView( R.layout.feedback_image_view_layout );
		this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );

		NetworkSetup.init( this );
		this.readIntentArgs();
		this.initViews( savedInstanceState );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		this.updateIndicator( position );
	}
}
