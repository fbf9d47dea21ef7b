/*
 * Runs FirmwareDownloadService against a local HTTP server and checks its effect on disk. A JSON
 * record maps each file URL to a firmware version, and the service fetches the listed files into
 * AppConfig.FIRMWARE_DIR under that version. The test waits for the record to read "{}". It then
 * expects each file in the version's folder and "finish":"YES" in that folder's productinfo.txt.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.galsaza.app.AppHost;
import com.galsaza.app.Radios;
import com.galsaza.app.WAApplication;
import com.sun.net.httpserver.HttpServer;
import config.AppConfig;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The firmware download service: each file the record lists lands in its version's folder, and the version is marked finished. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloadServiceTest {

    @Test
    public void listedFilesAreFetchedIntoTheirVersionAndTheVersionIsMarkedFinished() throws Exception {
        AppHost host = AppHost.start();
        // Port 0 lets the system pick a free port. Each response body is the request path, so a
        // file's bytes show which URL it came from, for example /fw/a.bin.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
        http.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        File version = new File(AppConfig.FIRMWARE_DIR, "9.9.1");
        File record = new File(FirmwareDownloadService.downloadRecordPath);
        try {
            Radios.joinWifi("Home", "a0:b1:c2:d3:e4:01", "127.0.0.1", "127.0.0.1");
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/fw/";
            version.mkdirs();
            // Old copies are deleted so files left from an earlier run cannot satisfy the byte
            // checks below.
            new File(version, "a.bin").delete();
            new File(version, "b.bin").delete();
            // productinfo.txt starts with only the version, so a "finish" key can only have been
            // written by the service.
            FileTool.writeFile("{\"version\":\"9.9.1\"}", version + "/productinfo.txt");
            FileTool.writeFile(new JSONObject().put(url + "a.bin", "9.9.1").put(url + "b.bin", "9.9.1").toString(), record.getPath());
            WAApplication.instance.startService(new Intent(WAApplication.instance, FirmwareDownloadService.class));

            // Waits up to 20 s for the record to read exactly "{}", meaning both URL entries are
            // gone.
            assertTrue(AppHost.waitFor(() -> new String(FileTool.readFile(record.getPath())).equals("{}"), 20000));
            assertArrayEquals("/fw/a.bin".getBytes(), Files.readAllBytes(new File(version, "a.bin").toPath()));
            assertArrayEquals("/fw/b.bin".getBytes(), Files.readAllBytes(new File(version, "b.bin").toPath()));
            assertEquals("YES", new JSONObject(new String(FileTool.readFile(version + "/productinfo.txt"))).getString("finish"));
        } finally {
            // the service's loop runs until the service is destroyed: without a record it stays idle
            record.delete();
            http.stop(0);
            host.stop();
        }
    }
}
