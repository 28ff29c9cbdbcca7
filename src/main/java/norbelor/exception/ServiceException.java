/*
 * Carries only a cause, so Throwable takes cause.toString() as the message.
 */
package norbelor.exception;

// Web Services调用失败时抛出的自定义Service异常
public class ServiceException extends Exception {
	public ServiceException(Throwable cause) {
		super(cause);
	}
}
