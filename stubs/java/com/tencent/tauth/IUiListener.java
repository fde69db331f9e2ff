// Stand-in for the QQ sign-in SDK (not served): the members the app calls; it never signs in.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
