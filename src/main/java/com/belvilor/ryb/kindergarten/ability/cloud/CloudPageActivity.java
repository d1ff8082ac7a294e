/*
 * Shows the cloud album home as a tab page with a single tab holding two CloudAlbumFragment pages,
 * created with the arguments 0 and 2. Accounts that are not parent type get an add button in the
 * title bar that opens PhotoImportFragment, and the back button is hidden.
 */
package com.belvilor.ryb.kindergarten.ability.cloud;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.base.TabPageActivity;
import com.belvilor.app.ui.tabbar.TabConfig;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.cloudalbum.CloudAlbumFragment;
import com.belvilor.ryb.platform.info.InfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 云相册首页
 */
public class CloudPageActivity extends TabPageActivity {

	@Override
	protected List<TabConfig> getTabConfigs() {

		List<TabConfig> configs = new ArrayList<TabConfig>();

		// config for my cloud
		TabConfig tab = new TabConfig();

		tab.backgroundRes = R.drawable.logo;
		tab.textRes = R.string.module_my_cloud;
		tab.fragments = new BaseFragment[]
				{
						CloudAlbumFragment.newInstance(0),
						CloudAlbumFragment.newInstance(2)
				};
		configs.add(tab);

		return configs;
	}

	@Override
	protected void setupTitleBar() {
		// Parent accounts get no add button, so they have no way to reach the import screen from
		// here.
		if (!InfoManager.getInstance().getAccountInfo().isParentType()) {
			addImageButton(R.drawable.btn_add, new OnClickListener() {

				@Override
				public void onClick(View v) {
					PlaceHolderActivity.start(PhotoImportFragment.class);
				}
			});
		}
		super.setupTitleBar();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBackVisible(false);
	}
}
