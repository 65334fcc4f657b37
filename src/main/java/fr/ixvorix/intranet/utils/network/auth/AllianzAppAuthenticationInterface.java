/*
 * Callback that receives whether app authentication succeeded.
 */
package fr.ixvorix.intranet.utils.network.auth;

public interface AllianzAppAuthenticationInterface {
	public void onAppAuthenticationResponse(boolean success);
}
