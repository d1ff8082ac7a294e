/*
 * A five-column grid that shows the picked photos followed by one add cell, and holds the selected
 * list itself. Tapping a photo opens a preview of all of them; tapping the add cell opens a
 * chooser for the gallery picker or the camera. Results come back when the page calls
 * handleActivityResult, which goes through a MediaResultHandler to the inner ResultCallback, which
 * rewrites the list and refreshes the adapter. attachHost must run before any cell is tapped, and
 * the list plus any pending camera path survive instance-state saves.
 */
package com.belvilor.ryb.support.resource.query;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvilor.app.activity.DialogButton;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.app.plugin.image.select.PhotoChooserDialog;
import com.belvilor.app.plugin.image.select.PhotoSelectActivity;
import com.belvilor.app.plugin.image.select.browse.SelectPhotoItem;
import com.belvilor.app.plugin.image.select.browse.SelectPhotoPreviewActivity;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.R;
import lib.common.base.model.PhotoInfo;
import lib.base.common.photo.PhotoListStore;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体文件选择控件
 */
public class PhotoAddGridView extends GridView implements AdapterView.OnItemClickListener {

	/**
	 * Key for the GridView's own saved state inside the Bundle this view saves.
	 */
	private static final String SAVED_INSTANCE_KEY = "sv_instance";

	private static final String SAVED_RESOURCE_KEY = "sv_resource";

	/**
	 * 图片数量上限
	 */
	public static final int DEFAULT_MAX_COUNT = 9;

	/**
	 * 已选择的文件列表
	 */
	private List<PhotoInfo> selectedPhotos = new ArrayList<PhotoInfo>();

	/**
	 * True when layout_height was given as wrap_content; onMeasure then measures every row.
	 */
	private boolean wrapContent = false;

	private BaseAdapter adapter;

	private BaseActivity activity;

	private ActivityHost host;

	private MediaResultHandler resultHandler;

	/**
	 * 最大数量
	 */
	private int maxCount;

	public PhotoAddGridView(Context context) {
		this(context, null);
	}

	/**
	 * Returns the live field, not a copy, so caller changes show in the grid after the next
	 * adapter refresh.
	 */
	public List<PhotoInfo> getSelectPhotos() {
		return selectedPhotos;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		// Positions below the list size are photos; the position equal to the size is the add
		// cell.
		if (index < selectedPhotos.size()) {
			// Every photo is sent marked as selected; the preview returns the same items with the
			// flags the user left, handled by onPreviewSelectionResult.
			List<SelectPhotoItem> selectedItems = new ArrayList<SelectPhotoItem>(selectedPhotos.size());
			for (PhotoInfo item : selectedPhotos) {
				SelectPhotoItem psi = new SelectPhotoItem(item);
				psi.setSelected(true);
				selectedItems.add(psi);
			}
			SelectPhotoPreviewActivity.launchFromFragment(host, selectedItems, index, selectedItems.size(),
					MediaSelectCallback.REQUEST_PHOTO_PREVIEW);
		}
		else {
			// Needs attachHost first: activity and host are dereferenced here.
			activity.hideSoftInput();
			int size = selectedPhotos.size();
			int maxSize = maxCount;
			// Example: with maxCount 9 and nine photos, the add cell shows a tip and opens
			// nothing.
			if (size >= maxSize) {
				ToastUtils.show(activity, activity.getString(R.string.photo_choose_max_tip, maxSize));
				return;
			}
			// The cloud choice does nothing here, so only the gallery and the camera lead
			// anywhere.
			new PhotoChooserDialog(host.getActivity(), new PhotoChooserDialog.PhotoChooseCallback() {
				@Override
				public void onSelectPhoto() {
					// The current list is passed along, and the picker's result replaces the whole
					// list through setSelectedPhotos.
					PhotoSelectActivity.startForResult(host, MediaSelectCallback.REQUEST_PHOTO_SELECT, maxCount,
							selectedPhotos);
				}

				@Override
				public void onTakePhoto(Uri uri) {
					// The camera result returns under REQUEST_CAMERA_CAPTURE and appends one photo
					// through onPhotoAdded.
					resultHandler.capturePhoto(host, uri);
				}

				@Override
				public void onSelectCloud() {
				}
			}, false).show();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (wrapContent) {
			// 非精确模式
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// Rebuilds the list from the Bundle, then re-adds a camera photo whose capture was
			// pending when state was saved, provided its file exists.
			selectedPhotos.clear();
			selectedPhotos.addAll(PhotoListStore.restore(bundle));
			String path = resultHandler.restorePhotoUri(bundle);
			if (FileUtils2.fileExists(path)) {
				MediaScanner item = new MediaScanner(path);
				selectedPhotos.add(item);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			// The GridView's own state was nested under SAVED_INSTANCE_KEY by onSaveInstanceState
			// and is unwrapped here.
			super.onRestoreInstanceState(((Bundle) state).getParcelable(SAVED_INSTANCE_KEY));
		}
		else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The superclass state is nested so onRestoreInstanceState can hand it back; the photo
		// list and the pending camera path sit beside it.
		bundle.putParcelable(SAVED_INSTANCE_KEY, super.onSaveInstanceState());
		PhotoListStore.save(getSelectPhotos(), bundle);
		resultHandler.saveState(bundle);
		return bundle;
	}

	public PhotoAddGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			String heightValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");
			// A layout_height of wrap_content reads back as its numeric value, -2, so the raw
			// string is compared with String.valueOf(WRAP_CONTENT).
			wrapContent = String.valueOf(LayoutParams.WRAP_CONTENT).equals(StringUtils.nullToEmpty(heightValue));
		}

		// do init
		resultHandler = new MediaResultHandler(new ResultCallback());

		setSelector(R.drawable.white_with_border_bg);
		setBackgroundResource(R.color.white);

		// padding white 10
		int padding = UiUtils.dpToPx(10);
		setPadding(padding, padding, padding, padding);
		// width 5 column
		setNumColumns(5);
		setVerticalSpacing(padding);
		setHorizontalSpacing(padding);

		adapter = new GridAdapter();
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	public PhotoAddGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(attrs);
	}

	public void attachHost(ActivityHost host) {
		attachHost(host, DEFAULT_MAX_COUNT);
	}

	public void attachHost(ActivityHost host, int maxCount) {
		// maxCount is set only through attachActivity; before that, the field is 0.
		attachActivity(host.getBaseActivity(), maxCount);

		this.host = host;
	}

	public void attachActivity(BaseActivity activity, int maxCount) {
		this.activity = activity;
		this.maxCount = maxCount;
	}

	public void removeItem(int index) {
		// Out-of-range indexes are logged and ignored rather than thrown.
		if (index >= 0 && index < selectedPhotos.size()) {
			selectedPhotos.remove(index);
			adapter.notifyDataSetChanged();
		}
		else {
			Logger.error("index out of bond");
		}
	}

	/**
	 * Adapter over selectedPhotos with one extra cell at the end. Two view types keep photo cells
	 * and the add cell from being recycled into each other.
	 */
	private class GridAdapter extends BaseAdapter {

		/**
		 * 普通照片条目
		 */
		static final int TYPE_PHOTO = 0;

		/**
		 * 增加按钮条目
		 */
		static final int TYPE_ADD = 1;

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Example: with 3 photos, positions 0 to 2 are photos and position 3 is the add cell.
			if (position < selectedPhotos.size()) {
				return TYPE_PHOTO;
			}
			else {
				return TYPE_ADD;
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Both cell types use the same layout; the delete button's visibility and the
				// image separate them.
				convertView = View.inflate(activity, R.layout.item_photo_grid_add, null);
			}

			ImageView content = (ImageView) convertView.findViewById(R.id.image_content);
			ImageView deleteBtn = (ImageView) convertView.findViewById(R.id.image_delete_btn);

			if (getItemViewType(position) == TYPE_PHOTO) {
				// photo content
				if (selectedPhotos.size() > position) {
					ImageLoaderUtil.displayWithOptionDirect(content, selectedPhotos.get(position).getPreviewUrl(),
							ImageLoaderUtil.LoadOption.DEFAULT);
				}
				deleteBtn.setVisibility(View.VISIBLE);
				// position is captured when the cell is bound, and removeItem refreshes the
				// adapter so rebound cells carry current positions.
				deleteBtn.setOnClickListener(new DialogButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// delete
						removeItem(position);
					}
				}));
			}
			else {
				// add btn
				deleteBtn.setVisibility(View.GONE);
				content.setImageResource(R.drawable.common_btn_add);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return selectedPhotos.get(position);
		}

		@Override
		public int getCount() {
			// One more than the list for the add cell, which stays even when maxCount is reached.
			return selectedPhotos.size() + 1;
		}
	}

	/**
	 * 处理Activity/Fragment的交互结果
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The owning page must forward its onActivityResult here, or picker, camera and preview
		// results never reach the list.
		resultHandler.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Overrides only three callback methods; the rest fall back to logged warnings.
	 */
	private class ResultCallback extends MediaSelectCallbackAdapter {
		@Override
		public void setSelectedPhotos(List<PhotoInfo> photos) {
			selectedPhotos.clear();
			selectedPhotos.addAll(photos);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onPreviewSelectionResult(List<SelectPhotoItem> data) {
			// The preview must return one item per current photo, since items are matched to
			// photos by index; on a mismatch nothing changes.
			if (data.size() != selectedPhotos.size()) {
				Logger.error("select photos size not match.");
				return;
			}

			List<PhotoInfo> selectedList = new ArrayList<>();
			// Example: photos [A, B, C] with flags [true, false, true] leave [A, C].
			for (int i = 0; i < data.size(); i++) {
				SelectPhotoItem value = data.get(i);
				if (value.isSelected()) {
					selectedList.add(selectedPhotos.get(i));
				}
			}

			setSelectedPhotos(selectedList);
		}

		@Override
		public void onPhotoAdded(MediaScanner item) {
			// Appends without checking maxCount.
			selectedPhotos.add(item);
			adapter.notifyDataSetChanged();
		}
	}
}
