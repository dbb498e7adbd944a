/*
 * Both constructors pass straight to SQLException; the message-only form leaves the SQL state null
 * and the vendor code zero, which get relies on to tell errors without an HTTP status from a 404.
 */
package GarlaVia;

import java.sql.SQLException;

/**
 * The engine's error. It is an SQLException, so it reaches the JDBC caller as it is. The code is
 * the SQL state, such as S3's error code or an api:throw code, and an HTTP status, where there is
 * one, is the vendor code.
 */
public class CoreException extends SQLException {
	public CoreException(String message) {
		super(message);
	}

	public CoreException(String message, String code, int status) {
		super(message, code, status);
	}
}
