/*
 * Runs the karaoke player window as a shared frame: it opens media through JMF, follows each
 * player's controller events and moves the video into a borderless full-screen window once media
 * is prefetched. The constructor records itself as the instance, starts a PlayerController and a
 * Scheduler, then opens the transition video. open registers the frame as listener and realizes;
 * processRealizeComplete builds the video panel and prefetches; processPrefetchComplete starts
 * playback, goes full screen and starts the controller. controllerUpdate keeps a status string
 * that other code reads and may overwrite, and addMessage fills a short queue read through
 * getMessageQueue.
 */
package norbelor.ui;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.EndOfMediaEvent;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.bean.playerbean.MediaPlayer;
import javax.swing.WindowConstants;

import jmapps.ui.VideoPanel;
import jmapps.util.JMFUtils;

import norbelor.ui.controller.PlayerController;
import norbelor.util.Config;
import norbelor.util.Scheduler;
import norbelor.util.Utilities;

public class JMediaPlayerFrame extends PlayerFrame{
    private static JMediaPlayerFrame instance;
    public static final String APPNAME = "Muclit Karaoke System";
    public static final String STATUS_WAITING = "WAITING";
    public static final String STATUS_STARTED = "STARTED";
    public static final String STATUS_STOPPED = "STOPPED";
    /**
     * Stays STOPPED until the first controller event; setStatus and resetStatus can also overwrite
     * it from outside.
     */
    private String status = STATUS_STOPPED;
    private Canvas messageCanvas = new Canvas();
    /**
     * Created lazily by addMessage, so getMessageQueue returns null until the first message.
     */
    private ArrayList messageQueue = null;

    /** Used to set the player in full-screen mode **/
    private Window windowFullScreen = null;
    /**
     * Frame size saved on entering full screen and restored on leaving it.
     */
    private Dimension dimFrameSizeBeforeFullScreen = null;
    /**
     * Only one of these is attached to the visual component at a time; each is removed before the
     * switch that adds the other.
     */
    private MouseListener listenerMouseFullScreen, listenerMouseNormalScreen;
    private PlayerController playerController = null;

    /** Store if player is in full-screen mode **/
    private boolean isFullScreen = false;

    private static double dDefaultScale = 1.0;
    /**
     * True after killCurrentPlayer, cleared when open takes a new player.
     */
    boolean killed = false;
    
    private static final int MAX_MESSAGE_IN_QUEUE = 2;
    
    public JMediaPlayerFrame() {
        super(null, APPNAME);
        try {
        	// Set first, so getInstance already returns this frame while the controller, scheduler
        	// and first open run.
        	instance = this;
			// 初始化Controller
			playerController = new PlayerController();
			// 启动Scheduler
			Scheduler s = new Scheduler(5);
			s.start();
			this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			// open only begins realizing, and the rest of setup follows from controller events;
			// any exception here is printed and the frame is still shown.
			open(Config.getTransitionVideoPath());
		} catch (Exception exception) {
			exception.printStackTrace();
		}
    }
    
    @Override
    //全屏
    final void setFullScreen(final boolean boolFullScreen)
    {
    	if (panelVideo == null) return;
        // Entering happens only when the panel is not already in the full-screen window, so a
        // repeated call does nothing.
        if(boolFullScreen && panelVideo.getParent() != windowFullScreen)
        {
            panelVideo.getVisualComponent().removeMouseListener(listenerMouseNormalScreen);
            dimFrameSizeBeforeFullScreen = getSize();
            Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
            // The full-screen window is made once and reused; leaving full screen disposes it but
            // keeps the reference.
            if(windowFullScreen == null)
            {
                windowFullScreen = new Window(this);
                windowFullScreen.setLayout(null);
                windowFullScreen.setBackground(Color.black);
                // The message canvas starts with zero size; a message shown while the next media
                // starts keeps its strip.
                messageCanvas.setBounds(0,0,0,0);
            }
            windowFullScreen.setBounds(0, 0, dimScreen.width, dimScreen.height);
            panelContent.remove(panelVideo);
            Dimension dimPrefSize = panelVideo.getPreferredSize();

            if(compControl != null)
            {panelContent.remove(compControl);}

            Rectangle rectVideo = new Rectangle(0, 0, dimScreen.width, dimScreen.height);

            // Fits the video to the screen keeping its aspect ratio: a 640x480 video on a
            // 1920x1080 screen has the lower ratio, so width becomes 640*1080/480 = 1440 and x =
            // (1920-1440)/2 = 240, leaving bars at the sides.
            if((float) dimPrefSize.width / dimPrefSize.height >=
                    (float) dimScreen.width /	dimScreen.height)
            {
                rectVideo.height =
                        dimPrefSize.height * dimScreen.width / dimPrefSize.width;
                rectVideo.y = (dimScreen.height - rectVideo.height) / 2;
            }
            else
            {
                rectVideo.width =
                        dimPrefSize.width * dimScreen.height / dimPrefSize.height;
                rectVideo.x = (dimScreen.width - rectVideo.width) / 2;
            }

            Toolkit.getDefaultToolkit().sync();

            windowFullScreen.add(panelVideo);
            // The message canvas is placed at index 0, above the video panel, so that what is drawn
            // on it shows.
	    	messageCanvas.setBackground(null); 
	    	messageCanvas.setForeground(Color.YELLOW);
            windowFullScreen.add(messageCanvas, 0);
            windowFullScreen.setVisible(true);
            // With the window's null layout, these bounds alone place the video.
            panelVideo.setBounds(rectVideo);
            windowFullScreen.validate();
            // 隐藏鼠标
            windowFullScreen.setCursor(Utilities.getTransparencyCursor());
            panelVideo.setCursor(Utilities.getTransparencyCursor());
            panelVideo.getMediaPlayer().setCursor(Utilities.getTransparencyCursor());
            // A double-click on the video leaves full screen.
            listenerMouseFullScreen = new MouseAdapter()
            {
                public void mouseClicked(MouseEvent event)
                {
                    if(event.getClickCount() == 2)
                    {setFullScreen(false);}
                }
            };
            panelVideo.getVisualComponent().addMouseListener(listenerMouseFullScreen);
            isFullScreen = true;
        }
        else if(!boolFullScreen && panelVideo.getParent() == windowFullScreen)
        {
            panelVideo.getVisualComponent().removeMouseListener(listenerMouseFullScreen);
            Toolkit.getDefaultToolkit().sync();
            windowFullScreen.setVisible(false);
            windowFullScreen.remove(panelVideo);
            windowFullScreen.dispose();
            // The frame is hidden while the panel and control return to it, then shown again at
            // its saved size.
            setVisible(false);
            panelContent.add(panelVideo, BorderLayout.NORTH);
            if(compControl != null)
            {panelContent.add(compControl, BorderLayout.SOUTH);}
            if(dimFrameSizeBeforeFullScreen != null)
            {
                setSize(dimFrameSizeBeforeFullScreen);
                validate();
            }
            setVisible(true);
            listenerMouseNormalScreen = new MouseAdapter()
            {
                public void mouseClicked(MouseEvent event)
                {
                    if(event.getClickCount() == 2)
                    {setFullScreen(true);}
                }
            };
            panelVideo.getVisualComponent().addMouseListener(listenerMouseNormalScreen);
            isFullScreen = false;
        }
    }
    
    @Override
    protected void processRealizeComplete(RealizeCompleteEvent event)
    {
        killCurrentView();
        setCursor(Utilities.getTransparencyCursor());
        
        // A new VideoPanel is built for each realized player at the default zoom, after
        // killCurrentView has removed the old view.
        panelVideo = new VideoPanel(mediaPlayerCurrent);
        panelVideo.setZoom(dDefaultScale);
        panelVideo.addMenuZoomActionListener(this);

        // JMF's control panel calls Component.getPeer(), which Java 9 and later removed: none is
        // shown, as in full screen.
        compControl = null;
        Dimension dimVideo = panelVideo.getPreferredSize();
        if(compControl != null)
        {
            Dimension dimControlPanel = compControl.getPreferredSize();
            compControl.setBounds(0,
                    dimVideo.height, dimVideo.width, dimControlPanel.height );

        }

        panelContent.add(panelVideo, BorderLayout.CENTER);
        if(compControl != null)
        {
            panelContent.add(compControl, BorderLayout.SOUTH);
            compControl.repaint();
        }
        
        Component compVis = panelVideo.getVisualComponent();
        if(compVis != null)
        {
            // Busy-waits in 10 ms steps, ignoring interrupts, until the visual component becomes
            // visible; only then is prefetch requested.
            while(!compVis.isVisible())
            {
                try
                {Thread.sleep(10);}
                catch (InterruptedException ie)
                {
                    // Do nothing
                }
            }
        }
        
        mediaPlayerCurrent.prefetch();
        String strMediaLocation = mediaPlayerCurrent.getMediaLocation();
        // A null or blank location falls back to a placeholder in the title.
        if((strMediaLocation == null) || (strMediaLocation.trim().length() < 1))
        {strMediaLocation = "No Video File Playing";}
        setTitle(APPNAME + " - Playing: " + strMediaLocation);
    }
    
    @Override
    protected void processPrefetchComplete(PrefetchCompleteEvent event)
    {
	    // start is skipped when one is already requested, for example by playMediaFromLocation,
	    // which calls start right after prefetch.
	    if(mediaPlayerCurrent != null && mediaPlayerCurrent.getTargetState() != Controller.Started)
        mediaPlayerCurrent.start();
	    // Runs on every prefetch completion, so each new media goes full screen (a no-op if
	    // already there) and starts the controller again.
	    setFullScreen(true);
	    playerController.start(this);
    }
    
    
    public void open(String nameUrl){
        // A null player is ignored by open(MediaPlayer, boolean), which returns false.
        MediaPlayer mediaPlayer = JMFUtils.createMediaPlayer(nameUrl, this, null, null);
        open(mediaPlayer, true);
    }
    
    public boolean open(MediaPlayer mediaPlayer)  {
        return open(mediaPlayer, true);
    }
    
    /**
     * Order matters: the old player is killed before the new one becomes current, and the frame is
     * added as listener before realize, which in JMF completes asynchronously, so the
     * RealizeCompleteEvent is not missed.
     */
    public boolean open(MediaPlayer mediaPlayer, boolean killPrevious) {
        if(mediaPlayer == null)
        {return false;}

        if(killPrevious)
        {killCurrentPlayer();}

        setCursor(cursorWait);
        mediaPlayerCurrent = mediaPlayer;
        killed = false;
        
        mediaPlayer.setPlaybackLoop(false);
        //Disabled Popup Menu
        mediaPlayer.setPopupActive(false);
        mediaPlayer.setControlPanelVisible(false);
        // 添加Listener以跟踪播放状态
        mediaPlayer.addControllerListener(this);
        mediaPlayer.realize();
        
        return true;
    }
    
    /**
     * Reuses the current player and its listener with a new location; does nothing when there is
     * no player, and errors are only printed.
     */
    public void playMediaFromLocation(String mediaPath, boolean isPlayBackLoop) {
		try {
			if (mediaPlayerCurrent == null) return;
			mediaPlayerCurrent.setPlaybackLoop(isPlayBackLoop);
			mediaPlayerCurrent.setMediaLocation(mediaPath);
			mediaPlayerCurrent.prefetch();
			mediaPlayerCurrent.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
    
    /**
     * Requires a current player, unlike playMediaFromLocation.
     */
    public void stopPlayer(){
        mediaPlayerCurrent.stop();
    }
    
    public synchronized void controllerUpdate(ControllerEvent event) {
    	// The base handling runs before status is updated; prefetch completion and start both
    	// count as STARTED.
    	super.controllerUpdate(event);
		if (event instanceof EndOfMediaEvent) {
			status = STATUS_STOPPED;
		} else if (event instanceof RealizeCompleteEvent) {
			status = STATUS_WAITING;
		} else if (event instanceof PrefetchCompleteEvent || event instanceof StartEvent) {
			status = STATUS_STARTED;
		}
	}
    
    public void windowClosing(WindowEvent event){
        // dispose leads to windowClosed, which ends the process through exitApplication.
        killCurrentPlayer();
        dispose();
    }

    public void windowClosed(WindowEvent event){
    	super.windowClosed(event);
        exitApplication();
    }

    public static void exitApplication(){System.exit(0);}
    protected void killCurrentView(){
    	super.killCurrentView();
    }
    
    protected void killCurrentPlayer() {
    	super.killCurrentPlayer();
	    setTitle(APPNAME);
	    killed = true;
	}
    
    public static void main(String[] args){createNewFrame();}
    
    public static JMediaPlayerFrame createNewFrame() {
        Point p = new Point();
        JMediaPlayerFrame jMediaPlayerFrame = new JMediaPlayerFrame();
        
        Dimension d = jMediaPlayerFrame.getSize();
        Dimension dScreen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres using the size before pack, so if pack changes the size the window is no longer
        // centred.
        p.x = (dScreen.width - d.width) / 2;
        p.y = (dScreen.height - d.height) / 2;
        jMediaPlayerFrame.setLocation(p);
        jMediaPlayerFrame.setVisible(true);
        jMediaPlayerFrame.invalidate();
        jMediaPlayerFrame.pack();
        
        return jMediaPlayerFrame;
    }
    
    public void resetStatus() {
		// WAITING is the same status a RealizeCompleteEvent sets.
		this.status = STATUS_WAITING;
	}
    
    public void setStatus(String status) {
		this.status = status;
	}
    
    public String getStatus() {
		return status;
	}
    
    public static JMediaPlayerFrame getInstance() {
        return instance;
    }
    
    public MediaPlayer getMediaPlayer() {
		return mediaPlayerCurrent;
	}
    
    public Window getFullScreenWindow() {
    	return windowFullScreen;
    }
    
    public Canvas getMessageCanvas() {
		return messageCanvas;
	}
    
    public ArrayList getMessageQueue() {
    	return messageQueue;
    }
    
    public void addMessage(String msg) {
    	if (messageQueue == null)
			messageQueue = new ArrayList();
		messageQueue.add(msg);
		// When a third message arrives, the newest is dropped: [a, b] plus c becomes [a, b, c],
		// then index 2 is removed, leaving [a, b].
		if (messageQueue.size() > MAX_MESSAGE_IN_QUEUE)
			messageQueue.remove(messageQueue.size() - 1);
    }

}
