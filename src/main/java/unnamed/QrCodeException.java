/*
 * Checked exception that wraps the cause of a failed QR code generation.
 */
package unnamed;

/**
 * 二维码生成失败。
 */
public class QrCodeException extends Exception {

	public QrCodeException(Throwable cause) {
		super(cause);
	}
}
