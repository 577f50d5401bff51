/*
 * Checks under Robolectric that the SDK's asset steps copy the app's assets, byte for byte, into
 * the "bounce" folder on external storage and keep their relative paths, and that no notes.txt is
 * written there. A shadow of the asset manager makes the listing of assets behave as on a device,
 * giving only a folder's immediate children, so the copy code sees the listing it would get on a
 * phone.
 */
package com.chess.newchess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.AssetManager;
import android.os.Environment;

import com.dalnevan.ads.sdk.Utils.OtherUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetTest.DeviceAssetList.class)
public class AssetTest {

    /** The host lists every file below a folder; a device lists its immediate children. */
    @Implements(value = AssetManager.class, isInAndroidSdk = false)
    public static class DeviceAssetList extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            // A LinkedHashSet drops repeats and keeps the first-seen order; host entries
            // "openings/italian.txt", "openings/x.txt" and "start.pgn" give "openings",
            // "start.pgn".
            Set<String> children = new LinkedHashSet<>();
            for (String entry : ShadowArscAssetManager10.nativeList(ptr, path)) {
                children.add(entry.split("/")[0]);
            }
            return children.toArray(new String[0]);
        }
    }

    @Test
    public void myAssetsAreCopiedUnderExternalStorageKeepingTheirPaths() throws IOException {
        // The output is checked only after all three steps have run, so the test holds whichever
        // step writes the files.
        OtherUtil.initAsset(WithServer.app());
        OtherUtil.getAssetFiles();
        OtherUtil.decryptFile();

        File bounce = new File(Environment.getExternalStorageDirectory(), "bounce");
        for (String asset : new String[]{"MyBoards/openings/italian.txt", "MyBoards/start.pgn"}) {
            try (InputStream in = WithServer.app().getAssets().open(asset)) {
                // Each copy must equal its asset exactly, so any change to the bytes on the way
                // fails the test.
                assertArrayEquals(asset, in.readAllBytes(), Files.readAllBytes(new File(bounce, asset).toPath()));
            }
        }
        // No notes.txt may appear at the top of the bounce folder.
        assertFalse(new File(bounce, "notes.txt").exists());
    }
}
