/*
 * Plain checked exception whose three constructors only pass a message or cause to Exception.
 */
package com.android.google.zxing;

/**
 * 生成二维码失败时抛出（受检异常）.
 */
public final class WriterException extends Exception {

	private static final long serialVersionUID = 1L;

	public WriterException() {
		super();
	}

	public WriterException(String message) {
		super(message);
	}

	public WriterException(Throwable cause) {
		super(cause);
	}

}
