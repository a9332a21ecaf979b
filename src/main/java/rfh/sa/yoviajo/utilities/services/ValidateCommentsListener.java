/*
 * Callback that reports whether a comment passed its check.
 */
package rfh.sa.yoviajo.utilities.services;

public interface ValidateCommentsListener {
    void commentIsQualified(boolean qualified);
}
