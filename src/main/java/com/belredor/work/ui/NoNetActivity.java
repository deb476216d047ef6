/*
 * Shows a fixed no-network screen whose back button only closes the activity; it does no network
 * check of its own.
 */
package com.belredor.work.ui;

import android.os.Bundle;
import android.view.View;

import com.belredor.work.R;

public class NoNetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_net);
		findViewById(R.id.no_net_goback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
