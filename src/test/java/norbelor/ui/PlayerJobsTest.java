/*
 * Drives the player end to end. The @BeforeClass method builds media with ffmpeg in a temp folder,
 * starts KaraokeServer on a free loopback port and runs JNorbeLor.main against it, and the jobs
 * then run in name order on that one shared server and frame. Jobs change the queue only through
 * KaraokeServer.command, and they check results through the queue listing, the frame's player and
 * panels, screen captures and pactl's stream list. Most jobs end by waiting for the emptied queue
 * and the transition video, which is the state the next job starts from.
 */
package norbelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.media.Controller;
import javax.media.GainControl;
import javax.media.bean.playerbean.MediaPlayer;
import javax.sound.sampled.FloatControl;

import karaoke.server.KaraokeServer;
import norbelor.util.Config;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The player's jobs, run as a user runs them: JNorbeLor started against the karaoke server's
// replacement, on media made here with ffmpeg.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerJobsTest {
    /**
     * Temporary folder that ffmpeg writes into and that the server uses as its song folder; it
     * must be set before any ffmpeg call, which runs there.
     */
    static File songs;
    static int port;
    /**
     * Replaced when job08 stops the server and starts a new one on the same port.
     */
    static SimpleAxisServer server;
    /**
     * The player's frame, read once the player has started and shared by every job.
     */
    static JMediaPlayerFrame frame;

    @BeforeClass
    public static void startServerAndPlayer() throws Exception {
        songs = Files.createTempDirectory("songs").toFile();
        song("a.mov", 3, "red");
        song("long.mov", 30, "green");
        // Thirty seconds of a 660 Hz stereo tone, MP2-encoded in a raw MPEG audio stream under an
        // .mp3 name, the same length as long.mov; job06 expects a second sound stream while
        // accompaniment is on.
        ffmpeg("-f", "lavfi", "-i", "sine=f=660:d=30", "-ac", "2", "-b:a", "192k", "-c:a", "mp2", "-f", "mp2", "long.mp3");
        // Binding port 0 makes the system pick a free port, and the socket is closed at once so
        // the server can bind that port.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // The server is up before the player starts, so the player's first calls find it.
        server = KaraokeServer.start(port, songs);
        JNorbeLor.main(new String[] { "localhost", "" + port });
        frame = JMediaPlayerFrame.getInstance();
    }

    /**
     * Writes a .mov of the given length into the song folder: a solid 320x240 picture in the named
     * color as MJPEG, plus a stereo sine tone as 16-bit big-endian PCM.
     */
    static void song(String name, int seconds, String color) throws Exception {
        ffmpeg("-f", "lavfi", "-i", "color=c=" + color + ":s=320x240:d=" + seconds, "-f", "lavfi", "-i", "sine=d=" + seconds,
                "-c:v", "mjpeg", "-c:a", "pcm_s16be", "-ac", "2", "-f", "mov", name);
    }

    /**
     * Prefixes ffmpeg -loglevel error so only errors reach the inherited console, runs in the song
     * folder so output names are relative to it, and fails unless ffmpeg exits with 0.
     */
    static void ffmpeg(String... args) throws Exception {
        String[] command = new String[args.length + 3];
        command[0] = "ffmpeg";
        command[1] = "-loglevel";
        command[2] = "error";
        System.arraycopy(args, 0, command, 3, args.length);
        assertEquals(0, new ProcessBuilder(command).directory(songs).inheritIO().start().waitFor());
    }

    /**
     * Each round checks the condition first, then fails if 25 seconds have passed, then sleeps 100
     * ms before checking again; an exception from the condition ends the wait at once.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 25000; !condition.call(); Thread.sleep(100))
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
    }

    /**
     * The listing starts with the accompaniment line and adds one "id status name" line per queued
     * song, so it holds a line break only while the queue is not empty.
     */
    static String queue() {
        return KaraokeServer.command("list");
    }

    /**
     * The name goes last because the server splits a command into at most five words, which lets a
     * name hold spaces.
     */
    static void add(String type, String location, String balance, String name) {
        KaraokeServer.command("add " + type + " " + location + " " + balance + " " + name);
    }

    static String playing() {
        return frame.getMediaPlayer().getMediaLocation();
    }

    static void awaitEmptyQueue() throws Exception {
        await("the transition video after the queue", () -> !queue().contains("\n") && playing().equals(Config.getTransitionVideoPath()));
    }

    /**
     * Reads the BALANCE control of the line MixerController opened, where -1 is full left and 1
     * full right.
     */
    static float balance() {
        return ((FloatControl) MixerController.lineOut.getControl(FloatControl.Type.BALANCE)).getValue();
    }

    /**
     * Returns false until the current player is realized and has a gain control whose mute state
     * matches. Because of this, both muted(true) and muted(false) keep an await polling while a
     * new song's player is still coming up.
     */
    static boolean muted(boolean mute) {
        MediaPlayer player = frame.getMediaPlayer();
        if (player.getState() < Controller.Realized)
            return false; // the next song's player is not realized yet
        GainControl gain = player.getGainControl();
        return gain != null && gain.getMute() == mute;
    }

    // Sound streams playing on the sound output stand-in.
    static int playingStreams() throws Exception {
        // The \A delimiter makes the whole output one token. Splitting on "Corked: no" gives one
        // more piece than there are such streams, so output with two of them splits into three
        // pieces and gives 2, and empty output gives 0.
        Scanner out = new Scanner(new ProcessBuilder("pactl", "list", "sink-inputs").start().getInputStream()).useDelimiter("\\A");
        return out.hasNext() ? out.next().split("Corked: no").length - 1 : 0;
    }

    /**
     * Scans every pixel of a screen capture for an exact match and stops at the first one; new
     * Color(int) ignores the alpha byte, so only red, green and blue are compared.
     */
    static boolean drawn(Rectangle area, Color color) throws Exception {
        BufferedImage image = new Robot().createScreenCapture(area);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (new Color(image.getRGB(x, y)).equals(color))
                    return true;
        return false;
    }

    /**
     * Aims at the component's center and clicks twice, with no delay between the two clicks.
     */
    static void doubleClick(Component component) throws Exception {
        Point at = component.getLocationOnScreen();
        Robot robot = new Robot();
        robot.mouseMove(at.x + component.getWidth() / 2, at.y + component.getHeight() / 2);
        robot.delay(1000); // apart from any click before
        for (int i = 0; i < 2; i++) {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
    }

    @Test
    public void job01StartPlaysTheTransitionVideoFullScreenAndPolls() throws Exception {
        // The start copies the bundled transition video out to this file, so the file must exist
        // and hold data.
        assertTrue(new File(new URI(Config.getTransitionVideoPath())).length() > 0);
        await("full screen", () -> frame.getFullScreenWindow() != null && frame.getFullScreenWindow().isShowing());
        assertEquals(Config.getTransitionVideoPath(), playing());
        // lineOut is filled once the controller has run while the queue is empty, so this waits
        // for that first pass.
        await("the controller's tick on the empty queue", () -> MixerController.lineOut != null);
    }

    @Test
    public void job02SongQueuePlaysEachSongThenTheTransitionVideo() throws Exception {
        // Both songs use the 3 second a.mov, so each song and the return to the transition video
        // fit well within each 25 second wait.
        add("VCD", "a.mov", "Left", "Alpha");
        add("VCD", "a.mov", "Left", "Bravo");
        // Alpha is listed with id 1 because it is the first song added in this run and ids count
        // up from 1.
        await("Alpha playing", () -> queue().contains("1 Playing Alpha") && playing().endsWith("/a.mov"));
        // Alpha leaving the listing shows the player deleted it once it ended.
        await("Bravo after Alpha", () -> !queue().contains("Alpha") && queue().contains("Playing Bravo"));
        awaitEmptyQueue();
    }

    @Test
    public void job03NextSongMessageIsDrawnOnTheStrip() throws Exception {
        // Charlie runs 30 seconds, which leaves time for Delta's next-song message to be queued
        // and drawn while Charlie plays.
        add("VCD", "long.mov", "Left", "Charlie");
        add("VCD", "a.mov", "Left", "Delta");
        await("the next-song message", () -> frame.getMessageQueue().contains("下一首: Delta"));
        // The message is gone from the frame's queue once the frame has taken it. The strip canvas
        // must then be 80 pixels high, with yellow appearing in the top-left 600 by 80 area of the
        // screen.
        await("the message drawn", () -> !frame.getMessageQueue().contains("下一首: Delta")
                && frame.getMessageCanvas().getHeight() == 80 && drawn(new Rectangle(0, 0, 600, 80), Color.YELLOW));
        // Charlie's panel is kept so the wait below can tell Delta's new panel from it.
        Component charlie = frame.panelVideo;
        // Cancel marks the first queued song, Charlie, and the player then moves on to Delta.
        KaraokeServer.command("cancel");
        await("Delta full screen", () -> {
            Component video = frame.panelVideo;
            return video != null && video != charlie && video.getParent() == frame.getFullScreenWindow();
        });
        assertEquals("the strip kept while Delta starts", 80, frame.getMessageCanvas().getHeight());
        awaitEmptyQueue();
    }

    @Test
    public void job04CancelStopsTheSongAndAMissingFileIsCancelled() throws Exception {
        // Long runs 30 seconds, so it is still playing when cancel arrives, while missing.mov was
        // never made in the song folder.
        add("VCD", "long.mov", "Left", "Long");
        add("VCD", "missing.mov", "Left", "Missing");
        await("Long playing", () -> queue().contains("Playing Long") && playing().endsWith("/long.mov"));
        KaraokeServer.command("cancel");
        await("Long deleted", () -> !queue().contains("Long"));
        await("the missing song cancelled", () -> queue().contains("Cancel Missing"));
        awaitEmptyQueue();
    }

    @Test
    public void job05RepeatPlaysTheSongAgainFromTheStart() throws Exception {
        add("VCD", "long.mov", "Left", "Long");
        // Media time is in nanoseconds. Past 3e9 means more than 3 seconds have played, so a
        // restart shows as a drop below 2e9.
        await("Long past 3 s", () -> queue().contains("Playing Long") && frame.getMediaPlayer().getMediaNanoseconds() > 3e9);
        KaraokeServer.command("repeat");
        await("Long again from the start", () -> queue().contains("Playing Long") && frame.getMediaPlayer().getMediaNanoseconds() < 2e9);
        KaraokeServer.command("cancel");
        awaitEmptyQueue();
    }

    @Test
    public void job06AccompanimentPlaysTheMp3BesideTheMutedVideoUntilSwitchedOff() throws Exception {
        // Accompaniment is on before the DVD song is queued. Two uncorked streams mean the MP3
        // plays beside the video's own muted stream, and one stream is left once it stops.
        KaraokeServer.command("accompany on");
        add("DVD", "long.mov", "Left", "Long");
        await("the mp3 beside the muted video", () -> queue().contains("Playing Long") && muted(true) && playingStreams() == 2);
        KaraokeServer.command("accompany off");
        await("the mp3 stopped, the video unmuted", () -> muted(false) && playingStreams() == 1);
        KaraokeServer.command("cancel");
        awaitEmptyQueue();
    }

    @Test
    public void job07WithoutAccompanimentAVcdSongSetsItsBalance() throws Exception {
        add("VCD", "a.mov", "Left", "Alpha");
        add("VCD", "long.mov", "Right", "Long");
        // The song's balance word decides the line: Left gives -1 and Right gives 1. Exact float
        // comparison works because these are the control's end values.
        await("Alpha on the left", () -> queue().contains("Playing Alpha") && balance() == -1f);
        await("Long on the right", () -> queue().contains("Playing Long") && balance() == 1f);
        KaraokeServer.command("accompany on");
        // With accompaniment on, the balance goes back to the middle, 0, while Long is still
        // playing.
        await("the middle", () -> balance() == 0f);
        // Switched off again so later jobs start without accompaniment.
        KaraokeServer.command("accompany off");
        KaraokeServer.command("cancel");
        awaitEmptyQueue();
    }

    @Test
    public void job08ServerDownShowsTheErrorAndThePlayerGoesOn() throws Exception {
        // With the server stopped, the player's next call fails and the error text is queued for
        // the message strip.
        server.stop();
        await("the error shown", () -> frame.getMessageQueue().contains("Web Services Unavailable!!!"));
        // A new server on the same port and song folder; the queue lives in static fields, so it
        // carries over.
        server = KaraokeServer.start(port, songs);
        add("VCD", "a.mov", "Left", "Alpha");
        await("Alpha playing", () -> queue().contains("Playing Alpha"));
        awaitEmptyQueue();
    }

    @Test
    public void job09DoubleClickLeavesAndReentersFullScreen() throws Exception {
        // The full-screen window is showing at the start, as the earlier jobs left it.
        doubleClick(frame.getFullScreenWindow());
        await("the frame", () -> !frame.getFullScreenWindow().isShowing() && frame.panelVideo.getVisualComponent().isShowing());
        doubleClick(frame.panelVideo.getVisualComponent());
        await("full screen", () -> frame.getFullScreenWindow().isShowing());
    }

    // Started by job10 in a process of its own: opens the frame as JMediaPlayerFrame.main does,
    // then closes its window.
    public static void main(String[] args) throws Exception {
        JMediaPlayerFrame.main(args);
        frame = JMediaPlayerFrame.getInstance();
        await("the frame", () -> frame.isShowing() && frame.getFullScreenWindow() != null);
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        // If closing the window does not end this process, it stays alive 30 seconds, past job10's
        // 25 second wait, and job10 fails.
        Thread.sleep(30000);
    }

    @Test
    public void job10ClosingTheWindowEndsThePlayer() throws Exception {
        // Runs this class's main in a new JVM with the same Java home and class path, so the
        // player has its own process and exit status.
        Process player = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                PlayerJobsTest.class.getName()).inheritIO().start();
        assertTrue(player.waitFor(25, TimeUnit.SECONDS));
        // The process must also exit with status 0, not merely end.
        assertEquals(0, player.exitValue());
    }

    @Test
    public void job11ConfigPrintsTheTransitionVideoUri() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Output is captured only while Config.main runs, and System.out is put back right after.
        System.setOut(new PrintStream(out));
        Config.main(null);
        System.setOut(console);
        // Expected output has two lines: the file URI of transition.mov in the temp folder, then
        // the same text with each slash turned into a backslash.
        String uri = new File(System.getProperty("java.io.tmpdir"), "transition.mov").toURI().toString();
        assertEquals(uri + "\n" + uri.replace('/', '\\') + "\n", out.toString());
    }

    @Test
    public void job12MixerControllerSetsTheBalanceLeft() {
        MixerController.main(null);
        // A delta of 0 demands exactly -1, full left.
        assertEquals(-1f, balance(), 0f);
    }

    @Test
    public void job13AlertDialogDrawsThenRepaints() throws Exception {
        Frame window = new Frame();
        Canvas canvas = new Canvas();
        // drawn() then finds the alert's drawing by the exact red of the foreground.
        canvas.setBackground(Color.WHITE);
        canvas.setForeground(Color.RED);
        window.add(canvas);
        window.setBounds(0, 0, 400, 100);
        window.setVisible(true);
        await("the canvas", () -> canvas.isShowing());
        Rectangle area = new Rectangle(canvas.getLocationOnScreen(), canvas.getSize());
        AlertDialog alert = new AlertDialog(window, canvas, "Alert", 2);
        alert.start();
        await("the message", () -> drawn(area, Color.RED));
        // join waits for the alert to finish, and then the repaint must clear every red pixel from
        // the canvas area.
        alert.join();
        await("the repaint", () -> !drawn(area, Color.RED));
        window.dispose();
    }
}
