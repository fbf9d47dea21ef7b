/*
 * Stand-in for the speakers on the home network: starts one or more StandInSpeaker devices on
 * 127.0.0.2, 127.0.0.3, ... Run alone with main, or in-process from the launcher and the tests
 * through start/stopAll.
 */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class StandInSpeakers {
    /** The first speaker's address; speaker i gets 127.0.0.(FIRST_HOST + i) (system property standin.firstHost). */
    public static final int FIRST_HOST = Integer.getInteger("standin.firstHost", 2);

    /** Starts count speakers named "Speaker 1", "Speaker 2", ... with their HTTP API on httpPort. */
    public static List<StandInSpeaker> start(int count, int httpPort) throws IOException {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            names.add("Speaker " + i);
        }
        return start(names, httpPort);
    }

    /** Starts one speaker per name on 127.0.0.2, 127.0.0.3, ...; stops those already started if one fails. */
    public static List<StandInSpeaker> start(List<String> names, int httpPort) throws IOException {
        List<StandInSpeaker> speakers = new ArrayList<>();
        try {
            for (int i = 0; i < names.size(); i++) {
                String ip = "127.0.0." + (FIRST_HOST + i);
                StandInSpeaker s = new StandInSpeaker(names.get(i), ip, httpPort);
                s.start();
                speakers.add(s);
            }
        } catch (IOException e) {
            stopAll(speakers, new ArrayList<>());
            throw e;
        }
        return speakers;
    }

    /** Stops every speaker, each sending NOTIFY ssdp:byebye to byeByeTo (may be empty). */
    public static void stopAll(List<StandInSpeaker> speakers, List<InetSocketAddress> byeByeTo) {
        for (StandInSpeaker s : speakers) {
            s.stop(byeByeTo);
        }
    }

    /** Usage: StandInSpeakers [--speakers N] [--http-port P] [--quiet] [name ...] */
    public static void main(String[] args) throws Exception {
        int count = 1;
        int httpPort = 80;
        List<String> names = new ArrayList<>();
        StandInSpeaker.verbose = true;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--speakers")) {
                count = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--http-port")) {
                httpPort = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--quiet")) {
                StandInSpeaker.verbose = false;
            } else {
                names.add(args[i]);
            }
        }
        final List<StandInSpeaker> speakers = names.isEmpty() ? start(count, httpPort) : start(names, httpPort);
        for (StandInSpeaker s : speakers) {
            System.out.println("speaker name=\"" + s.getName() + "\" uuid=" + s.getUdn() + " ip=" + s.getIp()
                    + " http=" + s.getHttpPort() + " ssdp=" + StandInSpeaker.SSDP_PORT + " scan=" + StandInSpeaker.SCAN_PORT
                    + " uart=" + s.getUartPort() + " description=" + s.getDescriptionUrl());
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stopAll(speakers, new ArrayList<>())));
        Thread.currentThread().join();
    }
}
