package com.lantenix.lexiang.ui.ExampleImage;

import com.lantenix.lexiang.commonlib.model.ImageItem;
import com.lantenix.lexiang.commonlib.ui.GalleryActivity;
import com.lantenix.lexiang.util.BitmapUtils;

import java.util.List;

/**
 * Full-size preview of the example pictures (util.BitmapUtils.imageItems), opened at extra "ID"
 * (int), with GalleryActivity's delete and return.
 */
public class Gallery1Activity extends GalleryActivity {

    @Override
    protected List<ImageItem> pictures() {
        return BitmapUtils.imageItems;
    }
}
