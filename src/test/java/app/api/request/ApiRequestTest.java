/*
 * Robolectric tests that drive real request classes against a local HTTP server. They add a
 * favourite shop and list it back, page a shop list across two pages, and check that a wrongly
 * signed answer is refused while a general-list request still accepts it. setUp starts a
 * StubServer and a signed-in context and tearDown stops the server. Answers are handled on the
 * main looper, so each wait goes through ApiTestSupport.await, and Pages gathers each page a
 * loader reports, turning any failure into a test error.
 */
package app.api.request;

import static app.api.request.ApiTestSupport.MEMBER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import net.velnebex.passport.android.model.FavoriteStore;
import net.velnebex.passport.android.model.Shop;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        server = ApiTestSupport.startServer();
        context = ApiTestSupport.signedInContext();
    }

    @After
    public void tearDown() {
        // The signature test stops and clears the server itself, so tearDown must skip it then.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void followedShopIsAddedOnTheServerAndListedBack() {
        // Checked first, so the later contains proves that the add request, not the seed data, put
        // the shop there.
        assertFalse(server.favoriteStoreCodes(MEMBER).contains("0005"));

        FavoriteStoreListRequest request = new FavoriteStoreListRequest(context);
        ApiTestSupport.Recorder added = new ApiTestSupport.Recorder();
        request.addFavoriteStore("0005", added);
        ApiTestSupport.await(added::done);
        // The message shows the error code or failure that arrived when success is null.
        assertNotNull("add answered " + added.errorCode + " " + added.failure, added.success);
        assertTrue(server.favoriteStoreCodes(MEMBER).contains("0005"));

        List<JSONObject> pages = new ArrayList<>();
        // The listener is set before fetchNextPage so that the page is captured; request.items is
        // read only after a page has arrived.
        request.listener = new Pages(pages);
        request.fetchNextPage();
        ApiTestSupport.await(() -> !pages.isEmpty());
        boolean listed = false;
        for (FavoriteStore store : request.items) {
            // |= keeps listed true once any store matches.
            listed |= "0005".equals(store.shopCd);
        }
        assertTrue(listed);
    }

    @Test
    public void pagedListLoadsTheSecondPageFromTheNextOffset() {
        ShopListRequest request = new ShopListRequest(context);
        request.setNearbyParams(35.681, 139.767, 100f, "0");
        // num 5 caps a page at five shops, so the seed must hold more than five for a second page
        // to exist.
        request.putParam("num", "5");
        List<JSONObject> pages = new ArrayList<>();
        request.listener = new Pages(pages);

        request.fetchNextPage();
        ApiTestSupport.await(() -> pages.size() == 1);
        int total = pages.get(0).optInt("count");
        assertTrue("seed has more shops than one page", total > 5);
        assertEquals(5, request.items.size());
        assertTrue(request.hasMore);
        // After five items the next offset is 6, so the offset counts from one.
        assertEquals(6, request.pageIndex);

        request.fetchNextPage();
        ApiTestSupport.await(() -> pages.size() == 2);
        // The second page brings the rest: with a count of 8, for example, 5 + 3 items, and
        // hasMore turns false; the loop then rejects any shop code seen twice.
        assertEquals(total, request.items.size());
        assertFalse(request.hasMore);
        List<String> codes = new ArrayList<>();
        for (Shop shop : request.items) {
            assertFalse("no shop twice", codes.contains(shop.shopCode));
            codes.add(shop.shopCode);
        }
    }

    @Test
    public void answerWithWrongSignatureIsRefusedButExemptGeneralListIsNot() throws Exception {
        // The stub must stop first, or binding the same loopback port fails; the fake then
        // receives the requests the stub would have.
        server.stop();
        server = null;
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StubServer.DEFAULT_PORT), 0);
        fake.createContext("/", exchange -> {
            byte[] body = "{\"resultCode\":0,\"masterList\":[],\"count\":0}".getBytes(StandardCharsets.UTF_8);
            // Every path answers a success body but with a signature header that does not match
            // it.
            exchange.getResponseHeaders().add(StubServer.SIGNATURE_HEADER, "00");
            exchange.sendResponseHeaders(200, body.length);
            // try-with-resources closes the response stream, which ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        fake.start();
        try {
            ApiTestSupport.Recorder signed = new ApiTestSupport.Recorder();
            new FavoriteStoreListRequest(context).addFavoriteStore("0005", signed);
            ApiTestSupport.await(signed::done);
            assertNull(signed.success);
            // A refused signature is reported like a transport error, with the network-error
            // string.
            assertEquals(context.getString(net.velnebex.passport.android.my.R.string.network_error), signed.failure);

            List<JSONObject> lists = new ArrayList<>();
            new LastFetchGeneralListRequest(context, new LastFetchGeneralListRequest.GeneralListCallback() {
                @Override
                public void onFailedWithErrorCode(int errorCode) {
                    // Both failure callbacks throw, so a refused general list fails the test at
                    // once.
                    throw new AssertionError("error " + errorCode);
                }

                @Override
                public void onFailed(PagedListLoader<?> loader) {
                    throw new AssertionError("general list refused");
                }

                @Override
                public void onSuccess(JSONObject object) {
                    lists.add(object);
                }
            }).fetchNextPage();
            ApiTestSupport.await(() -> !lists.isEmpty());
        } finally {
            // stop(0) frees the port without waiting for open exchanges.
            fake.stop(0);
        }
    }

    /** Collects each page the loader reports; a failure fails the test. */
    private static class Pages implements PagedListLoader.ListListener {
        /**
         * Owned by the test; entries are added on the main looper, where await checks them.
         */
        private final List<JSONObject> pages;

        Pages(List<JSONObject> pages) {
            this.pages = pages;
        }

        @Override
        public void onSuccess(JSONObject jsonList) {
            pages.add(jsonList);
        }

        @Override
        public void onFailure(PagedListLoader<?> loader) {
            throw new AssertionError("page failed");
        }

        @Override
        public void onError(int errorType) {
            throw new AssertionError("page error " + errorType);
        }
    }
}
