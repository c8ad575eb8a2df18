package com.velrevia.tools;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the camera vendor's LAN search SDK (native code that no registry serves).
 * search2() sends one search datagram over UDP to the address of the setting hisearch.host (the
 * LAN broadcast address by default) on the port of hisearch.port, and hands each camera's answer,
 * the text "uid ip", to ISearchResult until stop(). Every test and run here sets hisearch.host to
 * 127.0.0.1, where the Camera stand-in answers.
 */
public class HiSearchSDK {

    public static final String HOST_SETTING = "hisearch.host";
    public static final String PORT_SETTING = "hisearch.port";
    public static final int DEFAULT_PORT = 8002;
    public static final String REQUEST = "HISEARCH";

    public interface ISearchResult {
        void onReceiveSearchResult(HiSearchResult result);
    }

    public static class HiSearchResult {
        public String uid;
        public String ip;
    }

    private final ISearchResult callback;
    private DatagramSocket socket;
    private Thread receiver;

    public HiSearchSDK(ISearchResult callback) {
        this.callback = callback;
    }

    public void search2() throws IOException {
        socket = new DatagramSocket();
        socket.setBroadcast(true);
        byte[] request = REQUEST.getBytes(StandardCharsets.UTF_8);
        InetAddress host = InetAddress.getByName(System.getProperty(HOST_SETTING, "255.255.255.255"));
        socket.send(new DatagramPacket(request, request.length, host, Integer.getInteger(PORT_SETTING, DEFAULT_PORT)));
        final DatagramSocket answers = socket;
        receiver = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[512];
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        answers.receive(packet);
                    } catch (IOException closed) {
                        return;
                    }
                    String[] answer = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)
                            .split(" ");
                    if (answer.length == 2) {
                        HiSearchResult result = new HiSearchResult();
                        result.uid = answer[0];
                        result.ip = answer[1];
                        callback.onReceiveSearchResult(result);
                    }
                }
            }
        }, "HiSearchSDK");
        receiver.start();
    }

    /** Ends the search; no answer is handed on after it returns. */
    public void stop() throws InterruptedException {
        socket.close();
        receiver.join();
    }
}
