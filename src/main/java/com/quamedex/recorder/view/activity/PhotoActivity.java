/*
 * Displays one photo file with its name as the title. initData fills the views that initView
 * looked up, so it depends on initView having run first. The back row's listener closes the
 * screen.
 */
package com.quamedex.recorder.view.activity;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamedex.recorder.R;
import com.quamedex.recorder.base.BaseActivity;

/**
 * Shows a photo downloaded from the camera: the file its extra current_photo names, titled with
 * current_name. Back closes it.
 */
public class PhotoActivity extends BaseActivity {
    private ImageView photo;
    private TextView title;

    @Override
    protected int getContentViewId() {
        return R.layout.synmoon_activity_photo;
    }

    @Override
    protected void initView() {
        photo = (ImageView) findViewById(R.id.iv_photo);
        title = (TextView) findViewById(R.id.id_tv_sample_title);
    }

    @Override
    protected void initData() {
        title.setText(getIntent().getStringExtra("current_name"));
        // Decodes the whole file at full size on the main thread; if the file can't be decoded the
        // bitmap is null and the ImageView stays empty.
        photo.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("current_photo")));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.id_ll_sample_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Nothing to add; the other hooks do all the setup.
     */
    @Override
    protected void init() {
    }
}
