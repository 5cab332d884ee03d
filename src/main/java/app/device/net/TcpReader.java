/*
 * Parses /proc/net/tcp into entries holding a local address and port. It reports whether the port
 * of the first entry bound to address 0 also appears on an entry with a non-zero local address.
 * Entry converts the hex fields of one line, and hasListeningTcpPort reads every line, picks that
 * port, then scans the list again. Missing storage permission, and any read or parse failure, give
 * false.
 */
package app.device.net;

import app.util.PermissionUtils;

import android.Manifest;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 读取 TCP 端口信息
 */
public class TcpReader {
    /**
     * Keeps only the local address and port. The other fields are accepted and ignored.
     */
    public static class Entry {
        public long address;
        public int port;

        @SuppressWarnings("unused")
        public Entry(String sl, String localAddress, String localPort,
                     String remoteAddress, String remotePort, String state, String txQueue,
                     String rxQueue, String timerActive, String timerWhen,
                     String retransmits, String uid, String timeout, String inode) {
            // sl is parsed and discarded, so a malformed line throws NumberFormatException, which
            // ends the whole scan with false.
            Integer.parseInt(sl, 16);
            // The local address is hex, so "0100007F" becomes 16777343. Callers only test whether
            // it equals 0.
            this.address = Long.parseLong(localAddress, 16);
            this.port = Integer.parseInt(localPort, 16);
        }

        public static Entry fromFields(String[] fields) {
            // Splitting on \W+ breaks at colons and spaces and leaves an empty field 0 for the
            // leading spaces. For example, "  0: 00000000:1F90 ..." gives ["", "0", "00000000",
            // "1F90", ...], so port 1F90 parses to 8080.
            return new Entry(
                    fields[1],
                    fields[2],
                    fields[3],
                    fields[4],
                    fields[5],
                    fields[6],
                    fields[7],
                    fields[8],
                    fields[9],
                    fields[10],
                    fields[11],
                    fields[12],
                    fields[13],
                    fields[14]
            );
        }
    }

    /**
     * 取第一个本地地址为 0 的端口，检查是否还有本地地址非 0 的连接使用同一端口
     * @param context 上下文
     * @return 存在这样的连接时返回 true
     */
    public static boolean hasListeningTcpPort(Context context) throws IOException {
        // 需要存储权限，否则不检测
        if (!PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }

        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/net/tcp")), 1000);
            String line;

            // Skips the header line.
            br.readLine();

            ArrayList<Entry> entries = new ArrayList<>();
            while ((line = br.readLine()) != null) {
                entries.add(Entry.fromFields(line.split("\\W+")));
            }

            br.close();

            int port = -1;
            for (Entry entry : entries) {
                // Only the first entry with address zero counts. Later ones are ignored.
                if (entry.address == 0) {
                    port = entry.port;
                    break;
                }
            }

            boolean hasPort = false;
            if (port != -1) {
                for (Entry entry : entries) {
                    // The loop keeps going after a match, which does not change the result.
                    if (entry.address != 0 && entry.port == port) {
                        hasPort = true;
                    }
                }
            }

            return hasPort;
        } catch (Exception e) {
        } finally {
            if (br != null) {
                br.close();
            }
        }

        // Reached only after an exception has been swallowed.
        return false;
    }
}
