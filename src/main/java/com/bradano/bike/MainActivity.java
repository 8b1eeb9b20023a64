package com.bradano.bike;

import android.os.Bundle;

/**
 * 主界面: 底部菜单 TabsFragment
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
}
