/*
 * Robolectric tests run the activity, the service and the DNS filter against a fake resolver and a
 * tunnel that is a plain file. setUp starts a loopback UDP echo that marks each query as a
 * response, makes it the active network's only DNS server, and creates the empty file that
 * VpnShadows opens as the tunnel. exchange appends a raw IPv4/UDP query to that file and waits for
 * the file to grow. The filter reads and writes through one descriptor, so its reply lands right
 * after the query. Service tests read the running filter from the static securityFilter.
 */
package com.melsaria;

import static com.melsaria.SecurityService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;

import J1.e;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private DatagramSocket resolver;

    /** The network's DNS is a fake resolver on 127.0.0.1; the tunnel is an empty file. */
    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port. exchange addresses its queries to it, and the filter relays to
        // each query's destination port.
        resolver = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                // The update clause runs after each receive, so each query goes back to its sender
                // at its own length. Closing the socket ends the thread.
                for (DatagramPacket p; ; resolver.send(new DatagramPacket(resolved(p.getData()), p.getLength(), p.getSocketAddress()))) {
                    resolver.receive(p = new DatagramPacket(new byte[512], 512));
                }
            } catch (IOException closed) {
            }
        }).start();
        LinkProperties link = new LinkProperties();
        link.addDnsServer(InetAddress.getLoopbackAddress());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The filter relays to the first DNS server of the active network's link, which here is
        // the fake resolver.
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
        VpnShadows.tun = new File(app.getCacheDir(), "tun");
        VpnShadows.tun.createNewFile();
    }

    @After
    public void tearDown() {
        stopSecurityFilter();
        resolver.close();
    }

    /**
     * Sets QR, and RA with RCODE 0, in place, leaving the query's counts unchanged.
     */
    private static byte[] resolved(byte[] query) {
        query[2] |= (byte) 0x80;
        query[3] = (byte) 0x80;
        return query;
    }

    private static SecurityService start(String action) {
        return Robolectric.buildService(SecurityService.class, new Intent(action)).create().startCommand(0, 1).get();
    }

    private static String notification(SecurityService service, String key) {
        return shadowOf(service).getLastForegroundNotification().extras.getString(key);
    }

    /** Writes a DNS query for name into the tunnel; returns the query's DNS part and the reply. */
    private byte[][] exchange(String name) throws Exception {
        ByteArrayOutputStream query = new ByteArrayOutputStream();
        int port = resolver.getLocalPort();
        query.writeBytes(new byte[] {0x45, 0, 0, 0, 0, 0, 0, 0, 64, 17, 0, 0, 10, 111, 111, 1, 10, 111, 111, 2,
                0, 53, (byte) (port >> 8), (byte) port, 0, 0, 0, 0, 0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        for (String label : name.split("\\.")) {
            query.write(label.length());
            query.writeBytes(label.getBytes());
        }
        // Root terminator, QTYPE 1 (A), QCLASS 1 (IN).
        query.writeBytes(new byte[] {0, 0, 1, 0, 1});
        // end is the file size with the query in it. Polling for growth past it waits at most 500
        // × 10 ms.
        long end = VpnShadows.tun.length() + query.size();
        Files.write(VpnShadows.tun.toPath(), query.toByteArray(), StandardOpenOption.APPEND);
        for (int i = 0; i < 500 && VpnShadows.tun.length() == end; i++) {
            Thread.sleep(10);
        }
        byte[] sent = query.toByteArray(), tun = Files.readAllBytes(VpnShadows.tun.toPath());
        // The query's DNS part starts after its 28 bytes of IPv4 and UDP header. The reply is
        // everything written after end.
        return new byte[][] {Arrays.copyOfRange(sent, 28, sent.length), Arrays.copyOfRange(tun, (int) end, tun.length)};
    }

    @Test
    public void mainActivityStartsAndAnswersTheChannel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> answers = new ArrayList<>();
        e.c result = new e.c() {
            public void success(Object value) {
                answers.add("success " + value);
            }

            public void notImplemented() {
                answers.add("notImplemented");
            }
        };
        // The handler for the "adblock" channel, taken from the engine's messenger map, where the
        // activity's setup put it.
        e.a handler = activity.l.b.c.o.h.get("adblock");
        handler.a(new e.b("integrity"), result);
        handler.a(new e.b("other"), result);
        assertEquals(List.of("success null", "notImplemented"), answers);
        assertNotNull(MainActivity.methodChannel);
    }

    @Test
    public void activityResultsStartAndStopTheService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Request codes 1235 and 1236 print themselves. A cancelled 1234 prints nothing and starts
        // nothing.
        System.setOut(new PrintStream(printed));
        activity.onActivityResult(1234, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(1235, Activity.RESULT_OK, null);
        activity.onActivityResult(1236, Activity.RESULT_OK, null);
        System.setOut(out);
        assertEquals("12351236", printed.toString());
        assertNull(shadowOf(activity).getNextStartedService());
        // Only 1234 with RESULT_OK starts the service, and it does so with ACTION_CONNECT.
        activity.onActivityResult(1234, Activity.RESULT_OK, null);
        assertEquals(ACTION_CONNECT, shadowOf(activity).getNextStartedService().getAction());
        activity.stopSecurityService(activity);
        assertEquals(ACTION_DISCONNECT, shadowOf(activity).getNextStartedService().getAction());
    }

    @Test
    public void dataBinderMapperListsTheBaseAdapters() {
        List<O.b_2> mappers = new DataBinderMapperImpl().a();
        assertTrue(mappers.size() == 1 && mappers.get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
    }

    @Test
    public void contentBlockerProviderAnswersAtItsAuthority() {
        ContentResolver resolver = app.getContentResolver();
        Uri uri = Uri.parse("content://com.melsaria.contentblocker/rules");
        assertNull(resolver.query(uri, null, null, null, null));
        assertNull(resolver.insert(uri, new ContentValues()));
        assertEquals(0, resolver.delete(uri, null, null) + resolver.update(uri, new ContentValues(), null, null));
    }

    @Test
    public void createdServiceHasTmpfileAndChannel() {
        SecurityService service = Robolectric.buildService(SecurityService.class).create().get();
        assertEquals(service.getCacheDir().getAbsolutePath(), System.getProperty("java.io.tmpdir"));
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel("https_guard"));
    }

    @Test
    public void startRunsTheRawListAndShowsTheNotification() {
        SecurityService service = start(ACTION_CONNECT);
        SecurityFilter filter = securityFilter;
        // doubleclick.net is blocked by the list used on a plain connect.
        assertTrue(filter.isAlive() && filter.isBlocked("doubleclick.net"));
        assertEquals("Security is running", notification(service, Notification.EXTRA_TITLE));
        assertEquals("Protection on, Ad blocking on", notification(service, Notification.EXTRA_BIG_TEXT));
        // commit writes synchronously, so the next notification already reads isSecure as false.
        service.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putBoolean("isSecure", false).commit();
        service.showForegroundNotification();
        assertEquals("Protection off, Ad blocking on", notification(service, Notification.EXTRA_BIG_TEXT));
        start(ACTION_CONNECT);
        // A second connect keeps the running filter rather than starting another.
        assertSame(filter, securityFilter);
    }

    @Test
    public void listedDomainsGetNxdomainAndOthersTheResolversAnswer() throws Exception {
        start(ACTION_CONNECT);
        for (String name : new String[] {"ads.example.com", "cdn.ads.example.com"}) {
            byte[][] sent = exchange(name);
            // Expected NXDOMAIN: flags 0x0100 become 0x8183, that is QR plus RD, then RA plus
            // RCODE 3. The query's counts (one question, nothing else) stay unchanged.
            sent[0][2] = (byte) 0x81;
            sent[0][3] = (byte) 0x83;
            assertArrayEquals(sent[0], Arrays.copyOfRange(sent[1], 28, sent[1].length));
        }
        byte[][] sent = exchange("example.org");
        byte[] reply = sent[1];
        // A relayed query comes back as the resolver's echo, after the 28 header bytes.
        assertArrayEquals(resolved(sent[0]), Arrays.copyOfRange(reply, 28, reply.length));
        // Summing all ten header words, checksum included, gives a multiple of 0xffff when the
        // checksum is right.
        int sum = 0;
        for (int i = 0; i < 20; i += 2) {
            sum += (reply[i] & 0xff) << 8 | reply[i + 1] & 0xff;
        }
        assertEquals(0, sum % 0xffff);
    }

    @Test
    public void updateRestartsTheFilterOnTheInternalList() throws IOException {
        Notification shown = shadowOf(start(ACTION_CONNECT)).getLastForegroundNotification();
        // The dashes only lengthen the file. As a '#' line they block nothing.
        Files.writeString(app.getFileStreamPath("oisd_big.txt").toPath(), "onlybig.example\n#" + "-".repeat(100));
        SecurityService service = start(ACTION_UPDATE);
        assertTrue(securityFilter.isBlocked("onlybig.example"));
        // The update list replaces the one used on connect rather than adding to it.
        assertFalse(securityFilter.isBlocked("doubleclick.net"));
        assertNotSame(shown, shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void stopUnknownAndNullIntentEndTheFilter() {
        for (String action : new String[] {ACTION_DISCONNECT, "com.melsaria.OTHER", null}) {
            SecurityService service = start(ACTION_CONNECT);
            SecurityFilter filter = securityFilter;
            assertTrue(filter.isAlive());
            // Start id 2 follows the connect's 1. Disconnect, an unknown action and a null intent
            // each answer START_NOT_STICKY.
            assertEquals(Service.START_NOT_STICKY, service.onStartCommand(action == null ? null : new Intent(action), 0, 2));
            assertFalse(filter.isAlive() || securityFilter != null);
            assertTrue(shadowOf(service).isStoppedBySelf() && shadowOf(service).isForegroundStopped());
        }
    }

    @Test
    public void listRules() throws IOException {
        // A null service works here because the constructor only stores it and isBlocked never
        // touches it.
        SecurityFilter filter = new SecurityFilter(null, "# comment.example\n\n  Ads.Example \n", "");
        assertTrue(filter.isBlocked("ads.example") && filter.isBlocked("Cdn.ADS.example"));
        // Parents of a listed name stay open, bads.example shares only a suffix and not a label
        // boundary, and the '#' line lists nothing.
        assertFalse(filter.isBlocked("example") || filter.isBlocked("bads.example") || filter.isBlocked("comment.example"));
        Files.writeString(app.getFileStreamPath("oisd_big.txt").toPath(), "short.example\n");
        start(ACTION_CONNECT);
        // A short oisd_big.txt leaves connect on its usual list.
        assertFalse(securityFilter.isBlocked("short.example"));
        assertTrue(securityFilter.isBlocked("doubleclick.net"));
    }
}
