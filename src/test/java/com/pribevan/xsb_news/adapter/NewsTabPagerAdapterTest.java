/*
 * Robolectric tests for NewsTabPagerAdapter. They run against a local HTTP server that returns a
 * JSON title array chosen by request path. Each test builds tabs that point at the server and,
 * where pages matter, attaches the adapter to a ViewPager. It then pumps the main looper until
 * each fragment's RecyclerView lists the expected titles. setUp creates the server, activity,
 * pager and adapter fresh for every test.
 */
package com.pribevan.xsb_news.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pribevan.xsb_news.R;
import com.pribevan.xsb_news.bean.NewsTab;
import com.pribevan.xsb_news.fragment.NewsTabFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NewsTabPagerAdapterTest {

    /**
     * Response bodies by path; "/bad" is cut off mid-array to drive the fragment's parse-failure
     * path.
     */
    private final Map<String, String> news = Map.of("/a", "[{\"title\":\"A1\"},{\"title\":\"A2\"}]",
            "/b", "[{\"title\":\"B1\"}]", "/bad", "[{\"title\":");
    private HttpServer server;
    private FragmentActivity activity;
    private ViewPager pager;
    private NewsTabPagerAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; tab() reads the real one back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 sends the body chunked, so any size works and it ends when the
            // exchange closes.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(news.get(exchange.getRequestURI().getPath()).getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        activity = Robolectric.setupActivity(FragmentActivity.class);
        pager = new ViewPager(activity);
        pager.setId(1);
        activity.setContentView(pager);
        adapter = new NewsTabPagerAdapter(activity.getSupportFragmentManager());
    }

    /**
     * Ids decide tab equality, so building a new tab with a used id stands for the same tab with
     * changed settings; the title "name <id>" gives getPageTitle a checkable value.
     */
    private NewsTab tab(String id, String path) {
        NewsTab tab = new NewsTab();
        tab.id = id;
        tab.name = "name " + id;
        tab.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        tab.enabled = true;
        return tab;
    }

    private void update(NewsTab... tabs) {
        // Arrays.asList is fixed-size, so it is copied into an ArrayList the adapter can keep.
        adapter.updateTabs(new ArrayList<>(Arrays.asList(tabs)), false);
    }

    private static void idle() throws InterruptedException {
        // The sleep gives the fetch thread time to finish; idle then runs the main-thread callback
        // it posted, because Robolectric's main looper only runs queued work when told.
        Thread.sleep(20);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Polls up to 200 rounds, roughly four seconds of sleeping, until each visible row's text
     * followed by ";" matches. For example, A1 and A2 give "A1;A2;" and no rows give "". Because
     * shown starts null, even "" waits at least one round.
     */
    private static void assertShows(String titles, NewsTabFragment fragment) throws InterruptedException {
        RecyclerView view = (RecyclerView) fragment.getView();
        String shown = null;
        for (int i = 0; i < 200 && !titles.equals(shown); i++) {
            idle();
            shown = "";
            for (int j = 0; j < view.getChildCount(); j++) {
                shown += ((TextView) view.getChildAt(j)).getText() + ";";
            }
        }
        assertEquals(titles, shown);
    }

    private void showPages(String firstPath, String secondPath) throws InterruptedException {
        update(tab("1", firstPath), tab("2", secondPath));
        // Tabs are set before attaching, so the pager creates both pages at once.
        pager.setAdapter(adapter);
        idle();
    }

    /**
     * Tab 1 has both images, so it is an image tab. Tab 2 has only a dark image, so it is not.
     * Their query strings feed the width expectations in tabWidth.
     */
    private void updateImageTabs() {
        NewsTab image = tab("1", "/a");
        image.dark_img = "dark?w=96";
        image.light_img = "light?h=40&w=120";
        NewsTab text = tab("2", "/a");
        text.dark_img = "dark?w=wide";
        update(image, text);
    }

    @Test
    public void tabText() {
        assertEquals(0, adapter.getCount());
        update(tab("1", "/a"), tab("2", "/a"));
        assertEquals(2, adapter.getCount());
        assertEquals("name 2", adapter.getPageTitle(1));
    }

    @Test
    public void tabImages() {
        updateImageTabs();
        // Theme 0 is expected to pick the dark address and theme 2 the light one.
        assertEquals("dark?w=96", adapter.getTabImageUrl(0, 0, false));
        assertEquals("light?h=40&w=120", adapter.getTabImageUrl(0, 2, false));
        assertTrue(adapter.isImageTab(0));
        assertFalse(adapter.isImageTab(1));
    }

    @Test
    public void tabWidth() {
        updateImageTabs();
        int space = activity.getResources().getDimensionPixelOffset(R.dimen.xsb_view_viewpager_tab_space);
        // The expected widths are 120 plus spacing for the image tab, and spacing alone for tab 2,
        // whose width is not numeric.
        assertEquals(120 + space, adapter.getTabWidth(0, 0));
        assertEquals(space, adapter.getTabWidth(1, 0));
    }

    @Test
    public void tabImage() throws Exception {
        // A real 40x20 PNG gives loadTabImage a readable file. Laying out the ImageView gives it a
        // non-zero size.
        File file = new File(activity.getCacheDir(), "tab.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView image = new ImageView(activity);
        image.layout(0, 0, 40, 20);
        adapter.loadTabImage(file.getPath(), image, 0, false);
        // Loading may finish on another thread, so the test polls until a drawable appears.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            idle();
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void pages() throws Exception {
        showPages("/a", "/b");
        NewsTabFragment first = adapter.getFragmentAt(0);
        // Right after attaching, page 0 is the primary fragment.
        assertSame(first, adapter.getPrimaryFragment());
        assertShows("A1;A2;", first);
        assertShows("B1;", adapter.getFragmentAt(1));
    }

    @Test
    public void updateTabs() throws Exception {
        showPages("/a", "/a");
        NewsTabFragment kept = adapter.getFragmentAt(0);
        NewsTabFragment removed = adapter.getFragmentAt(1);
        // Tab 1 is kept (same id) and tab 2 is swapped for tab 3, passing true this time.
        adapter.updateTabs(new ArrayList<>(Arrays.asList(tab("1", "/a"), tab("3", "/a"))), true);
        adapter.notifyDataSetChanged();
        idle();
        // The matching tab keeps its fragment instance, and the dropped tab's fragment leaves the
        // FragmentManager.
        assertSame(kept, adapter.getFragmentAt(0));
        assertFalse(activity.getSupportFragmentManager().getFragments().contains(removed));
        // The fragment added with the true flag has no top padding, while the kept one keeps its
        // margin.
        assertEquals(0, adapter.getFragmentAt(1).getView().getPaddingTop());
        assertTrue(kept.getView().getPaddingTop() > 0);
        // A null list empties the adapter.
        adapter.updateTabs(null, false);
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void refresh() throws Exception {
        showPages("/a", "/a");
        NewsTabFragment first = adapter.getFragmentAt(0);
        NewsTabFragment second = adapter.getFragmentAt(1);
        assertShows("A1;A2;", second);
        NewsTab disabled = tab("2", "/a");
        disabled.enabled = false;
        // Re-sending existing ids with changed settings refreshes the live fragments in place.
        // Page 1 switches to "/b", and page 2 is disabled, so its rows clear.
        update(tab("1", "/b"), disabled);
        assertShows("B1;", first);
        assertShows("", second);
        NewsTab grid = tab("1", "/b");
        // A "grid" nav_type must switch the existing list to two columns.
        grid.nav_type = "grid";
        update(grid, disabled);
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) first.getView()).getLayoutManager()).getSpanCount());
        // Truncated JSON leaves page 1 empty rather than keeping its old or partial titles.
        update(tab("1", "/bad"), disabled);
        assertShows("", first);
    }
}
