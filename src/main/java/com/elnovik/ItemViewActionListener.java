package com.elnovik;

import com.elnovik.model.Comment;
import com.elnovik.viewadapters.ArticleOptionsListener;

/**
 * The host of the article view: where the shown item sits among its pages, and what a reply
 * pressed on a comment or reading the article on its site does.
 */
public interface ItemViewActionListener extends ArticleOptionsListener.ReadOnWebListener {

    int currentPagerIndex();

    void onCommentReplyPressed(Comment comment);
}
