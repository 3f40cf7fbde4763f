package com.lorvalia.hce;

/**
 * <p><b>Class Name: </b> LorvaLiaHCEmicroSDException </p>
 * <p><b>Description Text: </b> Exceptions and error messages on HCE microSD system </p>
 */
public class LorvaLiaHCEmicroSDException extends Exception {

	/**
	 * Constructs a new
	 * {@code LorvaLiaHCEmicroSDException} that includes the current stack trace.
	 */
	public LorvaLiaHCEmicroSDException() {
		// The message and the cause both stay null.
		super();
	}

	/**
	 * Constructs a new {@code LorvaLiaHCEmicroSDException} with the current stack
	 * trace and the specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public LorvaLiaHCEmicroSDException(String detailMessage) {
		// No cause is recorded, so initCause may still set one, once.
		super(detailMessage);
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace, the
	 * specified detail message and the specified cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param throwable
	 *            the cause of this exception.
	 */
	public LorvaLiaHCEmicroSDException(String detailMessage, Throwable throwable) {
		// A null throwable is accepted and leaves the cause unset.
		super(detailMessage, throwable);
	}

	/**
	 * Constructs a new {@code Exception} with the current stack trace and the
	 * specified cause.
	 * 
	 * @param throwable
	 *            the cause of this exception.
	 */
	public LorvaLiaHCEmicroSDException(Throwable throwable) {
		// The message becomes throwable.toString(), or null when throwable is null.
		super(throwable);
	}

}
