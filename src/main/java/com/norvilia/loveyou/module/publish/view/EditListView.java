/*
 * Hosts a drag-sortable list whose rows come from a PublishItemAdapter and mix editable text with
 * photos, and passes editing, keyboard and content queries to that adapter. Text holding photo
 * tags is split by PhotoTagParser into segments that become the adapter's items, after which the
 * last saved scroll position is restored. A photo drag starts in PhotoDragController: a press
 * first shrinks the row to 48dp and then starts the drag. The drop listener moves the item and
 * animates the row back to its photo height. dispatchTouchEvent and onSizeChanged share
 * touchDownY, savedPosition and savedOffset so the scroll position survives a resize.
 */
package com.norvilia.loveyou.module.publish.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.amap.api.maps2d.model.LatLng;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.ui.listview.feature.PullRefreshFeature;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.model.WMPhoto;
import android.animation.AnimatorListenerAdapter;
import com.norvilia.loveyou.module.app.base.SafeHandler;
import com.norvilia.loveyou.module.publish.view.PhotoTagParser.PhotoSegment;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.PhotoListUtils;
import com.norvilia.loveyou.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.github.dragsortlist.dslv.DragSortListView;

public class EditListView extends DragSortListView {

	private PublishItemAdapter photoAdapter;
	/**
	 * First visible adapter position captured in onSizeChanged; -1 means nothing has been captured
	 * yet, so setPhotosFromText and setImages skip scrolling.
	 */
	private int savedPosition = -1;
	private int savedOffset = 0;
	/**
	 * Y of the latest ACTION_DOWN, used by onSizeChanged to shift the restored offset when the
	 * list shrinks below that point.
	 */
	private int touchDownY;

	/**
	 * Runnables posted here are dropped in onDetachedFromWindow.
	 */
	SafeHandler handler = new SafeHandler();


	public EditListView(Context context) {
		this(context, null);
	}

	public EditListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		PullRefreshFeature pullFeature = new PullRefreshFeature(getContext());
		addFeature(pullFeature);
		photoAdapter = new PublishItemAdapter(getContext());
		setAdapter(photoAdapter);

		// Drags start from the tw_photo_drag handle; removal is off and only sorting is on. The
		// same controller is installed as float view manager and touch listener, so it sees every
		// touch before the list does.
		PhotoDragController controller = new PhotoDragController(this, R.id.tw_photo_drag, 0, 0);
		dragController = controller;
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setBackgroundColor(0);

		setFloatViewManager(controller);
		setOnTouchListener(controller);
		setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(final int from, final int to) {
				// A drop onto the same slot still runs the height animation below, because the row
				// was collapsed when the drag began.
				if (from != to) {
					photoAdapter.moveItem(from, to);
				}
				post(new Runnable() {
					// The dropped row's view may not be cached until after a layout pass, so the
					// lookup is reposted; with the check below it runs at most six times (counts 0
					// to 5) before giving up.
					int retryCount = 0;
					@Override
					public void run() {
						final View itemView = getItemViewAt(to);
						if (itemView == null && retryCount++ < 5) {
							post(this);
						} else if (itemView != null) {
							animateToItemHeight(itemView, to);
						} else {
							setPadding(getPaddingLeft(), getPaddingTop()
									, getPaddingRight(), 0);
							photoAdapter.refreshDelayed();
						}
					}

					private void animateToItemHeight(final View itemView, final int position) {
						// Grows from the collapsed height back to the photo's own height plus
						// 16dp.
						ValueAnimator toAnimator = ValueAnimator.ofInt(itemView.getHeight()
								, photoAdapter.getPhotoHeight(position) + ScreenUtils.dpToPx(16.0F));
						toAnimator.setDuration(250);
						toAnimator.addListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationStart(Animator animation) {
								// The list ignores input until the row has its final height.
								setEnabled(false);
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								ImageView hover = (ImageView) itemView.findViewById(R.id.tw_photo_hover);
								if (hover != null) {
									hover.setVisibility(GONE);
								}
								setPadding(getPaddingLeft(), getPaddingTop()
										, getPaddingRight(), 0);
								setEnabled(true);
								photoAdapter.refreshDelayed();
							}
						});
						toAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								int h = (int) animation.getAnimatedValue();
								setViewHeight(itemView, h);
							}
						});
						toAnimator.start();
					}
				});
			}
		});
	}

	org.github.dragsortlist.dslv.DragSortController dragController;

	/**
	 * Positions here exclude header views; the result is null when the adapter has no cached view
	 * for that row.
	 */
	public View getItemViewAt(int position) {
		return photoAdapter.getCachedView(position);
	}

	public void scrollToOffset(int position, int offsetTop) {
		// Before Lollipop the code jumps to the row and then smooth-scrolls to the pixel offset
		// over 10ms; later versions set row and offset in one call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			super.setSelection(position);
			super.smoothScrollToPositionFromTop(position, offsetTop, 10);
		} else {
			super.setSelectionFromTop(position, offsetTop);
		}
	}

	public void setViewHeight(View view, int height) {
		view.getLayoutParams().height = height;
		view.requestLayout();
	}

	public void insertText(String text) {
		EditText editor;
		// Does nothing when no text field has focus; otherwise the text goes in at the cursor.
		if ((editor = photoAdapter.getFocusedEditText()) == null) return;
		int start = editor.getSelectionStart();
		Editable editContent = editor.getText();
		editContent.insert(start, text);
	}

	public void setPhotosFromText(String photoTag, List<WMPhoto> photos) {
		// The adapter's photo map, the new photos and the tag are merged into one tagged string,
		// which is reparsed so the items match it.
		String text = PhotoListUtils.mergePhotoPositions(photoAdapter.getPhotoMap(), photos, photoTag);
		List<PhotoSegment> list = PhotoTagParser.parse(text);
		photoAdapter.setItems(list);
		if (savedPosition >= 0) {
			scrollToOffset(savedPosition, savedOffset);
		}
	}

	/**
	 * Gives each new image a code unique within the adapter's photo map, wraps each code in a
	 * photo tag and lets the adapter insert the tags into its text.
	 */
	public void setImages(List<ImageInfo> infos) {
		List<WMPhoto> tmp = new ArrayList<>();
		for (int i = 0; i < infos.size(); i++) {
			tmp.add(infos.get(i).toWMPhoto());
		}
		HashMap<String, WMPhoto> photos = photoAdapter.getPhotoMap();
		for (int i = 0, size = tmp.size(); i < size; i++) {
			// Each code is stored in the map before the next is made, so codes made in the same
			// call are also checked against each other.
			String sign = UniqueCodeGenerator.generateCode(photos);
			tmp.get(i).position = sign;
			photos.put(sign, tmp.get(i));
		}
		List<PhotoSegment> photoSegmentList = new ArrayList<>();
		for (int i = 0; i < tmp.size(); i++) {
			PhotoSegment tmpSegment = new PhotoSegment();
			tmpSegment.type = 1;
			tmpSegment.sign = tmp.get(i).position;
			photoSegmentList.add(tmpSegment);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < photoSegmentList.size(); i++) {
			sb.append(photoSegmentList.get(i).toTag());
		}
		// The adapter returns the whole updated text, which is reparsed to rebuild every row.
		String updatedSignText = photoAdapter.insertText(sb.toString());
		List<PhotoSegment> list = PhotoTagParser.parse(updatedSignText);
		photoAdapter.setItems(list);
		if (savedPosition >= 0) {
			scrollToOffset(savedPosition, savedOffset);
		}
	}

	public void setPhotoEditable(boolean editable) {
		photoAdapter.setEditable(editable);
	}

	public void resetPhotos() {
		photoAdapter.reset();
	}

	public void hideKeyboard() {
		if (photoAdapter.getFocusedEditText() != null) {
			KeyboardUtil.hideKeyboard(photoAdapter.getFocusedEditText());
			photoAdapter.getFocusedEditText().clearFocus();
		} else {
			KeyboardUtil.hideKeyboard(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchDownY = (int) event.getY();
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	public void showKeyboard() {
		KeyboardUtil.showKeyboard(photoAdapter.getFocusedEditText());
	}

	public boolean isEmpty() {
		return photoAdapter.isContentEmpty();
	}

	public String getContent() {
		return photoAdapter.getContentText();
	}

	public int getLeftCount() {
		// Remaining photo slots out of nine.
		return 9 - photoAdapter.getPhotos().size();
	}

	public List<Photo> getPhotoList() {
		List<WMPhoto> wmPhotos = photoAdapter.getPhotos();
		List<Photo> photos = new ArrayList<>();
		if (wmPhotos != null) {
			for (int i = 0; i < wmPhotos.size(); i++) {
				photos.add(wmPhotos.get(i).toPhoto());
			}
		}
		return photos;
	}

	public String getTwText() {
		return photoAdapter.getContentText();
	}

	@Override
	public void onDetachedFromWindow() {
		// Pending scroll restores are dropped first so none runs after the view leaves the window;
		// the adapter is released only after the superclass has handled detaching.
		handler.clearAll();
		super.onDetachedFromWindow();
		photoAdapter.release();
	}

	@Override
	public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		// The position is captured now, before the resize changes the layout; the restore is
		// posted so it runs after that layout.
		if (getChildCount() > 0) {
			savedPosition = getFirstVisiblePosition();
			savedOffset = getChildAt(0).getTop();
		}
		// restore the scroll position, shifting it up when the view shrank below the last touch point
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (savedPosition >=0) {
					// Example: h=1000, oldh=1600, 25dp=75px, touchDownY=1200. Since 1200 > 925 the
					// offset gets 1000-75-1200 = -275, lifting the rows by 275px.
					if (h < oldh && touchDownY > h - ScreenUtils.dpToPx(25.0F)) {
						scrollToOffset(savedPosition, savedOffset + (h - ScreenUtils.dpToPx(25.0F) - touchDownY));
					} else {
						scrollToOffset(savedPosition, savedOffset);
					}
				}
			}
		});
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setEmptyHint(String hint) {
		photoAdapter.setHint(hint);
	}

	public void setLatLng(LatLng latLng) {
		photoAdapter.setLocation(latLng);
	}

	public void setOnPhotoClickListener(OnClickListener onPhotoClickListener) {
		this.photoClickListener = onPhotoClickListener;
	}

	private View.OnClickListener photoClickListener;

	class PhotoDragController extends org.github.dragsortlist.dslv.DragSortController {

		/**
		 * Set on ACTION_UP or ACTION_CANCEL; tells a running collapse animation to stop and skip
		 * the drag.
		 */
		boolean touchConsumed = false;
		/**
		 * Set when this controller starts a drag, and cleared on ACTION_DOWN.
		 */
		boolean dragStarted = false;
		ValueAnimator expandAnimator;

		public PhotoDragController(DragSortListView dslv, int dragHandleId, int clickRemoveId, int sortFlags) {
			super(dslv, dragHandleId, clickRemoveId, sortFlags);
		}

		/**
		 * Shrinks the pressed row to 48dp over 250ms and starts the drag only when the shrink ends
		 * with the finger still down. The hover image fades in as the row shrinks. position
		 * includes header views.
		 */
		void startExpandAnimation(final int position, final MotionEvent event) {
			final View itemView = getItemViewAt(position - getHeaderViewsCount());
			if (itemView != null) {
				final int itemCollapsHeight = ScreenUtils.dpToPx(48.0F);
				// Already collapsed: drag at once without animating.
				if (itemView.getHeight() == itemCollapsHeight) {
					setDragInitMode(0);
					dragStarted = true;
					startDrag(position, event);
					return;
				}
				final ImageView hover = (ImageView) itemView.findViewById(R.id.tw_photo_hover);
				// Never zero past the check above, so the alpha division below is defined.
				final int heightDiff = itemView.getHeight() - itemCollapsHeight;
				expandAnimator = ValueAnimator.ofInt(itemView.getHeight(), itemCollapsHeight);
				expandAnimator.setDuration(250);
				expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						ViewGroup.LayoutParams params = itemView.getLayoutParams();
						int newHeight = (int) animation.getAnimatedValue();
						if (params != null) {
							// A non-positive layout height is replaced by the measured height so
							// the per-frame difference is in pixels.
							if (params.height <= 0) {
								params.height = itemView.getHeight();
							}
							// Each frame adds the height lost since the last frame to the bottom
							// padding, so the total padding equals the total shrink.
							int scrollDiff = params.height - newHeight;
							setViewHeight(itemView, newHeight);
							if (EditListView.this.isDragEnabled()) {
								setPadding(getPaddingLeft(), getPaddingTop()
										, getPaddingRight(), scrollDiff + getPaddingBottom());
							}
						}
						if (hover != null) {
							// Example: start 300px, collapsed 144px, heightDiff 156; at 222px
							// alpha = 78/156 = 0.5, so the hover shows at 0.5 and reaches 1 when
							// fully collapsed.
							float alpha = Math.abs((newHeight - itemCollapsHeight) * 1.0f / heightDiff);
							hover.setAlpha(1.0f - alpha);
						}
						// The finger left during the shrink: restore the photo height, hide the
						// hover and clear the padding instead of dragging.
						if (touchConsumed) {
							expandAnimator.cancel();
							if (params != null) {
								params.height = photoAdapter.getPhotoHeight(position - getHeaderViewsCount());
								itemView.requestLayout();
							}
							if (hover != null) {
								hover.setVisibility(GONE);
							}
							setPadding(getPaddingLeft(), getPaddingTop()
									, getPaddingRight(), 0);
							expandAnimator = null;
						}
					}
				});
				expandAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						if (hover != null) {
							hover.setVisibility(VISIBLE);
						}
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						setDragInitMode(0);
						// move the touch point up by 68dp before starting the drag
						event.setLocation(event.getX(), event.getY() - ScreenUtils.dpToPx(68.0F));
						// cancel() above also lands here, so this check keeps a released touch
						// from starting a drag.
						if (!touchConsumed) {
							dragStarted = true;
							startDrag(position, event);
						}
						expandAnimator = null;
					}
				});
				expandAnimator.start();
			} else {
				setDragInitMode(0);
			}
		}

		@Override
		public boolean onDown(MotionEvent event) {
			// -1 when the touch is not on a drag handle.
			int position = startDragPosition(event);
			if (position != -1 && expandAnimator == null && getDragInitMode() == 0) {
				// hold the drag back while the item collapses
				setDragInitMode(99);
				startExpandAnimation(position, event);
			}
			return super.onDown(event);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchConsumed = false;
					dragStarted = false;
					break;
				case MotionEvent.ACTION_UP:
					// A release on a photo with no drag started counts as a click; v is the list,
					// not the photo.
					if (!dragStarted && viewIdHitPosition(ev, R.id.tw_photo) != -1) {
						photoClickListener.onClick(v);
					}
					touchConsumed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
					touchConsumed = true;
					break;
			}
			return super.onTouch(v, ev);
		}
	}

}
