/*
 * Starts the player. An optional first argument replaces the server address and a second replaces
 * the port, both held in public static fields. The bundled transition video is then copied out to
 * the file that Config names, and only after that is the player frame created.
 */
package norbelor.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import norbelor.util.Config;

// 播放器的入口: 参数为卡拉OK服务器的地址和端口
public class JNorbeLor {
	public static String serverIP = "localhost";
	public static String serverPort = "8080";

	public static void main(String[] args) throws Exception {
		if (args.length > 0)
			serverIP = args[0];
		if (args.length > 1)
			serverPort = args[1];
		// 把内置的过渡视频复制到Config.getTransitionVideoPath()所指的文件
		InputStream in = JNorbeLor.class.getResourceAsStream(Config.getInternalTransitionVideoPath());
		// new File(URI) accepts only an absolute file: URI, so the configured transition path must
		// have that form.
		OutputStream out = new FileOutputStream(new File(new URI(Config.getTransitionVideoPath())));
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
		JMediaPlayerFrame.createNewFrame();
	}
}
