package com.elmerel.cd.htmllayout;

import com.elmerel.contentfactory.ContentIdentifier;

/**
 * Shows content that lives inside the host program, such as an article.
 */
public interface URLHandler {

    void handleNavigate(ContentIdentifier id);
}
