/*
 * Reaches the karaoke server's configuration web service through a generated locator and returns
 * the song repository setting; getInstance hands out one shared instance created on the first
 * call. A failed call posts a notice on the player frame and is rethrown as ServiceException.
 */
package norbelor.service;

import karaoke.webservice.generated.ConfigurationWebServiceServiceLocator;

import norbelor.exception.ServiceException;
import norbelor.ui.JNorbeLor;
import norbelor.ui.JMediaPlayerFrame;

// 整个进程都可以使用这个唯一的ConfigurationService实例，不需要每个thread都有自己的实例
public class ConfigurationService {
	private static ConfigurationService instance;
    private ConfigurationWebServiceServiceLocator sl = null;
    
	public ConfigurationService() {
        // The endpoint URL is built once from JNorbeLor.serverIP and serverPort, so both must be
        // set before the first getInstance call; later changes to them do not reach an existing
        // instance.
        sl = new ConfigurationWebServiceServiceLocator();
        String ip = JNorbeLor.serverIP;
        String port = JNorbeLor.serverPort;
        sl.setConfigurationWebServiceEndpointAddress("http://" + ip + ":" + port + "/KaraokeWebApp/services/ConfigurationWebService");
    }
	
	public static ConfigurationService getInstance() {
		// Locks on the Class object for this type, so concurrent first calls create only one
		// instance.
		synchronized (ConfigurationService.class) {
		    if (instance == null) {
		         instance = new ConfigurationService();
		    }
		}
		return instance;
	}
	
	public String getKaraokeSongRepository() throws ServiceException {
		try {
			return sl.getConfigurationWebService().getKaraokeSongRepository();
		} catch(Exception ex) {
			// 在播放器上显示错误消息
			showErrorMessage();
			// 抛出自定义Service异常
			throw new ServiceException(ex);
		}
	}
	
	private void showErrorMessage() {
		JMediaPlayerFrame playerFrame = JMediaPlayerFrame.getInstance();
		playerFrame.addMessage("Web Services Unavailable!!!");
	}

}
