package com.veltenix.appli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.veltenix.appli.R;

import java.io.File;

/**
 * Shows the picture of one history event.
 */
public class HistoryImageView extends RelativeLayout {

    ImageView ivHistoryImage;

    public HistoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.history_image_view, this);
        ButterKnife.bind(this);
    }

    /**
     * The file's date is part of the cache key, so a file written again is shown anew.
     */
    public void loadImage(File file) {
        Glide.with(this).load(file).signature(new ObjectKey(file.lastModified())).into(ivHistoryImage);
    }
}
