/*
 * Runs as one thread that owns the VPN tunnel: run polls the tunnel, answer turns each DNS query
 * into a complete IPv4 reply, and run writes that reply back. Listed names are answered locally.
 * Other names are relayed one at a time over a single protected socket, so a slow resolver stalls
 * the loop for up to its one-second timeout.
 */
package com.melsaria;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The VPN's DNS filter: only DNS to the tunnel's 10.111.111.2 enters it; a query for a listed domain
 * or its subdomains gets NXDOMAIN, any other goes to the network's own resolver.
 */
public final class SecurityFilter extends Thread {
    private final SecurityService service;
    private final Set<String> blocked = new HashSet<>();

    /** Both texts list domains, one a line; blank lines and '#' comment lines are skipped. */
    public SecurityFilter(SecurityService service, String listText, String external) {
        this.service = service;
        // The joining newline keeps the last line of one text from merging with the first line of
        // the other.
        for (String line : (listText + "\n" + external).split("\n")) {
            line = line.trim().toLowerCase(Locale.ROOT);
            if (!line.isEmpty() && !line.startsWith("#")) {
                blocked.add(line);
            }
        }
    }

    final boolean isBlocked(String name) {
        // Drops one leading label per pass until a suffix is listed. Cdn.ADS.example tries
        // cdn.ads.example, then ads.example. bads.example falls to example and, having no dot
        // left, is not blocked.
        for (name = name.toLowerCase(Locale.ROOT); !blocked.contains(name); name = name.substring(name.indexOf('.') + 1)) {
            if (name.indexOf('.') < 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void run() {
        ConnectivityManager connectivity = service.getSystemService(ConnectivityManager.class);
        LinkProperties link = connectivity.getLinkProperties(connectivity.getActiveNetwork());
        if (link == null || link.getDnsServers().isEmpty()) {
            Log.w("Test", "No DNS server to relay to");
            return;
        }
        InetAddress upstream = link.getDnsServers().get(0);
        try (ParcelFileDescriptor tun = service.new Builder().setBlocking(false).addAddress(address(1), 32)
                .addDnsServer(address(2)).addRoute(address(2), 32).establish();
             DatagramSocket socket = new DatagramSocket()) {
            service.protect(socket);
            socket.setSoTimeout(1000);
            FileInputStream in = new FileInputStream(tun.getFileDescriptor());
            FileOutputStream out = new FileOutputStream(tun.getFileDescriptor());
            byte[] packet = new byte[32767], reply;
            while (!isInterrupted()) {
                int length = in.read(packet);
                // Nothing was read, so sleeping keeps the loop from spinning.
                if (length <= 0) {
                    Thread.sleep(20);
                } else if ((reply = answer(packet, length, socket, upstream)) != null) {
                    out.write(reply);
                }
            }
        } catch (InterruptedException e) {
            Log.d("Test", "SecurityFilter stopped");
        } catch (IOException e) {
            Log.e("Test", "SecurityFilter failed", e);
        }
    }

    private static InetAddress address(int last) throws IOException {
        return InetAddress.getByAddress(new byte[] {10, 111, 111, (byte) last});
    }

    /** The IPv4/UDP reply to a DNS query packet, or null for anything else. */
    private byte[] answer(byte[] packet, int length, DatagramSocket socket, InetAddress upstream) {
        // The IHL nibble counts 32-bit words, and the 8-byte UDP and 12-byte DNS headers follow
        // it, so IHL 5 gives 20, 28 and 40.
        int header = (packet[0] & 15) * 4, dns = header + 8, end = dns + 12;
        // Wants IPv4, protocol 17 (UDP), room for a name terminator plus QTYPE and QCLASS, and the
        // QR bit clear, since a set top bit makes that byte negative.
        if (packet[0] >> 4 != 4 || packet[9] != 17 || length < end + 5 || packet[dns + 2] < 0) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        // A zero terminator ends the loop with end on that byte. So does a byte of 128 or more,
        // such as a compression pointer.
        for (int label; end < length && (label = packet[end]) > 0; end += label + 1) {
            name.append(name.length() > 0 ? "." : "").append(new String(packet, end + 1, label));
        }
        // A name that runs past the packet leaves no room for the terminator, QTYPE and QCLASS.
        if (end + 5 > length) {
            return null;
        }
        byte[] message;
        if (isBlocked(name.toString())) {
            // The query's id and question, with QR and RA set, RCODE 3 (NXDOMAIN) and no records.
            message = Arrays.copyOfRange(packet, dns, end + 5);
            message[2] |= (byte) 0x80;
            message[3] = (byte) 0x83;
            Arrays.fill(message, 4, 12, (byte) 0);
            // Only the first question was copied, so QDCOUNT is one whatever the query said.
            message[5] = 1;
        } else try {
            // Relays just the DNS message, to the port the query was addressed to, which is read
            // from the UDP destination port.
            socket.send(new DatagramPacket(packet, dns, length - dns, upstream, (packet[header + 2] & 0xff) << 8 | packet[header + 3] & 0xff));
            DatagramPacket response = new DatagramPacket(new byte[4096], 4096);
            socket.receive(response);
            // Trimmed to the received length. A response over 4096 bytes does not fit whole.
            message = Arrays.copyOf(response.getData(), response.getLength());
        } catch (IOException e) {
            Log.w("Test", "DNS query dropped", e);
            return null;
        }
        // IPv4 (TTL 64, UDP) and UDP headers with addresses and ports swapped; UDP checksum 0 means none.
        ByteBuffer reply = ByteBuffer.allocate(28 + message.length).putInt(0x45000000 | 28 + message.length).putInt(0)
                .putInt(0x40110000).put(packet, 16, 4).put(packet, 12, 4).put(packet, header + 2, 2).put(packet, header, 2)
                .putInt(8 + message.length << 16).put(message);
        // Checksum of the fixed 20-byte reply header, computed while its checksum field is still
        // zero. Ten 16-bit words cannot overflow an int, and % 0xffff folds the carries back in.
        int sum = 0;
        for (int i = 0; i < 20; i += 2) {
            sum += reply.getShort(i) & 0xffff;
        }
        return reply.putShort(10, (short) ~(sum % 0xffff)).array();
    }
}
