/*
 * All the work happens once in onCreate, which reads the extras first because loadCropped needs
 * outputX and outputY for both sampling and cropping. The finished bitmap stays in croppedBitmap
 * until save() encodes it, so confirming decodes nothing again. openInput and openOutput accept
 * file Uris, used by path, or any Uri the ContentResolver serves. A missing source image or save
 * Uri ends the screen with a toast and RESULT_CANCELED before any preview is shown.
 */
package com.lantenix.lexiang.ui.CropImage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenix.lexiang.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen that {@link CropIntentBuilder#buildIntent} starts. It loads the source image
 * (the intent data), cuts the centred region with the aspect of outputX:outputY, scales it to
 * outputX by outputY and shows it framed in the outline colour. "保存" writes it as JPEG to the
 * Uri in {@link MediaStore#EXTRA_OUTPUT} and answers RESULT_OK with that Uri as data; "取消" and
 * Back answer RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener {
    private Uri saveUri;
    private int outputX, outputY;
    private Bitmap croppedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        Intent intent = getIntent();
        saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A missing size reads as 0, and loadCropped then returns the decoded image uncropped and
        // unscaled.
        outputX = intent.getIntExtra(CropIntentBuilder.EXTRA_OUTPUT_X, 0);
        outputY = intent.getIntExtra(CropIntentBuilder.EXTRA_OUTPUT_Y, 0);

        ((TextView) findViewById(R.id.content_bar_title)).setText("裁剪图片");
        findViewById(R.id.content_bar_back).setOnClickListener(this);
        findViewById(R.id.content_bar_right).setOnClickListener(this);

        croppedBitmap = loadCropped(intent.getData());
        // This is checked here so that save() never sees a null bitmap or Uri.
        if (croppedBitmap == null || saveUri == null) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
            cancel();
            // finish() does not stop onCreate, so without this return the preview code would still
            // run with a null bitmap.
            return;
        }
        ImageView preview = (ImageView) findViewById(R.id.crop_preview);
        // Without the extra, the background defaults to opaque white, the same default
        // CropIntentBuilder uses.
        preview.setBackgroundColor(intent.getIntExtra(CropIntentBuilder.EXTRA_OUTLINE_COLOR, 0xFFFFFFFF));
        preview.setImageBitmap(croppedBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_bar_back:
                cancel();
                break;
            case R.id.content_bar_right:
                save();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press cancels; auto-repeats from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void save() {
        OutputStream out = null;
        try {
            out = openOutput(saveUri);
            // JPEG at quality 90; flush pushes buffered bytes out before close.
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            cancel();
            return;
        } finally {
            // The stream is closed on both the success and the failure path; an error on close is
            // ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        Intent data = new Intent();
        data.setData(saveUri);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Decodes the source (sampled down by powers of two while it stays at least twice the output
     * size), then cuts the centred region of the output aspect and scales it to the output size.
     */
    private Bitmap loadCropped(Uri source) {
        if (source == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // This first pass reads only the size, with no pixels. The stream is then closed and
            // opened again, because it cannot be rewound for the real decode.
            bounds.inJustDecodeBounds = true;
            InputStream in = openInput(source);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            // An unreadable image leaves the size unset or negative, and loadCropped returns null.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (outputX > 0 && outputY > 0) {
                // Doubles the sample while the next step still leaves at least twice the output
                // size. For example, 4000x3000 for 500x500: step 2 gives 2000 and 1500, both at
                // least 1000, so the sample becomes 2; step 4 gives 750 < 1000, so it stops.
                while (bounds.outWidth / (options.inSampleSize * 2) >= outputX * 2
                        && bounds.outHeight / (options.inSampleSize * 2) >= outputY * 2) {
                    options.inSampleSize *= 2;
                }
            }
            in = openInput(source);
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (decoded == null) {
                return null;
            }
            if (outputX <= 0 || outputY <= 0) {
                return decoded;
            }
            int width = decoded.getWidth();
            int height = decoded.getHeight();
            int cropWidth = width;
            int cropHeight = height;
            // The aspect ratios are compared by cross-multiplying in long to avoid int overflow.
            // For example, 2000x1500 for 500x500: 1,000,000 > 750,000, so cropWidth = 1500, cut
            // from x = 250, y = 0.
            if ((long) width * outputY > (long) height * outputX) {
                cropWidth = (int) ((long) height * outputX / outputY);
            } else {
                cropHeight = (int) ((long) width * outputY / outputX);
            }
            // This keeps createBitmap from getting a zero size when the output aspect is far more
            // extreme than the image's.
            cropWidth = Math.max(1, cropWidth);
            cropHeight = Math.max(1, cropHeight);
            Bitmap region = Bitmap.createBitmap(decoded, (width - cropWidth) / 2,
                    (height - cropHeight) / 2, cropWidth, cropHeight);
            // Filtering smooths the stretch to the exact output size, which can also enlarge a
            // small source.
            return Bitmap.createScaledBitmap(region, outputX, outputY, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private InputStream openInput(Uri uri) throws IOException {
        // File Uris are opened by path. Other schemes go through the ContentResolver, whose null
        // result becomes an IOException so callers have one failure path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            // Missing folders are created so FileOutputStream can create the file.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file);
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("cannot open " + uri);
        }
        return out;
    }
}
