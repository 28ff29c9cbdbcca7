/*
 * Wraps the juke web service that the player uses to read the next two selected songs, remove or
 * update a selection, cancel the playing song and check whether accompaniment sound is on. Each
 * method forwards one call through the locator, whose endpoint is fixed when the shared instance
 * is built. Any exception, whether it comes from locating the service or from the call itself,
 * posts a notice on the player frame and is rethrown wrapped in ServiceException, so callers
 * handle a single checked exception type.
 */
package norbelor.service;

import karaoke.model.generated.SelectedSong;
import karaoke.model.generated.SelectedSongInfo;
import karaoke.webservice.generated.JukeWebServiceServiceLocator;

import norbelor.exception.ServiceException;
import norbelor.ui.JNorbeLor;
import norbelor.ui.JMediaPlayerFrame;

// 整个进程都可以使用这个唯一的JukeService实例，不需要每个thread都有自己的实例
public class JukeService {
	private static JukeService instance;
    private JukeWebServiceServiceLocator sl = null;
    
	public JukeService() {
        sl = new JukeWebServiceServiceLocator();
        String ip = JNorbeLor.serverIP;
        String port = JNorbeLor.serverPort;
        // Host and port are read from JNorbeLor here, so they must be set before the first
        // getInstance call.
        sl.setJukeWebServiceEndpointAddress("http://" + ip + ":" + port + "/KaraokeWebApp/services/JukeWebService");
    }
	
	public static JukeService getInstance() {
		// Synchronizes on the Class object, so only one thread can create the shared instance.
		synchronized (JukeService.class) {
		    if (instance == null) {
		         instance = new JukeService();
		    }
		}
		return instance;
	}
	
	public boolean isEnabledAccompanySound() throws ServiceException {
		try {
			return sl.getJukeWebService().isEnabledAccompanySound();
		} catch(Exception ex) {
			// 在播放器上显示错误消息
			showErrorMessage();
			// 抛出自定义Service异常
			throw new ServiceException(ex);
		}
	}
	
	public SelectedSongInfo getFirstSelectedSong() throws ServiceException {
		try {
			return sl.getJukeWebService().getFirstSelectedSong();
		} catch(Exception ex) {
			// 在播放器上显示错误消息
			showErrorMessage();
			// 抛出自定义Service异常
			throw new ServiceException(ex);
		}
	}
	
	public SelectedSongInfo getSecondSelectedSong() throws ServiceException {
		try {
			return sl.getJukeWebService().getSecondSelectedSong();
		} catch(Exception ex) {
			// 在播放器上显示错误消息
			showErrorMessage();
			// 抛出自定义Service异常
			throw new ServiceException(ex);
		}
	}
	
	/**
	 * The id is passed on to the service as given.
	 */
	public void deleteSelectedSong(java.lang.Long selectedSongId) throws ServiceException {
		try {
			sl.getJukeWebService().deleteSelectedSong(selectedSongId);
		} catch(Exception ex) {
			// 在播放器上显示错误消息
			showErrorMessage();
			// 抛出自定义Service异常
			throw new ServiceException(ex);
		}
	}
	
    public void updateSelectedSong(SelectedSong selectedSong) throws ServiceException {
		try {
			sl.getJukeWebService().updateSelectedSong(selectedSong);
		} catch(Exception ex) {
			// 在播放器上显示错误消息
			showErrorMessage();
			// 抛出自定义Service异常
			throw new ServiceException(ex);
		}
    }
    
    public void cancelPlayingSong() throws ServiceException {
		try {
			sl.getJukeWebService().cancelPlayingSong();
		} catch(Exception ex) {
			// 在播放器上显示错误消息
			showErrorMessage();
			// 抛出自定义Service异常
			throw new ServiceException(ex);
		}
    }

	/**
	 * Depends on JMediaPlayerFrame having been constructed, since getInstance returns the instance
	 * its constructor records; addMessage keeps at most two messages.
	 */
	private void showErrorMessage() {
		JMediaPlayerFrame playerFrame = JMediaPlayerFrame.getInstance();
		playerFrame.addMessage("Web Services Unavailable!!!");
	}

}
