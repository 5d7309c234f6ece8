/*
 * Unchecked exception, an IllegalStateException subclass whose four constructors hand the message
 * and cause unchanged to the superclass, so callers can catch this type apart from other state
 * errors.
 */
package vn.com.cyvalin.android.quickdictionary.exception;

public class OfflineDictionaryNotInitiated extends IllegalStateException {

	private static final long serialVersionUID = 1L;

	public OfflineDictionaryNotInitiated() {
		super();
	}

	public OfflineDictionaryNotInitiated(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public OfflineDictionaryNotInitiated(String detailMessage) {
		super(detailMessage);
	}

	public OfflineDictionaryNotInitiated(Throwable cause) {
		super(cause);
	}

}
