package com.lantenix.lexiang;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileNotFoundException;

/**
 * Robolectric's ImageDecoder cannot open a file source on SDK 35, so adding a saved picture to
 * the gallery by its path reads the file with BitmapFactory instead, then goes on as the
 * framework does with the decoded picture.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {

	@Implementation
	protected static String insertImage(ContentResolver resolver, String imagePath, String name,
			String description) throws FileNotFoundException {
		Bitmap source = BitmapFactory.decodeFile(imagePath);
		if (source == null) {
			throw new FileNotFoundException(imagePath);
		}
		return MediaStore.Images.Media.insertImage(resolver, source, name, description);
	}
}
