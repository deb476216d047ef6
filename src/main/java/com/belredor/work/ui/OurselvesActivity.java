/*
 * Shows a static about screen from its layout; its back button is wired to finish the activity.
 */
package com.belredor.work.ui;

import android.os.Bundle;
import android.view.View;

import com.belredor.work.R;

public class OurselvesActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ourselves);
		
		findViewById(R.id.about_ourselves_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					OurselvesActivity.this.finish();
			}
		});
	}
}
