package fr.ixvorix.intranet.utils.network.encrypt;

/**
 * Cette classe est une exception rencontrée dans la classe T2Encrypt.
 * 
 * 
 */
public class T2EncryptException extends Exception {

	/**
	 * A fixed value keeps serialized instances compatible when this class is rebuilt.
	 */
	private static final long serialVersionUID = 6790359445731851830L;

	/**
	 * Constructeur.
	 */
	public T2EncryptException() {
		super();
	}

	/**
	 * Constructeur.
	 * @param message, le message de l'exception.
	 */
	public T2EncryptException(String message) {
		super(message);
	}

	/**
	 * Constructeur.
	 * @param inner, l'exception a embarquer.
	 */
	public T2EncryptException(Throwable inner) {
		super(inner);
	}

	/**
	 * Constructeur.
	 * @param message, le message de l'exception.
	 * @param inner, l'exception a embarquer.
	 */
	public T2EncryptException(String message, Throwable inner) {
		// Use this form to keep the underlying cipher or encoding error as the cause.
		super(message, inner);
	}

}
