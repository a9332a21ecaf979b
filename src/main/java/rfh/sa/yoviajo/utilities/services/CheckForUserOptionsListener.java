package rfh.sa.yoviajo.utilities.services;

/**
 * Reports what UserOptionsController found for the signed-in user.
 */
public interface CheckForUserOptionsListener {
    void userHasNickname(boolean hasNickname);

    void userHasFavorites(boolean hasFavorites);
}
