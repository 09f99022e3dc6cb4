/*
 * Callback that receives one BaseArticleFragment for each call.
 */
package com.sina.wabei.callback;

import com.sina.wabei.ui.BaseArticleFragment;

public interface ArticleFragmentConsumer {

	void accept(BaseArticleFragment baseArticleFragment);

}
