/*
 * Calls AppUtils's file helpers directly on a temporary folder. copyFile must create the missing
 * parent folders and overwrite an existing target with shorter content. readFile must give null
 * for a missing file, and getJsonByStr must give an empty object for null or non-JSON text.
 */
package org.egret.android_template.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update's file rules that MainActivityTest's runs don't reach. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aShorterListReplacesTheCachedOneWholeAndAnUnreadableListIsEmpty() throws Exception {
        File from = tmp.newFile("backup.json");
        Files.writeString(from.toPath(), "{\"a\":\"2\"}");
        File to = new File(tmp.getRoot(), "upd/http/host/filelist.json");
        AppUtils.copyFile(from.getPath(), to.getPath());
        Files.writeString(from.toPath(), "{}");
        // The second copy is shorter than the first, so the target must hold exactly {} with no
        // bytes left over from {"a":"2"}.
        AppUtils.copyFile(from.getPath(), to.getPath());
        assertEquals("{}", Files.readString(to.toPath()));

        assertNull(AppUtils.readFile(new File(tmp.getRoot(), "missing.json")));
        assertEquals(0, AppUtils.getJsonByStr(null).length());
        // An HTML error body, such as a failing server's reply, also parses to an empty object
        // instead of throwing.
        assertEquals(0, AppUtils.getJsonByStr("<html>502</html>").length());
    }
}
