// Stand-in for the karaoke server, which cannot be had here: serves its two SOAP services
// (src/main/wsdl) on a loopback port with an in-memory queue of selected songs, and takes typed
// commands on standard input in place of the server's pages where guests pick songs.
package karaoke.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import karaoke.model.generated.SelectedSong;
import karaoke.model.generated.SelectedSongInfo;
import karaoke.model.generated.SongInfo;
import karaoke.webservice.generated.ConfigurationWebService;
import karaoke.webservice.generated.JukeWebService;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

public class KaraokeServer implements JukeWebService, ConfigurationWebService {
	static final String HELP = "commands: add TYPE LOCATION BALANCE NAME | cancel | repeat | accompany on|off | list";
	private static final List<SelectedSongInfo> queue = new ArrayList<SelectedSongInfo>();
	private static boolean accompanySound = false;
	private static String songRepository;
	private static long nextId = 1;

	// Serves the two services on the loopback port; the songs are files under songFolder.
	public static SimpleAxisServer start(int port, File songFolder) throws Exception {
		songRepository = songFolder.getAbsoluteFile().toURI().toString().replaceAll("/$", "");
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(new FileProvider(KaraokeServer.class.getResourceAsStream("server-config.wsdd")));
		server.setServerSocket(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		server.start(false);
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Karaoke server on port " + args[0] + ", songs in " + songRepository + "\n" + HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;)
			System.out.println(command(line));
	}

	// One typed command, as a guest's pick or a change on the server's pages; returns the reply.
	public static synchronized String command(String line) {
		String[] words = line.trim().split("\\s+", 5);
		if (words[0].equals("add") && words.length == 5) {
			SelectedSongInfo song = new SelectedSongInfo(nextId++, "Waiting", new SongInfo(words[4], words[1], words[2], words[3]));
			queue.add(song);
			return "added " + song.getId();
		} else if ((words[0].equals("cancel") || words[0].equals("repeat")) && !queue.isEmpty()) {
			queue.get(0).setStatus(words[0].equals("cancel") ? "Cancel" : "Repeat");
		} else if (words[0].equals("accompany") && words.length == 2) {
			accompanySound = words[1].equals("on");
		} else if (!words[0].equals("list")) {
			return HELP;
		}
		StringBuilder list = new StringBuilder("accompany " + (accompanySound ? "on" : "off"));
		for (SelectedSongInfo song : queue)
			list.append("\n").append(song.getId()).append(" ").append(song.getStatus()).append(" ").append(song.getSongInfo().getName());
		return list.toString();
	}

	public boolean isEnabledAccompanySound() {
		synchronized (KaraokeServer.class) {
			return accompanySound;
		}
	}

	public SelectedSongInfo getFirstSelectedSong() {
		return selectedSong(0);
	}

	public SelectedSongInfo getSecondSelectedSong() {
		return selectedSong(1);
	}

	private static synchronized SelectedSongInfo selectedSong(int index) {
		return index < queue.size() ? queue.get(index) : null;
	}

	public void deleteSelectedSong(Long id) {
		synchronized (KaraokeServer.class) {
			queue.remove(find(id));
		}
	}

	public void updateSelectedSong(SelectedSong selectedSong) {
		synchronized (KaraokeServer.class) {
			SelectedSongInfo song = find(selectedSong.getId());
			if (song != null)
				song.setStatus(selectedSong.getStatus());
		}
	}

	public void cancelPlayingSong() {
		synchronized (KaraokeServer.class) {
			for (SelectedSongInfo song : queue)
				if ("Playing".equals(song.getStatus()))
					song.setStatus("Cancel");
		}
	}

	public String getKaraokeSongRepository() {
		return songRepository;
	}

	private static SelectedSongInfo find(Long id) {
		for (SelectedSongInfo song : queue)
			if (song.getId().equals(id))
				return song;
		return null;
	}
}
