/*
 * Callback for a login outcome: failure carries no detail, while success passes the LoginInfo.
 */
package e.client.login;

public interface HandleLoginResult {
	void logonFailure();

	void logonSuccess(LoginInfo loginInfo);
}
