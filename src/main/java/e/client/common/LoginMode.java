package e.client.common;

/**
 * Which login methods the client offers when signing in.
 */
public enum LoginMode
{
    // User and password.
    UserPassword,

    // Use OpenId connect.
    OpenId,

    // Combination of UserPassword and OpenId.
    Both
}
