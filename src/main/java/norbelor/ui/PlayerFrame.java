package norbelor.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.bean.playerbean.MediaPlayer;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jmapps.ui.VideoPanel;

/**
 * The frame that holds a JMF player: hands the player's realize and prefetch events to the
 * subclass, and keeps the video panel and control panel in its content panel.
 */
public class PlayerFrame extends JFrame implements ControllerListener, ActionListener, WindowListener {
    protected MediaPlayer mediaPlayerCurrent = null;
    protected JPanel panelContent = new JPanel(new BorderLayout());
    protected VideoPanel panelVideo = null;
    protected Component compControl = null;
    protected Cursor cursorWait = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    public PlayerFrame(Frame owner, String title) {
        super(title);
        setContentPane(panelContent);
        // The frame hears its own window events, and the empty handlers below leave each one to
        // subclasses.
        addWindowListener(this);
    }

    void setFullScreen(boolean boolFullScreen) {
    }

    // Handled later on the AWT event thread, in the order the events came: the JMF thread holds
    // this frame's lock here, and AWT calls made under it can deadlock with the event thread.
    public synchronized void controllerUpdate(final ControllerEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (event instanceof RealizeCompleteEvent) {
                    processRealizeComplete((RealizeCompleteEvent) event);
                    // 窗口大小跟随新的视频
                    pack();
                } else if (event instanceof PrefetchCompleteEvent)
                    processPrefetchComplete((PrefetchCompleteEvent) event);
            }
        });
    }

    /**
     * Hook for subclasses that does nothing here; controllerUpdate calls it on the AWT event
     * thread.
     */
    protected void processRealizeComplete(RealizeCompleteEvent event) {
    }

    /**
     * Hook for subclasses that does nothing here; controllerUpdate calls it on the AWT event
     * thread.
     */
    protected void processPrefetchComplete(PrefetchCompleteEvent event) {
    }

    // 视频面板的缩放菜单: 重新布局
    public void actionPerformed(ActionEvent event) {
        validate();
        pack();
    }

    /**
     * Nothing is laid out again here, so callers validate or pack before the change shows. Either
     * field may already be null.
     */
    protected void killCurrentView() {
        removeFromParent(panelVideo);
        removeFromParent(compControl);
        panelVideo = null;
        compControl = null;
    }

    private static void removeFromParent(Component component) {
        // A null component, or one already detached, is skipped, so a second call changes nothing.
        Container parent = component == null ? null : component.getParent();
        if (parent != null)
            parent.remove(component);
    }

    /**
     * The listener goes first so that the events from stop and close reach no handler here. The
     * view is cleared even when no player is set.
     */
    protected void killCurrentPlayer() {
        if (mediaPlayerCurrent != null) {
            mediaPlayerCurrent.removeControllerListener(this);
            mediaPlayerCurrent.stop();
            mediaPlayerCurrent.close();
            mediaPlayerCurrent = null;
        }
        killCurrentView();
    }

    /**
     * JFrame still applies its default close operation after the listeners, which hides the window
     * unless a subclass changes it.
     */
    public void windowClosing(WindowEvent event) {
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowDeactivated(WindowEvent event) {
    }
}
