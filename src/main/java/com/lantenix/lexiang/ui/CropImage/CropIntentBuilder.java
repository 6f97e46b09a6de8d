package com.lantenix.lexiang.ui.CropImage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the intent for the in-app crop screen {@link CropImage}: the source image as the intent
 * data, the output Uri as {@link MediaStore#EXTRA_OUTPUT} and the output size in pixels. The crop
 * screen cuts the centred region of the output's aspect, scales it to outputX by outputY, writes
 * it to the output Uri and answers RESULT_OK.
 */
public class CropIntentBuilder {
    static final String EXTRA_OUTPUT_X = "outputX";
    static final String EXTRA_OUTPUT_Y = "outputY";
    static final String EXTRA_OUTLINE_COLOR = "outlineColor";

    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private int outlineColor = 0xFFFFFFFF;
    private Uri sourceImage;

    public CropIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    /** Colour of the frame drawn around the cropped region. */
    public CropIntentBuilder setOutlineColor(int color) {
        this.outlineColor = color;
        return this;
    }

    public CropIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public Intent buildIntent(Context context) {
        Intent intent = new Intent(context, CropImage.class);
        intent.setData(sourceImage);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        intent.putExtra(EXTRA_OUTPUT_X, outputX);
        intent.putExtra(EXTRA_OUTPUT_Y, outputY);
        intent.putExtra(EXTRA_OUTLINE_COLOR, outlineColor);
        return intent;
    }
}
