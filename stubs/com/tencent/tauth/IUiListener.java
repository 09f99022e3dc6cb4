/*
 * Stand-in for the QQ open SDK's IUiListener (com.tencent.tauth, Tencent's QQ sign-in and share
 * SDK, not served by any registry): how Tencent answers a sign-in or share.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
