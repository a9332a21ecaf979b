package rfh.sa.yoviajo.utilities.services;

import java.util.List;

import rfh.sa.yoviajo.model.Comment;

/**
 * Receives the comments of a schedule each time they load or change.
 */
public interface CommentsListener {
    void onStartLoading();

    void onLoadFinished(List<Comment> comments);
}
