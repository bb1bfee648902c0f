/*
 * A VideoView that adds only the two-argument constructor, which inflation from layout XML calls.
 */
package com.selsato.tvapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The trailer screen's video view, inflated from activity_trailer.
 */
public class VideoViewCustom extends VideoView {

    public VideoViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
