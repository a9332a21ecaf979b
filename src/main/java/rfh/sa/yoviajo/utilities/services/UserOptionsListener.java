/*
 * Callback that reports whether a nickname lookup found a match.
 */
package rfh.sa.yoviajo.utilities.services;

public interface UserOptionsListener {
    void findNickname(boolean finded);
}
