/*
 * Robolectric tests for decoration materials: the sticker store and its pager adapter, the recent
 * list, watermarks, pieced frames, bubbles, package ordering, gallery gap sizes, downloaded icons
 * and frame galleries. A shared tap guard is reset before each test so a click in one test cannot
 * swallow the first click in the next. Several tests build pages through adapter.instantiateItem
 * and click or read the icon views directly.
 */
package com.torvevan.modfuts.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvevan.modfuts.R;
import com.torvevan.modfuts.effectlib.EditCatalogTest;
import com.torvevan.modfuts.effectlib.EffectType;
import com.torvevan.modfuts.util.DecorationPackage;
import com.torvevan.modfuts.util.MaterialType;
import com.torvevan.modfuts.util.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MaterialsTest {
    @Before
    public void resetTapGuard() throws Exception {
        // Reusing EditCatalogTest's reset keeps this suite and that one opening the guard the same
        // way.
        new EditCatalogTest().resetTapGuard();
    }

    /** The bundled stickers form the local package; a tap hands on the full image, and using it fills "recent". */
    @Test
    public void stickerTapGivesTheFullImageAndFillsRecent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DecorationStore store = new DecorationStore(activity);
        store.loadPackages();
        // The bundled local package is the last entry in the store's list, and the recent package
        // starts with no items.
        DecorationPackage local = store.getPackages().get(store.getPackages().size() - 1);
        assertEquals(Arrays.asList("accessory/s1.png", "accessory/s2.png"), local.items);
        assertEquals(0, store.getRecentPackage().itemCount);

        final List<String> taps = new ArrayList<>();
        DecorationPagerAdapter adapter = new DecorationPagerAdapter(activity);
        adapter.setListener(new DecorationPagerAdapter.OnIconClickListener() {
            public void onIconClick(String path, int id, boolean fromAsset) {
                taps.add(path + " " + id + " " + fromAsset);
            }
        });
        adapter.setItems(local, DecorationPagerAdapter.IconSource.DOWNLOAD);
        // Position 0 builds the first page of icons, and iv_2 is its second icon.
        View page = (View) adapter.instantiateItem(new ViewPager(activity), 0);
        page.findViewById(R.id.iv_2).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // lets the tap guard open again for later tests
        // The tap reports s2's full image under accessory_img, not its icon path under accessory,
        // with id 0 and fromAsset true.
        assertEquals(Arrays.asList("accessory_img/s2.png 0 true"), taps);

        RecentStore.add("accessory_img/s2.png", true);
        RecentStore.add("accessory_img/s1.png", true);
        // Adding s2 again does not repeat it: three adds give two items, with the last-used s2
        // first.
        RecentStore.add("accessory_img/s2.png", true);
        DecorationPackage recent = store.createRecentPackage();
        assertEquals(2, recent.itemCount);
        assertEquals("accessory_img/s2.png", ((List<RecentCropItem>) recent.items).get(0).path);
    }

    /** The first watermark is "none": selected by default, never saved onto the photo, yet it has a picker image. */
    @Test
    public void defaultWatermarkIsTheEmptyOne() {
        WatermarkManager manager = WatermarkManager.getInstance(RuntimeEnvironment.getApplication());
        // Three watermarks exist and index 0, file "0.png", starts selected. Selecting index 2
        // makes it non-empty and stores "2.png" through FeatureFlags.
        assertEquals(3, manager.getWatermarks().size());
        assertEquals("0.png", manager.getSelected().getFileName());
        assertTrue(manager.getSelected().isEmpty());
        assertNotNull(manager.getSelected().getImage());
        manager.selectWatermark(2);
        assertFalse(manager.getSelected().isEmpty());
        assertEquals("2.png", FeatureFlags.getSelectedWatermark());
    }

    /** A pieced frame: opaque border pieces around a see-through centre. */
    @Test
    public void piecedFrameKeepsTheCentreClear() {
        // The config reads the frame pieces under the given asset folder, and isReady confirms
        // they loaded.
        FrameConfig config = new FrameConfig(RuntimeEnvironment.getApplication(), "frame_n_img/cf1/", true);
        assertTrue(config.isReady());
        // The int pair is a quarter of the config's left and top widths. The 120×90 result must be
        // opaque at (2,2) and (117,87) and fully transparent at the centre (60,45); >>> 24 takes
        // each pixel's alpha byte.
        Bitmap frame = BitmapComposer.createFrameBitmap(config, new int[]{config.leftWidth / 4, config.topWidth / 4}, 120, 90);
        assertEquals(0xFF, frame.getPixel(2, 2) >>> 24);
        assertEquals(0xFF, frame.getPixel(117, 87) >>> 24);
        assertEquals(0, frame.getPixel(60, 45) >>> 24);
    }

    /** A bundled bubble loads its icon and the image that gets applied (again after the editor recycled it); one whose image is missing is dropped. */
    @Test
    public void bubbleLoadsItsImageOrIsDisabled() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        // bubble_config holds one typed-array resource per bubble; the id at index 1 is opened as
        // that bubble's own typed array.
        BubbleItem bubble = new BubbleItem(res.obtainTypedArray(res.obtainTypedArray(R.array.bubble_config).getResourceId(1, 0)));
        bubble.setContext(context);
        bubble.setProductId(1);
        bubble.load();
        assertTrue(bubble.isEnabled());
        assertNotNull(bubble.getPreviewBitmap());
        // After the returned bitmap is recycled, asking again must give a fresh, usable one.
        bubble.getBitmap().recycle();
        assertFalse(bubble.getBitmap().isRecycled());

        // This bubble is built from JSON naming an image that does not exist, so it must be
        // disabled after load.
        BubbleItem broken = new BubbleItem("{\"data\":[\"missing.png\"],\"text\":\"#000000\",\"shadowcolor\":\"#000000\"}");
        broken.setContext(context);
        broken.setProductId(7);
        broken.load();
        assertFalse(broken.isEnabled());
    }

    /** Packages sort undated first in their given order, then newest first. */
    @Test
    public void packagesSortUndatedFirstThenNewest() {
        List<DecorationPackage> packages = new ArrayList<>();
        // Ids follow the insertion index, so times 100, 0, 200, 0 belong to ids 0, 1, 2, 3.
        // Collections.sort is stable, so the undated ids 1 and 3 keep their order, then id 2 at
        // time 200 comes before id 0 at time 100.
        for (long time : new long[] {100, 0, 200, 0}) {
            DecorationPackage pkg = new DecorationPackage();
            pkg.productId = packages.size();
            pkg.lastModified = time;
            packages.add(pkg);
        }
        Collections.sort(packages);
        List<Integer> ids = new ArrayList<>();
        for (DecorationPackage pkg : packages) {
            ids.add(pkg.productId);
        }
        assertEquals(Arrays.asList(1, 3, 2, 0), ids);
    }

    /** The gap between gallery items: none where the rest fits, one item fewer where too little is left, none for one item. */
    @Test
    public void gapBetweenItemsFollowsWhatIsLeftOfTheWidth() {
        // Only results are pinned here: widths 350 and 120 give no gap, 410 gives 20, and 50,
        // narrower than one item, gives 0.
        assertEquals(0, ScreenUtils.computeGap(100, 350));
        assertEquals(20, ScreenUtils.computeGap(100, 410));
        assertEquals(0, ScreenUtils.computeGap(100, 120));
        assertEquals(0, ScreenUtils.computeGap(100, 50));
    }

    /** A downloaded package's page shows each icon's own picture. */
    @Test
    public void aDownloadedPackageShowsItsIcons() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File icon = new File(activity.getCacheDir(), "d1.png");
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(icon)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DecorationPackage download = new DecorationPackage();
        download.productId = 12;
        // Here items holds a File rather than asset paths, so the adapter must decode the icon
        // from disk; the shown pixel must be the red written above.
        download.items = Arrays.asList(icon);
        DecorationPagerAdapter adapter = new DecorationPagerAdapter(activity);
        adapter.setItems(download, DecorationPagerAdapter.IconSource.DOWNLOAD);
        View page = (View) adapter.instantiateItem(new ViewPager(activity), 0);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) page.findViewById(R.id.iv_1)).getDrawable();
        assertEquals(Color.RED, shown.getBitmap().getPixel(1, 1));
    }

    /** A frame gallery shows its "more" item first; one without it reads a stored frame from its file. */
    @Test
    public void frameGalleriesShowTheMoreItemAndStoredFrames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the third argument true, position 0 is the "more" item, recognised by its view id.
        View more = new GalleryAdapter(activity, EffectType.FRAME, true, null).getView(0, null, new FrameLayout(activity));
        assertEquals(R.id.decorate_frame_more_item, more.getId());

        // An empty data file and an empty icon file, both named s1, give the bottom gallery one
        // stored frame. The finally block deletes them so later tests see empty directories.
        File data = new File(PathUtils.getImageDir(EffectType.FRAME) + "s1");
        File icon = new File(PathUtils.getMaterialDir(EffectType.FRAME) + "s1");
        data.getParentFile().mkdirs();
        icon.getParentFile().mkdirs();
        data.createNewFile();
        icon.createNewFile();
        try {
            BottomGalleryAdapter frames = new BottomGalleryAdapter(activity, MaterialType.FRAME_N, false, new CropEditor());
            assertEquals(1, frames.getCount());
            // The stored data file is empty, and the test checks only that loadBitmap returns
            // without throwing.
            frames.loadBitmap(0, PathUtils.FileKind.DATA_FILE);
        } finally {
            data.delete();
            icon.delete();
        }
    }
}
