/*
 * Tests library rules without an activity: byte formatting, how each group takes only items of its
 * types, and how TrashesData sums ticked items and all items. The item sizes 100, 200 and 400 make
 * every sum show exactly which items were counted.
 */
package master.app.libcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import master.app.libcleaner.space.TrashApkGroup;
import master.app.libcleaner.space.TrashGroup;
import master.app.libcleaner.space.TrashSysGroup;
import master.app.libcleaner.space.TrashViewItem;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.trash.TrashesData;
import master.app.libcleaner.utils.StringUtils;

/**
 * The rules the scan, the list and the clean rest on.
 */
public class CleanerRulesTest {
    private final TrashViewItem log = new TrashViewItem(TrashType.LOG_FILE, "a.log", "/a.log", 100);
    private final TrashViewItem thumbnail = new TrashViewItem(TrashType.THUMBNAIL, "t.jpg", "/t.jpg", 200);
    private final TrashViewItem apk = new TrashViewItem(TrashType.APK_FILE, "b.apk", "/b.apk", 400);

    @Test
    public void formatBytesStepsBy1024WithOneDecimalAndAPoint() {
        Locale locale = Locale.getDefault();
        // Germany writes decimals with a comma, so this shows the output keeps a point. finally
        // restores the default for the tests that follow.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("0B", StringUtils.formatBytes(0));
            assertEquals("1023B", StringUtils.formatBytes(1023));
            // A whole number has no ".0": 1024 gives 1KB.
            assertEquals("1KB", StringUtils.formatBytes(1024));
            assertEquals("1.5KB", StringUtils.formatBytes(1536));
            // 32400000 / 1048576 ≈ 30.90, so 30.9MB.
            assertEquals("30.9MB", StringUtils.formatBytes(32400000));
            // 5 << 29 = 2684354560, which is 2.5 × 2^30.
            assertEquals("2.5GB", StringUtils.formatBytes(5L << 29));
            // GB is the largest unit: 2^41 bytes stays 2048GB.
            assertEquals("2048GB", StringUtils.formatBytes(1L << 41));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void groupsKeepTheirOwnTypesAndShowOnlyWithItems() {
        List<TrashViewItem> found = Arrays.asList(log, thumbnail, apk);
        TrashGroup system = new TrashSysGroup();
        system.fillTrashes(found);
        assertEquals(Arrays.asList(log, thumbnail), system.getChildItems());
        assertTrue(system.shouldBeDisplayed());
        // Refilling replaces the earlier items. With only an APK left, the system group has
        // nothing to show.
        system.fillTrashes(Arrays.asList(apk));
        assertFalse(system.shouldBeDisplayed());
        TrashGroup apks = new TrashApkGroup();
        apks.fillTrashes(found);
        // The APK group takes only b.apk, so its size is 400.
        assertEquals(400, apks.getSize());
    }

    @Test
    public void onlyTickedItemsCountAsSelected() {
        TrashesData data = new TrashesData();
        data.getTrashQuick().addAll(Arrays.asList(log, thumbnail, apk));
        // Items start unticked, so nothing is selected.
        assertEquals(0, data.getSelectedTrashSize(false));
        data.loadCheckDefault(false);
        thumbnail.setChecked(false);
        // loadCheckDefault ticks all three items. Unticking the 200-byte thumbnail leaves 100 +
        // 400 = 500, while the total stays 700.
        assertEquals(500, data.getSelectedTrashSize(false));
        assertEquals(700, data.getSize(false));
        // The items went into getTrashQuick, and the true side counts none of them.
        assertEquals(0, data.getSize(true));
    }
}
