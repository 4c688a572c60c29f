package account;

/**
 * The channel of a login, saved as last_login_channel.
 */
public enum LoginType {
    Guest, Fb, Google, Naver, Huawei, PC, Token
}
