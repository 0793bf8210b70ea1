/*
 * Pages a ThemeDataManager through a fake tab served by LocalServer, whose handler answers each
 * POST from the page number in its body: page 1 holds 10 themes with hasNext true, and any other
 * page holds 3 with hasNext false. The test checks the first refresh, a page-2 load set off by
 * setCurrentPosition, the leading contact entry that setFirstPage adds, and that loadMore sends
 * nothing after the last page.
 */
package com.obraren.callshow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.annimon.stream.Optional;
import com.obraren.callshow.LocalServer;
import com.obraren.callshow.bean.ThemeListData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeDataManagerTest {

    /** Page 1 holds 10 themes and has a next page; page 2 holds 3 and is the last. */
    private static byte[] page(String body, List<String> requests) {
        // Bodies are recorded so the test can count requests and check classifyId.
        requests.add(body);
        Matcher m = Pattern.compile("\"page\":(\\d+)").matcher(body);
        // With no page field the page is 0, which gets 3 themes and hasNext false.
        int page = m.find() ? Integer.parseInt(m.group(1)) : 0;
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < (page == 1 ? 10 : 3); i++) {
            // Ids have the form page-index, for example "1-0".
            list.append(i == 0 ? "" : ",").append("{\"id\":\"").append(page).append('-').append(i)
                    .append("\",\"templateName\":\"t\",\"type\":1}");
        }
        return ("{\"code\":200,\"data\":{\"hasNext\":" + (page == 1) + ",\"list\":[" + list + "]}}")
                .getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void pagesThroughTheTabAndNotifiesListeners() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        List<Optional<ThemeListData>> results = new ArrayList<>();
        try (LocalServer server = new LocalServer(request -> page(request[1], requests))) {
            // Instances are kept per key, so this one is released at the end.
            ThemeDataManager manager = ThemeDataManager.getInstance("tab7");
            // The first page puts the contact entry at index 0, so getThemes(true) gives 1 + 10 =
            // 11.
            manager.setFirstPage(true);
            manager.setClassifyId("7");
            manager.addListener("grid", results::add);
            manager.refresh();
            LocalServer.waitFor(() -> results.size() == 1);

            assertTrue(requests.get(0).contains("\"classifyId\":\"7\""));
            assertTrue(manager.hasNext());
            assertTrue(manager.getThemes(true).get(0).isContactEntry());
            assertEquals(11, manager.getThemes(true).size());

            // Position 8 of 10 loads page 2 without any explicit loadMore call.
            manager.setCurrentPosition(8);
            LocalServer.waitFor(() -> results.size() == 2);

            assertEquals(2, manager.getCurrentPage());
            // Without the entry: 10 + 3 = 13.
            assertEquals(13, manager.getThemes(false).size());
            assertFalse(manager.hasNext());
            manager.loadMore();
            // The request count stays at 2, since loadMore sends nothing once hasNext is false.
            assertEquals(2, requests.size());
            ThemeDataManager.release("tab7");
        }
    }
}
